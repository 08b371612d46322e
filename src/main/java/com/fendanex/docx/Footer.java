/*
 * Builds one footer part for a Word package and links it to a section as a default, first-page or
 * even-page footer. The constructor creates an empty footer body and binds it to a new footer
 * part. Paragraphs and other objects are then appended to that body through newParagraph and
 * addObject. Once attachTo registers the part and creates a relationship, makeReference writes a
 * footer reference of the matching type into the section properties, replacing any existing
 * reference of that type.
 */
package com.fendanex.docx;

import java.util.List;

import org.docx4j.jaxb.Context;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.Part;
import org.docx4j.openpackaging.parts.PartName;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.CTRel;
import org.docx4j.wml.FooterReference;
import org.docx4j.wml.Ftr;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.SectPr;

public class Footer extends RelationshipBoundPart implements ParagraphContainer, ObjectContainer {

	private Ftr body;
	private P currentParagraph;
	private FooterPart part;
	/**
	 * A value of 1 means first page and 2 means even pages; makeReference treats any other value
	 * as a default footer.
	 */
	private int footerType;
	public Footer(ObjectFactory factory, String name, int type) throws InvalidFormatException {
		super(factory);
		this.body = factory.createFtr();
		this.currentParagraph = null;
		// The part name comes from name, so two footers built with the same name share a part
		// name, and attachTo only registers the first one.
		this.part = new FooterPart(new PartName("/word/footer-" + name + ".xml"));
		// Binding the body here means content appended to it later is written into this part.
		this.part.setJaxbElement(this.body);
		this.footerType = type;
	}

	@Override
	protected void makeReference(Relationship rel, SectPr sectPr, WordprocessingMLPackage word) {
		FooterReference ft = this.factory.createFooterReference();
		// The first-page reference only takes effect when the section's title-page flag is set, so
		// it is set at the same time.
		if (this.footerType == 1) {
			ft.setType(HdrFtrRef.FIRST);
			sectPr.setTitlePg(new BooleanDefaultTrue());
		} else if (this.footerType == 2) {
			// Even-page footers need the document-wide even-and-odd setting. If reading the
			// settings part throws Docx4JException, the flag is not set, but the reference is
			// still written.
			ft.setType(HdrFtrRef.EVEN);
			try {
				word.getMainDocumentPart().getDocumentSettingsPart().getContents().setEvenAndOddHeaders(new BooleanDefaultTrue());
			} catch (Docx4JException e) {
			}
		} else {
			ft.setType(HdrFtrRef.DEFAULT);
		}
		// The relationship id links this reference to the part that attachTo just related to the
		// main document.
		ft.setId(rel.getId());
		
		// Looks for an existing footer reference whose type matches this footer's type; header
		// references in the same list are skipped. If several match, the last index wins.
		int defaultIndex = -1;
		int firstIndex = -1;
		int evenIndex = -1;
		List<CTRel> hdrFtrRefs = sectPr.getEGHdrFtrReferences();
		for(int i = 0; i < hdrFtrRefs.size(); i++) {
			CTRel currel = hdrFtrRefs.get(i);
			if (currel instanceof FooterReference) {
				if ((((FooterReference)currel).getType() == HdrFtrRef.DEFAULT) && (this.footerType == 0)) defaultIndex = i;
				if ((((FooterReference)currel).getType() == HdrFtrRef.FIRST) && (this.footerType == 1)) firstIndex = i;
				if ((((FooterReference)currel).getType() == HdrFtrRef.EVEN) && (this.footerType == 2)) evenIndex = i;
			}
		}
        // An existing slot of the same type is overwritten, so the section keeps at most one
        // reference per type this method adds. For example, attaching a second default footer
        // replaces the first one's reference.
        if (this.footerType == 0){
        	if (defaultIndex >= 0) {
        		hdrFtrRefs.set(defaultIndex,ft);
        	} else {
        		hdrFtrRefs.add(ft);
        	}
        } else if (this.footerType == 1){
        	if (firstIndex >= 0) {
        		hdrFtrRefs.set(firstIndex,ft);
        	} else {
        		hdrFtrRefs.add(ft);
        	}
        } else {
        	if (evenIndex >= 0) {
        		hdrFtrRefs.set(evenIndex,ft);
        	} else {
        		hdrFtrRefs.add(ft);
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
		pStyle.setVal("Footer");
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
	 * Appends the raw object to the footer content. It does not change the current paragraph.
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
