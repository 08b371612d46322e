/*
 * Imports delimited text into the host's dataset or a preview frame, with options passed as local
 * macros. It checks variable names, storage types, missing values, row and column ranges, error
 * codes and the range dialog's OK, reset and cancel paths.
 */
package com.fendanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendanex.sfi.Data;
import com.fendanex.sfi.DataFrame;
import com.fendanex.sfi.Macro;
import com.fendanex.sfi.Missing;

import host.Launcher;

class StImportDelimitedTest {
	@TempDir
	Path dir;

	/**
	 * Every option local that StImportDelimited may read is blanked before each test, so no value
	 * carries over.
	 */
	static final String[] OPTIONS = { "j_filename", "j_delimiter", "j_firstrow", "j_bindquotes", "j_stripquotes",
			"j_caseType", "j_vRange1", "j_vRange2", "j_hRange1", "j_hRange2", "j_strvars", "j_numvars", "j_charset",
			"j_asstring", "j_sequential", "j_multichardelim", "j_varnamerow" };

	@BeforeAll
	static void host() {
		Launcher.load();
	}

	@BeforeEach
	void clear() {
		// Always dropping variable 1 empties the dataset however many variables there are, because
		// the rest move down each time.
		while (Data.getVarCount() > 0) {
			Data.dropVar(1);
		}
		Data.setObsTotal(0);
		for (String o : OPTIONS) {
			Launcher.setLocal(o, "");
		}
	}

	String file(String name, String text) throws Exception {
		File f = dir.resolve(name).toFile();
		// Files are written as ISO-8859-1 bytes, so each character of the test text is one byte.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f.getPath();
	}

	@Test
	void commaFileWithHeaderFillsTheDataset() throws Exception {
		Launcher.setLocal("j_filename", file("cars.csv",
				"Make,Price,MPG\n\"AMC Concord\",4099,22\nBuick,4816,\n\"Cad \"\"Deville\"\"\",11385,14.5\n"));
		Launcher.setLocal("j_delimiter", ",");
		Launcher.setLocal("j_bindquotes", "loose");
		assertEquals(0, StImportDelimited.main(new String[0]));

		assertEquals(3, Data.getVarCount());
		assertEquals(3, Data.getObsTotal());
		assertEquals("make", Data.getVarName(1));
		assertEquals(Data.TYPE_STR, Data.getType(1));
		assertEquals("Cad \"Deville\"", Data.getStr(1, 3));
		assertEquals(Data.TYPE_INT, Data.getType(2));
		assertEquals(11385, Data.getNum(2, 3));
		assertEquals(Data.TYPE_FLOAT, Data.getType(3));
		assertTrue(Missing.isMissing(Data.getNum(3, 2)), "an empty cell is missing");
		assertEquals(14.5, Data.getNum(3, 3));
	}

	@Test
	void tabFileWithoutHeaderTakesRangeAndStringCols() throws Exception {
		Launcher.setLocal("j_filename", file("plain.txt", "1\tfoo\t2.5\n2\tbar\t\n3\tbaz\t7\n"));
		Launcher.setLocal("j_delimiter", "\t");
		// Rows 2 to 3 and columns 2 to 3 of the file are kept, so variable 1 holds foo's column
		// from the "bar" row on. Variable 2 holds the third column, an empty cell and then 7.
		Launcher.setLocal("j_vRange1", "2");
		Launcher.setLocal("j_vRange2", "3");
		Launcher.setLocal("j_hRange1", "2");
		Launcher.setLocal("j_hRange2", "3");
		Launcher.setLocal("j_strvars", "2");
		assertEquals(0, StImportDelimited.main(new String[0]));

		assertEquals(2, Data.getVarCount());
		assertEquals(2, Data.getObsTotal());
		assertEquals("v1", Data.getVarName(1));
		assertEquals("bar", Data.getStr(1, 1));
		assertTrue(Data.isVarTypeString(2), "stringcols");
		assertEquals("7", Data.getStr(2, 2));
	}

