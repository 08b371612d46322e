/*
 * Runs the host's helper tools against files and a local HTTP server in a temporary folder. It
 * covers dialog key search, resource key checks, URL download codes, running a program over
 * several names, locale output and path utilities. Most results are read back from the host's
 * output buffer, which is emptied before each test.
 */
package com.fendanex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.fendanex.sfi.embedded.Stata;
import com.sun.net.httpserver.HttpServer;

import host.Launcher;

class HostToolsTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void host() {
		Launcher.load();
	}

	/**
	 * Builds a dialog tree. main.dlg includes _std_small and uses LBL_A, LBL_B and LBL_MISSING.
	 * The include file uses LBL_B, other.dlg only includes it, and x.ado mentions LBL_A. The
	 * properties file also holds LBL_UNUSED, which no file uses.
	 */
	@BeforeEach
	void dialogs() throws Exception {
		Stata.clearOutputBuffer();
		Files.createDirectories(dir.resolve("dlg"));
		Files.writeString(dir.resolve("res.properties"), "LBL_A = Label A\nLBL_B = Label B\nLBL_UNUSED = never used\n");
		Files.writeString(dir.resolve("dlg/main.dlg"), "VERSION 16\nINCLUDE _std_small\n"
				+ "DIALOG main, label(resource LBL_A)\n"
				+ "  TEXT tx1 10 10 100 ., label(resource LBL_B), option(x)\n"
				+ "  TEXT tx2 10 30 100 ., label(resource LBL_MISSING)\n");
		Files.writeString(dir.resolve("dlg/_std_small.idlg"), "  TEXT tx3 10 10 100 ., label(resource LBL_B)\n");
		Files.writeString(dir.resolve("dlg/other.dlg"), "VERSION 16\nINCLUDE _std_small\n");
		Files.writeString(dir.resolve("dlg/x.ado"), "display \"resource LBL_A\"\n");
	}

	@Test
	void checkKeyFindsDialogsAndIncludeChains() throws Exception {
		assertEquals(0, DlgKeyCheck.ckKey(new String[] { dir.resolve("dlg").toString(), "LBL_B", "", "0", "0" }));
		String out = Stata.getOutputBuffer();
		assertTrue(out.contains("main.dlg  ({dialog main:db}"), out);
		// The include file is reported once for each dialog that includes it.
		assertTrue(out.contains("_std_small.idlg ---> main.dlg;") && out.contains("_std_small.idlg ---> other.dlg;"), out);
		assertTrue(out.contains("Total files affected: 2"), out);

		Stata.clearOutputBuffer();
		assertEquals(0, DlgKeyCheck.ckKey(new String[] { dir.resolve("dlg").toString(), "LBL_A", "", "1", "0" }));
		out = Stata.getOutputBuffer();
		// With the fourth argument at 1 the report also lists ADO files. LBL_A is not in
		// _std_small.idlg, so no include chain is shown.
		assertTrue(out.contains("x.ado") && out.contains("Total of ADO files: 1"), out);
		assertFalse(out.contains("_std_small.idlg"), "the include file does not use LBL_A");
		// A second ADO file with the same key, so the run with a third argument of 1 still has to
		// count two.
		Files.writeString(dir.resolve("dlg/y.ado"), "display \"resource LBL_A\"\n");
		Stata.clearOutputBuffer();
		assertEquals(0, DlgKeyCheck.ckKey(new String[] { dir.resolve("dlg").toString(), "LBL_A", "1", "1", "0" }));
		assertTrue(Stata.getOutputBuffer().contains("Total of ADO files: 2"), "all matches counted past the limit");
		// A one-element argument array gives 198 instead of a report.
		assertEquals(198, DlgKeyCheck.ckKey(new String[] { "x" }));
	}

	@Test
	void resourceCheckReportsUnfoundAndUnusedKeys() throws Exception {
		Path report = dir.resolve("report.txt");
		assertEquals(0, DlgResourceCheck.ckRsrc(new String[] { dir.resolve("res.properties").toString(), "1", "0",
				dir.resolve("dlg").toString(), report.toString(), "", "0", "0" }));
		String text = Files.readString(report);
		// LBL_MISSING is used once in main.dlg and is absent from the properties file. LBL_UNUSED
		// is defined but no dialog uses it.
		assertTrue(text.contains("main.dlg: LBL_MISSING  (1)") && text.contains("Total unfound keys: 1"), text);
		assertTrue(text.contains("0. LBL_UNUSED") && text.contains("Total unused keys: 1"), text);
		assertFalse(text.contains("LBL_B"), "LBL_B, ended by ')' before ',', is found");
	}

	@Test
	void urlIsDownloadedWithTheHostAgent() throws Exception {
		byte[] data = new byte[3000];
		// A fixed seed gives the same 3000 bytes on each run; only their equality after download
		// matters.
		new java.util.Random(1).nextBytes(data);
		String[] agent = new String[1];
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			agent[0] = ex.getRequestHeaders().getFirst("User-Agent");
			boolean found = ex.getRequestURI().getPath().equals("/data.bin");
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? data.length : -1);
			if (found) {
				ex.getResponseBody().write(data);
			}
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Path got = dir.resolve("got.bin");
			assertEquals(0, StUrlExtender.saveToFile(base + "/data.bin", got.toString()));
			assertArrayEquals(data, Files.readAllBytes(got));
			assertEquals("fendanex/17.0 (host stand-in)", agent[0]);
			assertEquals(404, StUrlExtender.saveToFile(base + "/none", dir.resolve("none").toString()));
			// A target folder that does not exist gives -603, and an unknown URL scheme gives 11.
			assertEquals(-603, StUrlExtender.saveToFile(base + "/data.bin", dir.resolve("no/such/dir/x").toString()));
			assertEquals(11, StUrlExtender.saveToFile("nosuchscheme://x", dir.resolve("y").toString()));
		} finally {
			server.stop(0);
		}
		// The server is stopped by now, so the same URL fails to connect and gives 4.
		assertEquals(4, StUrlExtender.saveToFile(
				"http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin", dir.resolve("z").toString()),
				"connection refused");
	}

	@Test
	@Timeout(60)
	void certHelperRunsAProgramOverEachName() throws Exception {
		Path script = dir.resolve("job.sh");
		Path ran = dir.resolve("ran.txt");
		// The script appends its first argument to ran.txt and needs /bin/sh.
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> " + ran + "\n");
		script.toFile().setExecutable(true);
		assertEquals(0, CertHelper.main(new String[] { script.toString(), "2", "one two three" }));
		// Lines are sorted first, so the test does not depend on the order in which the three runs
		// wrote them.
		assertEquals(List.of("one", "three", "two"), Files.readAllLines(ran).stream().sorted().toList());
		// The program and its argument come in one string, and each run prints 200000 bytes. The
		// call must still return 0.
		assertEquals(0, CertHelper.main(new String[] { "head -c 200000", "2", "/dev/zero /dev/zero" }), "long output");
	}

	@Test
	void localeIsSetAndShown() {
		assertEquals(0, LocaleUtil.setLocale(new String[] { "fr", "CH" }));
		assertEquals(0, LocaleUtil.showLocale(new String[0]));
		assertEquals(198, LocaleUtil.setLocale(new String[] { "fr" }));
		assertEquals(0, LocaleUtil.printEncodings(new String[0]));
		String out = Stata.getOutputBuffer();
		// The output buffer was emptied before the test, so showLocale's line for fr_CH comes
		// first.
		assertTrue(out.startsWith("fr_CH\n"), out);
		assertTrue(out.contains("UTF-8, UTF-8"), "encodings listed");
	}

	@Test
	void pathsAndMessages() throws Exception {
		// The last path segment and the fragment are dropped. A string that is not a URL gives "".
		assertEquals("https://example.com/path/to", PathUtility.getBaseURL("https://example.com/path/to/page#x"));
		assertEquals("", PathUtility.getBaseURL("not a url"));
		assertEquals("/a/c/d.txt", PathUtility.resolvePath("/a/b", "../c/d.txt"));
		assertTrue(PathUtility.toURI("/tmp/a b.txt").endsWith("/tmp/a%20b.txt"));
		assertTrue(PathUtility.fileExists(dir.resolve("res.properties").toString()));
		assertFalse(PathUtility.fileExists(dir.resolve("none").toString()));
		assertTrue(PathUtility.isLocalFile("file://" + dir.resolve("res.properties")));
		Files.createFile(dir.resolve("a b+é.txt"));
		assertTrue(PathUtility.isLocalFile(PathUtility.toURI(dir.resolve("a b+é.txt").toString())));
		// The base folder /a/b/c/ sits two levels below /a, so the relative path climbs twice.
		assertEquals("../../", PathUtility.findRelativePath("/a", "/a/b/c/", "/"), "target is an ancestor of the base folder");
		assertEquals("", PathUtility.findRelativePath("../x", "/a", "/", 0, 1));
		assertEquals(-1, PathUtility.removePath(dir.resolve("none").toString()));
		assertEquals("file x.csv not found", Resource.getMsgFormat("file %s not found", "x.csv"));
	}
}
