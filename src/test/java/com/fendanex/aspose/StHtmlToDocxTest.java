/*
 * Checks that StHtmlToDocx refuses any licence given here, and that each conversion then returns
 * -2 and writes nothing.
 */
package com.fendanex.aspose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Launcher;

class StHtmlToDocxTest {
	@TempDir
	Path dir;

	@Test
	void everyConversionStaysBehindTheRefusedLicence() throws Exception {
		Launcher.load();
		Path lic = Files.writeString(dir.resolve("Aspose.Words.lic"), "<License><Data>any</Data></License>");
		// Both the file form and the byte form of the licence return -1.
		assertEquals(-1, StHtmlToDocx.applyLicense(lic.toString()));
		assertEquals(-1, StHtmlToDocx.applyLicense("<License/>".getBytes(StandardCharsets.UTF_8)));

		Path html = Files.writeString(dir.resolve("in.html"), "<html><body><h1>Title</h1><p>text</p></body></html>");
		Path docx = dir.resolve("out.docx");
		assertEquals(-2, StHtmlToDocx.html2Docx(html.toString(), docx.toString(), ""));
		// A URL input also gives -2, so the result does not depend on reaching the address.
		assertEquals(-2, StHtmlToDocx.html2Docx("http://127.0.0.1:9/page.html", docx.toString(), ""));
		assertEquals(-2, StHtmlToDocx.docx2Pdf(docx.toString(), dir.resolve("out.pdf").toString()));
		assertEquals(-2, StHtmlToDocx.docx2Text(docx.toString(), dir.resolve("out.txt").toString()));
		assertEquals(-2, StHtmlToDocx.docx2Html(docx.toString(), dir.resolve("out.htm").toString()));
		// The failed conversion leaves no output file, so the later conversions had no document to
		// read.
		assertFalse(Files.exists(docx), "nothing is written without a licence");
	}
}
