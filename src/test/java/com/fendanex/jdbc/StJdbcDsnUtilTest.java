/*
 * Tests adding, reading, listing and removing data source entries through StJdbcDsnUtil, both
 * directly and through Javacall.load. Results are read back as globals through Macro. Each call
 * takes its arguments as a string array and returns 0 on success, and 198 when the argument count
 * is wrong.
 */
package com.fendanex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fendanex.Javacall;
import com.fendanex.sfi.Macro;

import host.Launcher;

class StJdbcDsnUtilTest {

	@BeforeAll
	static void host() {
		Launcher.load();
	}

	/**
	 * Builds the six-part argument array: name, jar, driver class, URL, options and jar path.
	 */
	static String[] dsn(String name, String url) {
		return new String[] { name, "h2.jar", "org.h2.Driver", url, "opts", "/jars" };
	}

	@Test
	void dsnsAreAddedReadListedAndRemoved() throws Throwable {
		// Username and password come from these locals, not from the argument array, and show up
		// as user and pass below.
		Launcher.setLocal("j_jdbc_username", "ann");
		Launcher.setLocal("j_jdbc_password", "secret");
		assertEquals(0, StJdbcDsnUtil.AddDsn(dsn("one", "jdbc:h2:mem:one")));
		// the host calls it through javacall too
		assertEquals(0, Javacall.load("com.fendanex.jdbc.StJdbcDsnUtil", "AddDsn", ".", ":", dsn("two", "jdbc:h2:mem:two")));
		assertEquals(0, StJdbcDsnUtil.ListDsn(new String[0]));

		assertEquals(0, StJdbcDsnUtil.GetDsnInfo(new String[] { "two" }));
		// The looked-up name comes back under s(dsn), and the other fields under their own names.
		assertEquals("two", Macro.getGlobal("s(dsn)"));
		assertEquals("jdbc:h2:mem:two", Macro.getGlobal("url", 6));
		assertEquals("org.h2.Driver", Macro.getGlobal("dclass", 6));
		assertEquals("ann", Macro.getGlobal("user", 6));
		assertEquals("secret", Macro.getGlobal("pass", 6));
		assertEquals("opts", Macro.getGlobal("connOpts", 6));
		assertEquals("/jars", Macro.getGlobal("jarPath", 6));

		assertEquals(0, StJdbcDsnUtil.GetDsnInfo(new String[] { "unknown" }));
		// The globals left by the earlier lookup stay, and the call still returns 0.
		assertEquals("two", Macro.getGlobal("dsn", 6), "an unknown DSN sets nothing");

		assertEquals(0, StJdbcDsnUtil.RemoveDsn(new String[] { "one" }));
		assertEquals(1, StJdbcDsnUtil.m_dsnList.size());
		// _all removes every remaining entry at once.
		assertEquals(0, StJdbcDsnUtil.RemoveDsn(new String[] { "_all" }));
		assertEquals(0, StJdbcDsnUtil.m_dsnList.size());
	}

	@Test
	void wrongArgumentCountsGive198() {
		assertEquals(198, StJdbcDsnUtil.AddDsn(new String[] { "x" }));
		assertEquals(198, StJdbcDsnUtil.RemoveDsn(new String[0]));
		assertEquals(198, StJdbcDsnUtil.GetDsnInfo(new String[0]));
		assertEquals(198, StJdbcDsnUtil.ListDsn(new String[] { "x" }));
	}
}
