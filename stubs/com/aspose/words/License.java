/*
 * Stand-in for Aspose.Words (com.aspose.words), a closed library that cannot be had here.
 * No licence key exists for it here, so every licence is refused: the licence check of
 * com.fendanex.aspose.StHtmlToDocx stays in force.
 */
package com.aspose.words;

import java.io.InputStream;

public class License {

	public void setLicense(InputStream stream) throws Exception {
		throw new IllegalStateException("the licence is not valid");
	}

	public void setLicense(String path) throws Exception {
		throw new IllegalStateException("the licence is not valid");
	}
}
