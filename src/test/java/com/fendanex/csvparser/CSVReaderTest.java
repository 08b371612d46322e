/*
 * Tests the tokenizer, the line reader and the CSV reader. The cases cover how quote binding
 * decides whether a quoted delimiter splits a token, that input stops at its last terminator, when
 * the first row is taken as names, and how a binary zero is counted. The reader helper writes text
 * to a temporary file and runs preProcessFile with comma delimiters, loose binding, an automatic
 * first row and lower case. Each reader test therefore starts from a file that has already been
 * preprocessed.
 */
package com.fendanex.csvparser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Launcher;

class CSVReaderTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void host() {
		Launcher.load();
	}

	/**
	 * Drains a tokenizer with the given quote binding into a list, so each case compares the whole
	 * token sequence.
	 */
	static List<String> tokens(String line, String delim, int binding) throws Exception {
		Tokenizer t = new Tokenizer(line, delim);
		t.setQuoteBinding(binding);
		List<String> res = new ArrayList<String>();
		while (t.hasMoreTokens()) {
			res.add(t.nextToken());
		}
		return res;
	}

	@Test
	void quotesBindDelimitersOnlyWhenAsked() throws Exception {
		assertEquals(List.of("a", "b,c", "d"), tokens("a,\"b,c\",d", ",", Tokenizer.QUOTEBIND_LOOSE));
		// With no binding the quotes stay inside the tokens, and the comma between them splits,
		// giving "b and c".
		assertEquals(List.of("a", "\"b", "c\"", "d"), tokens("a,\"b,c\",d", ",", Tokenizer.QUOTEBIND_NONE));
		assertEquals(List.of("a", "b c"), tokens("a;b c", ";", Tokenizer.QUOTEBIND_LOOSE));
		// Two tabs in a row give an empty token between a and b, unless sequential delimiters are
		// merged as below.
		assertEquals(List.of("a", "", "b"), tokens("a\t\tb", "\t", Tokenizer.QUOTEBIND_LOOSE));

		Tokenizer t = new Tokenizer("a\t\tb", "\t");
		t.setTreatSequentialDelimitersAsOne(true);
		assertEquals("a", t.nextToken());
		assertEquals("b", t.nextToken());
	}

	@Test
	void inputEndsAtItsLastLineTerminator() throws Exception {
		Path f = Files.writeString(dir.resolve("end.csv"), "a\nb\n");
		CSVParser p = new CSVParser();
		try (java.io.BufferedReader in = Files.newBufferedReader(f)) {
			StringBuffer b = new StringBuffer();
			assertTrue(p.readLine(in, b) && p.readLine(in, b));
			assertFalse(p.readLine(in, b), "no empty line after the last terminator");
			// The count stays at 2, the number of lines actually read.
			assertEquals(2, p.getCurrentLineNumber());
		}
	}

	CSVReader reader(String text) throws Exception {
		File f = dir.resolve("f.csv").toFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		CSVReader r = new CSVReader(f.getPath(), "UTF-8");
		r.setDelimiters(",");
		r.setBindType(Tokenizer.QUOTEBIND_LOOSE);
		r.setFirstRowType(CSVReader.FIRSTROW_TYPE_AUTO);
		r.setCaseType(CSVReader.CASE_TYPE_LOWER);
		// Every test using this helper relies on preProcessFile returning 0.
		assertEquals(0, r.preProcessFile());
		return r;
	}

	@Test
	void firstRowIsTakenForNamesOnlyWhenItLooksLikeNames() throws Exception {
		CSVReader named = reader("Id,Name\n1,x\n2,y\n");
		assertTrue(named.getPreProcessInfo().useFirstRowVars);
		// Lower case turns the header Id,Name into id,name.
		assertArrayEquals(new String[] { "id", "name" }, named.getVariableNames()[0]);

		CSVReader numbers = reader("1,2\n3,4\n");
		assertFalse(numbers.getPreProcessInfo().useFirstRowVars);
		// A numeric first row is kept as data, so the names fall back to v1 and v2.
		assertArrayEquals(new String[] { "v1", "v2" }, numbers.getVariableNames()[0]);
	}

	@Test
	void binaryZeroIsCountedOnItsOwnLine() throws Exception {
		CSVReader r = reader("a,b\n1,x\n2,y\0z\n");
		// The lines are read again after reset, and the buffer is cleared each time so it holds
		// only one line.
		r.reset();
		StringBuffer b = new StringBuffer();
		while (r.readLine(b)) {
			b.setLength(0);
		}
		assertEquals(1, r.getParser().getNullCount());
		assertEquals(3, r.getParser().getNullFirstLine());
	}
}
