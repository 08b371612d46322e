/*
 * Stand-in for Plutext's closed merge library (com.plutext.merge), which cannot be had here.
 * buildOpenDocument appends the blocks' bodies in order over docx4j: the first document is
 * copied whole (its sections, headers and footers stay), and each following body is added after
 * it, with its images, the styles the result lacks, and its lists under new numbers.
 */
package com.plutext.merge;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.docx4j.XmlUtils;
import org.docx4j.dml.CTBlip;
import org.docx4j.finders.ClassFinder;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.Part;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.WordprocessingML.NumberingDefinitionsPart;
import org.docx4j.TraversalUtil;
import org.docx4j.wml.Numbering;
import org.docx4j.wml.P;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.Style;
import org.docx4j.wml.Styles;

public class DocumentBuilder {

	public WordprocessingMLPackage buildOpenDocument(List<BlockRange> blockRanges) throws Docx4JException {
		if (blockRanges.isEmpty()) {
			throw new Docx4JException("nothing to merge");
		}
		WordprocessingMLPackage out = (WordprocessingMLPackage) blockRanges.get(0).source.clone();
		for (int i = 1; i < blockRanges.size(); i++) {
			append(out, blockRanges.get(i).source);
		}
		return out;
	}

	private void append(WordprocessingMLPackage out, WordprocessingMLPackage src) throws Docx4JException {
		MainDocumentPart target = out.getMainDocumentPart();
		MainDocumentPart from = src.getMainDocumentPart();
		List<Object> body = XmlUtils.deepCopy(from.getJaxbElement().getBody()).getContent();
		copyImages(out, from, body);
		copyStyles(target, from);
		copyNumbering(target, from, body);
		target.getContent().addAll(body);
	}

	private void copyImages(WordprocessingMLPackage out, MainDocumentPart from, List<Object> body) throws Docx4JException {
		Map<String, String> ids = new HashMap<String, String>();
		ClassFinder finder = new ClassFinder(CTBlip.class);
		new TraversalUtil(body, finder);
		for (Object o : finder.results) {
			CTBlip blip = (CTBlip) o;
			String id = blip.getEmbed();
			if (id == null || id.isEmpty()) {
				continue;
			}
			if (!ids.containsKey(id)) {
				Part part = from.getRelationshipsPart().getPart(id);
				if (!(part instanceof BinaryPartAbstractImage)) {
					continue;
				}
				byte[] bytes = ((BinaryPartAbstractImage) part).getBytes();
				try {
					BinaryPartAbstractImage image = BinaryPartAbstractImage.createImagePart(out, bytes);
					ids.put(id, image.getSourceRelationships().get(0).getId());
				} catch (Exception e) {
					throw new Docx4JException("image " + id + " not copied", e);
				}
			}
			blip.setEmbed(ids.get(id));
		}
	}

	private void copyStyles(MainDocumentPart target, MainDocumentPart from) throws Docx4JException {
		if (from.getStyleDefinitionsPart() == null || target.getStyleDefinitionsPart() == null) {
			return;
		}
		Styles have = target.getStyleDefinitionsPart().getContents();
		for (Style style : from.getStyleDefinitionsPart().getContents().getStyle()) {
			boolean known = false;
			for (Style s : have.getStyle()) {
				known |= s.getStyleId() != null && s.getStyleId().equals(style.getStyleId());
			}
			if (!known) {
				have.getStyle().add(XmlUtils.deepCopy(style));
			}
		}
	}

	private void copyNumbering(MainDocumentPart target, MainDocumentPart from, List<Object> body) throws Docx4JException {
		NumberingDefinitionsPart src = from.getNumberingDefinitionsPart();
		if (src == null) {
			return;
		}
		NumberingDefinitionsPart dst = target.getNumberingDefinitionsPart();
		if (dst == null) {
			dst = new NumberingDefinitionsPart();
			dst.setJaxbElement(new Numbering());
			target.addTargetPart(dst);
		}
		Numbering have = dst.getContents();
		BigInteger numOffset = BigInteger.ZERO, absOffset = BigInteger.ZERO;
		for (Numbering.Num n : have.getNum()) {
			numOffset = numOffset.max(n.getNumId());
		}
		for (Numbering.AbstractNum a : have.getAbstractNum()) {
			absOffset = absOffset.max(a.getAbstractNumId());
		}
		for (Numbering.AbstractNum a : src.getContents().getAbstractNum()) {
			Numbering.AbstractNum copy = XmlUtils.deepCopy(a);
			copy.setAbstractNumId(copy.getAbstractNumId().add(absOffset).add(BigInteger.ONE));
			have.getAbstractNum().add(copy);
		}
		for (Numbering.Num n : src.getContents().getNum()) {
			Numbering.Num copy = XmlUtils.deepCopy(n);
			copy.setNumId(copy.getNumId().add(numOffset));
			Numbering.Num.AbstractNumId abs = copy.getAbstractNumId();
			abs.setVal(abs.getVal().add(absOffset).add(BigInteger.ONE));
			have.getNum().add(copy);
		}
		ClassFinder paragraphs = new ClassFinder(P.class);
		new TraversalUtil(body, paragraphs);
		for (Object o : paragraphs.results) {
			P p = (P) o;
			PPrBase.NumPr numPr = (p.getPPr() == null) ? null : p.getPPr().getNumPr();
			if (numPr != null && numPr.getNumId() != null && numPr.getNumId().getVal() != null
					&& numPr.getNumId().getVal().signum() > 0) {
				numPr.getNumId().setVal(numPr.getNumId().getVal().add(numOffset));
			}
		}
	}
}
