/*
 * Stand-in for Aspose.Words (com.aspose.words), a closed library that cannot be had here:
 * the output formats com.fendanex.aspose.StHtmlToDocx asks for.
 */
package com.aspose.words;

public final class SaveFormat {
	public static final int DOCX = 20;
	public static final int TEXT = 70;
	public static final int HTML = 50;
	public static final int PDF = 40;

	private SaveFormat() {
	}
}