	@Test
	void headerlessFileSizesColumnsFromRowOneToo() throws Exception {
		// No header row, so names default to v1 and up. Row one is data and must fit the types,
		// which keeps 100000 and 2.5 exact.
		Launcher.setLocal("j_filename", file("nohead.csv", "100000,2.5,x\n2,3,y\n3,4,z\n"));
		Launcher.setLocal("j_delimiter", ",");
		assertEquals(0, StImportDelimited.main(new String[0]));

		assertEquals("v1", Data.getVarName(1));
		assertEquals(3, Data.getObsTotal());
		assertEquals(100000, Data.getNum(1, 1));
		assertEquals(2.5, Data.getNum(2, 1));
		assertEquals("x", Data.getStr(3, 1));
	}

	@Test
	void missingFileGives601() {
		Launcher.setLocal("j_filename", dir.resolve("none.csv").toString());
		Launcher.setLocal("j_delimiter", ",");
		// A missing file gives 601 and leaves the dataset empty.
		assertEquals(601, StImportDelimited.main(new String[0]));
		assertEquals(0, Data.getVarCount());
	}

	@Test
	void previewFillsItsFrameAfterADuplicateName() throws Exception {
		String f = file("dup.csv", "a,a,b\n1,2,3\n4,5,6\n");
		assertEquals(0, DataFrame.allocate("preview"));
		// The preview frame gets one more variable than the file has columns. Variable 1 holds the
		// file line, 3 for the second data row after the header. The columns follow as strings,
		// and the third column keeps its name "b" after the duplicate "a".
		assertEquals(0, StImportDelimitedPreview.fillPreview(new String[] { "preview", f, ",", "false", "false",
				"auto", "preserve", "loose", "auto", "-1", "-1", "-1", "-1", "", "", "UTF-8" }));
		assertEquals(4, DataFrame.getVarCount("preview"));
		assertEquals("b", DataFrame.getVarName("preview", 4));
		assertEquals("3", DataFrame.getStr("preview", 4, 1));
		assertEquals("5", DataFrame.getStr("preview", 3, 2));
		assertEquals(3, DataFrame.getNum("preview", 1, 2), "the file's line number");
		assertEquals(0, DataFrame.free("preview"));

		assertEquals(0, DataFrame.allocate("preview"));
		// A missing file gives -1. setErrorMsg then puts the message, ending with that path, into
		// the global named by its argument.
		assertEquals(-1, StImportDelimitedPreview.fillPreview(new String[] { "preview", f + ".none", ",", "false",
				"false", "auto", "preserve", "loose", "auto", "-1", "-1", "-1", "-1", "", "", "UTF-8" }));
		assertEquals(0, StImportDelimitedPreview.setErrorMsg(new String[] { "msg" }));
		assertTrue(Macro.getGlobal("msg").endsWith(f + ".none"), Macro.getGlobal("msg"));
		DataFrame.free("preview");
	}

	/**
	 * Walks the container tree and clicks each reset button it finds.
	 */
	static void clickReset(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof com.fendanex.ui.StResetButton) {
				((javax.swing.JButton) k).doClick();
			} else if (k instanceof java.awt.Container) {
				clickReset((java.awt.Container) k);
			}
		}
	}

	@Test
	void rangeDialogGivesTheNewRangeOnOkAndTheOldOneOnCancel() {
		StImportDelimitedUI_Range ok = new StImportDelimitedUI_Range(null);
		// OK keeps the range set before. After a reset, OK gives -1 for all four bounds. After a
		// reset, cancel brings back the range set before.
		ok.setRange(2, 10, 1, 3);
		ok.onOK();
		assertFalse(ok.isCanceled());
		assertEquals(List.of(2, 10, 1, 3), List.of(ok.getR1(), ok.getR2(), ok.getC1(), ok.getC2()));

		StImportDelimitedUI_Range reset = new StImportDelimitedUI_Range(null);
		reset.setRange(2, 10, 1, 3);
		clickReset(reset.getContentPane());
		reset.onOK();
		assertEquals(List.of(-1, -1, -1, -1), List.of(reset.getR1(), reset.getR2(), reset.getC1(), reset.getC2()));

		StImportDelimitedUI_Range cancel = new StImportDelimitedUI_Range(null);
		cancel.setRange(2, 10, 1, 3);
		clickReset(cancel.getContentPane());
		cancel.onCancel();
		assertTrue(cancel.isCanceled());
		assertEquals(List.of(2, 10, 1, 3), List.of(cancel.getR1(), cancel.getR2(), cancel.getC1(), cancel.getC2()));
	}
}
