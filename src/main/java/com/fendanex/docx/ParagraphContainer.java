/*
 * Lets any container that can create paragraphs add text paragraphs and styled text paragraphs,
 * built on its own newParagraph and factory.
 */
package com.fendanex.docx;

import org.docx4j.model.PropertyResolver;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.R;
import org.docx4j.wml.Text;

public interface ParagraphContainer {
	public ObjectFactory getFactory();
	
	public P newParagraph();

	public P getCurrentParagraph();

	public boolean hasParagraph();
	
	/**
	 * A null text still creates and appends an empty paragraph. Non-null text is wrapped in a
	 * single run holding one Text element.
	 */
	public default P addParagraphOfText(String text) {
		P newPara = this.newParagraph();
		if (text != null) {
			Text t = this.getFactory().createText();
			t.setValue(text);
		
			R run = this.getFactory().createR();
			run.getContent().add(t);
			newPara.getContent().add(run);
		}
		return newPara;
	}
	
	/**
	 * Only when pr.activateStyle(styleId) returns true does this set a fresh PPr with styleId,
	 * replacing the whole PPr that newParagraph gave the paragraph. Otherwise that PPr is kept as
	 * it was.
	 */
	public default P addStyledParagraphOfText(String styleId, String text, PropertyResolver pr) {
		P newPara = this.addParagraphOfText(text);
		if (pr.activateStyle(styleId)) {
			PPr pPr = this.getFactory().createPPr();
			newPara.setPPr(pPr);
			PPrBase.PStyle pStyle = this.getFactory().createPPrBasePStyle();
			pPr.setPStyle(pStyle);
			pStyle.setVal(styleId);
		}
		return newPara;
	}
}
