/*
 * Stand-in for Aspose.Words (com.aspose.words), a closed library that cannot be had here:
 * options of a PDF output (docx4j writes it without compression settings).
 */
package com.aspose.words;

public class PdfSaveOptions {

	public void setTextCompression(int compression) {
		// docx4j's PDF output has no such setting
	}
}
