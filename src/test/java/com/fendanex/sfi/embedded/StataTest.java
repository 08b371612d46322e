/*
 * Runs an embedded session end to end. Commands run with the second argument true are written to
 * the output buffer as ". command" lines, and the one run with false is not. A size limit keeps
 * only the newest characters. A break is seen once by pollstd, and after shutdown execute no
 * longer returns 0.
 */
package com.fendanex.sfi.embedded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fendanex.sfi.SFIToolkit;

import host.Launcher;

class StataTest {

	@Test
	void commandsAreEchoedIntoTheOutputBufferUntilShutdown() {
		Launcher.load();
		assertTrue(Stata.main(new String[0]));
		Stata.clearOutputBuffer();
		assertEquals(0, Stata.execute("sysuse auto", true));
		assertEquals(0, Stata.execute("quietly summarize", false));
		assertEquals(0, Stata.execute("summarize price", true));
		assertEquals(". sysuse auto\n. summarize price\n", Stata.getOutputBuffer());
		Stata.clearOutputBuffer();
		assertEquals("", Stata.getOutputBuffer());

		Stata.setOutputBufferSz(10);
		SFIToolkit.display("0123456789abc");
		// With room for 10 characters, displaying 13 leaves only the last 10.
		assertEquals("3456789abc", Stata.getOutputBuffer(), "the newest output stays");
		Stata.setOutputBufferSz(0);

		Stata.setBreak();
		// pollstd reports the break once and then returns 0.
		assertEquals(1, SFIToolkit.pollstd(), "Break reaches the program");
		assertEquals(0, SFIToolkit.pollstd());
		Stata.shutdown();
		assertTrue(Stata.execute("summarize", true) != 0, "no session after shutdown");
	}
}
