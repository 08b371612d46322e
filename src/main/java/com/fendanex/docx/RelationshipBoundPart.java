/*
 * Shared base for package parts that must be registered in a Word package, related to the main
 * document and then referenced from a section. Subclasses supply the part and write the section
 * reference themselves.
 */
package com.fendanex.docx;

import org.docx4j.model.structure.SectionWrapper;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.Part;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.SectPr;

public abstract class RelationshipBoundPart {
	protected ObjectFactory factory;
	
	public RelationshipBoundPart(ObjectFactory factory) {
		this.factory = factory;
	}
	
	protected abstract void makeReference(Relationship rel, SectPr sectPr, WordprocessingMLPackage word);
	
	protected abstract Part getPart() throws InvalidFormatException;
	
	/**
	 * The order matters: the part is registered first, then related to the main document part, and
	 * only then referenced. The relationship id only exists after addTargetPart and is passed to
	 * makeReference.
	 */
	public void attachTo(SectionWrapper section, WordprocessingMLPackage word) throws InvalidFormatException {
		Part part = this.getPart();
		// The package is checked by part name, so a part already present under that name is not
		// added again.
		if (word.getParts().get(part.getPartName()) == null) {
			word.getParts().put(part);
		}
		
		// add relationship for this part
		Relationship rel = word
		        .getMainDocumentPart()
		        .addTargetPart(part);
		
		// get sectPr
		SectPr sectPr = section.getSectPr();
		
		// A section with no properties gets an empty SectPr, so makeReference always has one to
		// write into.
		if (sectPr == null) {
			sectPr = this.makeSectionProperty();
			section.setSectPr(sectPr);
		}
		
		this.makeReference(rel, sectPr, word);
	}
	
	/**
	 * Returns a new, empty section-properties element from the factory.
	 */
	private SectPr makeSectionProperty() {
		SectPr sectPr = this.factory.createSectPr();
		
		return sectPr;
	}
}
