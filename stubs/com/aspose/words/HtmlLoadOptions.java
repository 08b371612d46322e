/*
 * Stand-in for Aspose.Words (com.aspose.words), a closed library that cannot be had here:
 * the base address that relative links of an HTML document are read against.
 */
package com.aspose.words;

public class HtmlLoadOptions {
	String baseUri = "";

	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}
}
