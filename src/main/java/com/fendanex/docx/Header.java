/*
 * Builds one header part for a Word package and links it to a section as a default, first-page or
 * even-page header. The constructor binds an empty header body to a new header part, and
 * newParagraph and addObject append content to that body. After attachTo registers the part and
 * its relationship, makeReference puts a header reference of the matching type into the section
 * properties, overwriting any earlier reference of that type.
 */
package com.fendanex.docx;

import java.util.List;

import org.docx4j.jaxb.Context;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.Part;
import org.docx4j.openpackaging.parts.PartName;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.CTRel;
import org.docx4j.wml.Hdr;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.HeaderReference;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.SectPr;

public class Header extends RelationshipBoundPart implements ParagraphContainer, ObjectContainer {

	private Hdr body;
	private P currentParagraph;
	private HeaderPart part;
	/**
	 * A value of 1 means first page and 2 means even pages; makeReference handles any other value
	 * as a default header.
	 */
	private int headerType;

	public Header(ObjectFactory factory, String name, int type) throws InvalidFormatException {
		super(factory);
		this.body = factory.createHdr();
		this.currentParagraph = null;
		// The part name is derived from name. Headers built with the same name get the same part
		// name, and attachTo only adds the first to the package.
		this.part = new HeaderPart(new PartName("/word/header-" + name + ".xml"));
		// The body is bound to the part here, so paragraphs added afterwards end up in this header
		// part.
		this.part.setJaxbElement(this.body);
		this.headerType = type;
	}
	
	@Override
	protected void makeReference(Relationship rel, SectPr sectPr, WordprocessingMLPackage word) {
		HeaderReference hd = this.factory.createHeaderReference();
		// A first-page header needs the section's title-page flag, so that flag is set along with
		// the reference type.
		if (this.headerType == 1) {
			hd.setType(HdrFtrRef.FIRST);
			sectPr.setTitlePg(new BooleanDefaultTrue());
		} else if (this.headerType == 2) {
			// Even-page headers depend on the document-wide even-and-odd setting. A
			// Docx4JException while reading the settings part leaves that flag unset, and the
			// method still adds the reference.
			hd.setType(HdrFtrRef.EVEN);
			try {
				word.getMainDocumentPart().getDocumentSettingsPart().getContents().setEvenAndOddHeaders(new BooleanDefaultTrue());
			} catch (Docx4JException e) {
			}
		} else {
			hd.setType(HdrFtrRef.DEFAULT);
		}
		// This id points the reference at the relationship that attachTo created for this part.
		hd.setId(rel.getId());
		
		// Scans only header references for one of the same type as this header; footer references
		// are ignored. If there are several matches, the last one is used.
		int defaultIndex = -1;
		int firstIndex = -1;
		int evenIndex = -1;
		List<CTRel> hdrFtrRefs = sectPr.getEGHdrFtrReferences();
		for(int i = 0; i < hdrFtrRefs.size(); i++) {
			CTRel currel = hdrFtrRefs.get(i);
			if (currel instanceof HeaderReference) {
				if ((((HeaderReference)currel).getType() == HdrFtrRef.DEFAULT) && (this.headerType == 0)) defaultIndex = i;
				if ((((HeaderReference)currel).getType() == HdrFtrRef.FIRST) && (this.headerType == 1)) firstIndex = i;
				if ((((HeaderReference)currel).getType() == HdrFtrRef.EVEN) && (this.headerType == 2)) evenIndex = i;
			}
		}
        // Replacing a matching entry keeps a single header reference per type. For example,
        // attaching two first-page headers leaves only the second one's reference.
        if (this.headerType == 0){
        	if (defaultIndex >= 0) {
        		hdrFtrRefs.set(defaultIndex,hd);
        	} else {
	        	hdrFtrRefs.add(hd);
        	}
        } else if (this.headerType == 1){
        	if (firstIndex >= 0) {
        		hdrFtrRefs.set(firstIndex,hd);
        	} else {
	        	hdrFtrRefs.add(hd);
        	}
        } else {
        	if (evenIndex >= 0) {
        		hdrFtrRefs.set(evenIndex,hd);
        	} else {
	        	hdrFtrRefs.add(hd);
	        }
        }
	}

	@Override
	protected Part getPart() {
		return this.part;
	}

	@Override
	public P newParagraph() {
		P newP = this.factory.createP();
		
		PPr ppr = newP.getPPr();
			
		if (ppr == null) {
			ppr = Context.getWmlObjectFactory().createPPr();
		}

		PPrBase.PStyle pStyle = this.factory.createPPrBasePStyle();
		pStyle.setVal("Header");
		ppr.setPStyle(pStyle);
		
		newP.setPPr(ppr);
		
		this.body.getContent().add(newP);
		this.currentParagraph = newP;
		
		return newP;
	}

	@Override
	public P getCurrentParagraph() {
		return this.currentParagraph;
	}

	@Override
	public boolean hasParagraph() {
		return this.currentParagraph != null;
	}

	/**
	 * Adds the raw object to the header content without updating the current paragraph.
	 */
	@Override
	public void addObject(Object obj) {
		this.body.getContent().add(obj);
	}

	@Override
	public ObjectFactory getFactory() {
		return this.factory;
	}
}
