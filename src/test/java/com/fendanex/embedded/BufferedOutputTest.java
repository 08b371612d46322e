/*
 * Checks that setOutput replaces earlier text and appendOutput adds to it, and that a new
 * instance's getBuffer returns the text once and then returns it empty.
 */
package com.fendanex.embedded;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BufferedOutputTest {

	@Test
	void hostFillsTheBufferAndJavaReadsItOnce() {
		BufferedOutput.setOutput("old");
		BufferedOutput.setOutput("first ");
		BufferedOutput.appendOutput("second");
		BufferedOutput reader = new BufferedOutput();
		assertEquals("first second", reader.getBuffer());
		assertEquals("", reader.getBuffer());
	}
}
