/*
 * Exercises the document handle API. Handles are taken and reused, and paragraphs, runs, page
 * setup, tables, matrices and images are added. Each document is saved and read back with docx4j
 * to check its text or XML. A 2 by 2 matrix m with row and column names is defined once before all
 * tests. closeAll after each test releases every handle, so each test starts again from handle 0.
 * Errors come back as negative codes, the negated ERR_ constants.
 */
package com.fendanex.docx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.docx4j.TextUtils;
import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Launcher;

class St2DocxTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void host() {
		Launcher.load();
		// m holds 1.5, 2 and 3, then a dot entry, with rows r1,r2 and columns c1,c2. The later
		// tests show the dot entry through the missing-value text given to each call.
		Launcher.matrix(new String[] { "m", "2", "2", "r1,r2", "c1,c2", "1.5", "2", "3", "." });
	}

	@AfterEach
	void close() {
		St2Docx.closeAll();
	}

	/**
	 * Fails the test unless saveDoc returns 0, and gives back the file it wrote into the temporary
	 * directory.
	 */
	File save(int id, String name) {
		File f = dir.resolve(name).toFile();
		assertEquals(0, St2Docx.saveDoc(id, f.getPath(), 1));
		return f;
	}

	/**
	 * Flattens the main part to text with no separators, which is why expected strings run cells
	 * together.
	 */
	static String text(File f) throws Exception {
		return TextUtils.getText(WordprocessingMLPackage.load(f).getMainDocumentPart().getJaxbElement());
	}

	/**
	 * Marshals the main part to XML so tests can look for run, paragraph and section properties.
	 */
	static String xml(File f) throws Exception {
		return XmlUtils.marshaltoString(WordprocessingMLPackage.load(f).getMainDocumentPart().getJaxbElement());
	}

	/**
	 * Writes a blank 20 by 10 RGB PNG for the image tests.
	 */
	File png(String name) throws Exception {
		File f = dir.resolve(name).toFile();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", f);
		return f;
	}

	@Test
	void handlesAreTakenAndReleased() {
		assertEquals(0, St2Docx.newDoc());
		assertEquals(1, St2Docx.newDoc());
		assertEquals(2, St2Docx.getDocInUseCount());
		assertEquals(0, St2Docx.zap(0));
		assertEquals(0, St2Docx.newDoc(), "a released handle is reused");
		// getMaxDocs itself is already out of range.
		assertEquals(-St2Docx.ERR_OUT_RANGE_DOC, St2Docx.newDoc(St2Docx.getMaxDocs()));
		// Handle 5 is in range but was never opened, so it gives the invalid-document code rather
		// than the range code.
		assertEquals(-St2Docx.ERR_INVALID_DOC, St2Docx.outPara(5, "no such document"));
	}

	@Test
	void paragraphAndStyledTextAreSaved() throws Exception {
		int id = St2Docx.newDoc();
		assertEquals(0, St2Docx.outPara(id, "Hello from putdocx"));
		assertEquals(0, St2Docx.paraAddText(id, " bold red", 0, 0));
		// Bold and color are set after the text is added, and the saved XML must carry them along
		// with center justification.
		assertEquals(0, St2Docx.setRB(id, 1));
		assertEquals(0, St2Docx.setRColor(id, "FF0000"));
		assertEquals(0, St2Docx.setPJc(id, "center"));
		String xml = xml(save(id, "para.docx"));
		assertTrue(xml.contains("Hello from putdocx"));
		assertTrue(xml.contains("<w:b w:val=\"true\"/>") && xml.contains("w:val=\"FF0000\"") && xml.contains("<w:jc w:val=\"center\"/>"), xml);
	}

	@Test
	void pageSetupAndSectionBreak() throws Exception {
		int id = St2Docx.newDoc();
		// With the last argument 1 the saved XML carries landscape orientation.
		assertEquals(0, St2Docx.setPaperSize(id, "A4", 1));
		assertEquals(0, St2Docx.outPara(id, "first section"));
		assertEquals(0, St2Docx.addSectionBreak(id));
		assertEquals(0, St2Docx.outPara(id, "second section"));
		String xml = xml(save(id, "page.docx"));
		assertTrue(xml.contains("w:orient=\"landscape\""), xml);
		// The first sectPr must come before the second paragraph, so addSectionBreak ends the
		// section that holds the first paragraph.
		assertTrue(xml.indexOf("<w:sectPr") < xml.indexOf("second section"), "a section ends before the second paragraph");
		// Document.open is checked on its own, outside any handle.
		assertEquals(0, new Document().open("letter", true), "a paper name in lower case");
		assertEquals(-16520, new Document().open("nosuchpaper", false));
	}

	@Test
	void tableByHandWithFormattedCell() throws Exception {
		int id = St2Docx.newDoc();
		// Rows and columns are 1-based in the calls below.
		int t = St2Docx.newTable(id, 2, 2, 0, 1, 1);
		assertEquals(0, St2Docx.modCell(id, t, 1, 1, 0, "name", 0));
		assertEquals(0, St2Docx.addRowAfter(id, t, 2, 2));
		// The row count goes from 2 to 3, so row 3 can now be addressed.
		assertEquals(3, St2Docx.getRowCount(id, t));
		assertEquals(0, St2Docx.modCell(id, t, 3, 2, 0, "1234567.891", 0));
		// %12.2fc adds thousands separators and two decimals, so 1234567.891 is saved as
		// 1,234,567.89, right after name from cell 1,1.
		assertEquals(0, St2Docx.setCellNFormat(id, t, 3, 2, "%12.2fc"));
		assertEquals("name1,234,567.89", text(save(id, "table.docx")));
		// Formatting a cell that holds no text still returns 0.
		assertEquals(0, St2Docx.setCellBold(id, t, 1, 2, 1, 0), "an empty cell");
	}

	@Test
	void matrixBecomesATableWithItsNames() throws Exception {
		int id = St2Docx.newDoc();
		// With both row and column names, the corner cell is empty, so the text starts c1c2. %.1f
		// turns 2 into 2.0, and the missing value prints as the given text ".".
		assertEquals(0, St2Docx.outTable(id, "m", 1, null, 1, null, "", ".", "%.1f", ""));
		assertEquals("c1c2r11.52.0r23.0.", text(save(id, "both.docx")));
	}

	@Test
	void matrixWithOnlyRowOrOnlyColumnNames() throws Exception {
		int id = St2Docx.newDoc();
		// outTable returns the new table's index: 0 here and 1 for the next call. This table has
		// row names only, and its missing value reads n/a.
		assertEquals(0, St2Docx.outTable(id, "m", 1, null, 0, null, "", "n/a", "%.1f", ""));
		// This table has column names only and an empty missing text, so nothing follows 3.0 in
		// the expected text.
		assertEquals(1, St2Docx.outTable(id, "m", 0, null, 1, null, "", "", "%.1f", ""));
		int t = St2Docx.newTable(id, 2, 3, 0, 1, 1);
		// Fills the hand-made 2 by 3 table with row names and values, using - for the missing
		// value. The saved text joins the three tables in order.
		assertEquals(0, St2Docx.tableAddMatrix(id, t, "m", 1, null, 0, null, "", "%.1f", 1, "-"));
		assertEquals("r11.52.0r23.0n/a" + "c1c21.52.03.0" + "r11.52.0r23.0-", text(save(id, "one.docx")));
	}

	@Test
	void imagesGoIntoParagraphsAndCells() throws Exception {
		File pic = png("pic.png");
		int id = St2Docx.newDoc();
		assertEquals(0, St2Docx.addImage(id, pic.getParent(), pic.getName(), 0, 0, 0, 1));
		int t = St2Docx.newTable(id, 1, 1, 0, 1, 1);
		assertEquals(0, St2Docx.readImageFile(id, pic.getParent(), pic.getName(), 0));
		assertEquals(0, St2Docx.addImageToCell(id, t, 1, 1, 0, 0, 0, 0, 0));
		assertEquals(0, St2Docx.addImageToCell(id, t, 1, 1, 1, 0, pic.getParent(), pic.getName(), 0, 0, 0));
		File f = save(id, "pic.docx");
		WordprocessingMLPackage pkg = WordprocessingMLPackage.load(f);
		// Each of the three placements makes its own media part: one in a paragraph, and two in
		// cell 1,1 (after readImageFile, then from the path). Each drawing also needs a distinct
		// docPr id, which the regex counts.
		assertEquals(3, pkg.getParts().getParts().keySet().stream().filter(n -> n.getName().contains("/media/")).count());
		java.util.List<String> ids = java.util.regex.Pattern.compile("docPr id=\"(\\d+)\"").matcher(xml(f)).results().map(m -> m.group(1)).toList();
		assertEquals(3, ids.stream().distinct().count(), ids.toString());
	}

	@Test
	void documentIsLoadedAgainAndGrows() throws Exception {
		int id = St2Docx.newDoc();
		St2Docx.outPara(id, "saved");
		File f = save(id, "load.docx");
		// loadDoc with a path alone returns a new handle, and text added to it follows the saved
		// paragraph.
		int again = St2Docx.loadDoc(f.getPath());
		assertEquals(0, St2Docx.outPara(again, " and loaded"));
		assertEquals("saved and loaded", text(save(again, "load2.docx")));
		// The two-argument form loads into a given handle; a path that does not exist gives -601.
		assertEquals(-601, St2Docx.loadDoc(again, dir.resolve("none.docx").toString()));
	}

	@Test
	void documentsAreMergedAndAppended() throws Exception {
		File pic = png("pic.png");
		int a = St2Docx.newDoc();
		St2Docx.outPara(a, "first");
		File fa = save(a, "a.docx");
		int b = St2Docx.newDoc();
		St2Docx.outPara(b, "second");
		St2Docx.addImage(b, pic.getParent(), pic.getName(), 0, 0, 0, 1);
		File fb = save(b, "b.docx");
		File merged = dir.resolve("merged.docx").toFile();
		// mergeDoc takes a comma-separated list of paths and joins their text in that order; the
		// image embed comes along.
		assertEquals(0, St2Docx.mergeDoc(fa + "," + fb, merged.getPath(), 1));
		assertEquals("firstsecond", text(merged));
		assertTrue(xml(merged).contains("r:embed"), "the image comes along");
		// With 0 as the last argument, an existing output file gives ERR_FILE_EXISTS.
		assertEquals(-St2Docx.ERR_FILE_EXISTS, St2Docx.mergeDoc(fa + "," + fb, merged.getPath(), 0));

		St2Docx.outPara(a, "third");
		// appendDoc writes into the file fb: its own text stays first, and document a, now holding
		// first and third, follows.
		assertEquals(0, St2Docx.appendDoc(a, fb.getPath()));
		assertEquals("secondfirstthird", text(fb));
	}

	@Test
	void errorCodesOfBadTablesCellsMatricesAndImages() throws Exception {
		int id = St2Docx.newDoc();
		int t = St2Docx.newTable(id, 2, 2, 0, 1, 1);
		// t + 5 names no table, and row 3 and column 3 lie past the 2 by 2 table.
		assertEquals(-St2Docx.ERR_INVALID_TBL, St2Docx.modCell(id, t + 5, 1, 1, 0, "x", 0));
		assertEquals(-St2Docx.ERR_OUT_RANGE_ROW, St2Docx.modCell(id, t, 3, 1, 0, "x", 0));
		assertEquals(-St2Docx.ERR_OUT_RANGE_COL, St2Docx.modCell(id, t, 1, 3, 0, "x", 0));
		// An undefined matrix name gives ERR_GENERAL.
		assertEquals(-St2Docx.ERR_GENERAL, St2Docx.outTable(id, "nomatrix"));
		File bad = dir.resolve("bad.png").toFile();
		Files.writeString(bad.toPath(), "not an image");
		// A file that is not an image gives ERR_GENERAL, while a file that cannot be read gives
		// ERR_FILE_CANNOTREAD.
		assertEquals(-St2Docx.ERR_GENERAL, St2Docx.addImage(id, bad.getParent(), bad.getName(), 0, 0, 0, 1));
		assertEquals(-St2Docx.ERR_FILE_CANNOTREAD, St2Docx.addImage(id, dir.toString(), "none.png", 0, 0, 0, 1));
	}
}
