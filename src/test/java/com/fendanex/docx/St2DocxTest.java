package com.fendanex.docx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.docx4j.TextUtils;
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
	}

	@AfterEach
	void close() {
		St2Docx.closeAll();
	}

	static String text(File f) throws Exception {
		return TextUtils.getText(WordprocessingMLPackage.load(f).getMainDocumentPart().getJaxbElement());
	}

	@Test
	void paragraphIsSavedAndLoadedAgain() throws Exception {
		int id = St2Docx.newDoc();
		assertTrue(id >= 0);
		assertEquals(0, St2Docx.outPara(id, "Hello from putdocx"));
		File f = dir.resolve("para.docx").toFile();
		assertEquals(0, St2Docx.saveDoc(id, f.getPath(), 0));
		assertTrue(text(f).contains("Hello from putdocx"));
	}

	@Test
	void matrixBecomesATableWithItsNames() throws Exception {
		Launcher.matrix(new String[] { "m", "2", "2", "r1,r2", "c1,c2", "1.5", "2", "3", "4" });
		int id = St2Docx.newDoc();
		assertEquals(0, St2Docx.outTable(id, "m"));
		File f = dir.resolve("table.docx").toFile();
		assertEquals(0, St2Docx.saveDoc(id, f.getPath(), 0));
		assertEquals("c1c2r11.50002.0000r23.00004.0000", text(f));
	}
}
