/*
 * Public wrappers exposing StUrlExtender's package-private proxy loading and agent cleanup.
 */
package com.fendanex;

public class StWebTools {

	public static void loadStataProxySettings() {

		StUrlExtender.loadStataProxySettings();
	}

	public static String getAgentString() {

		return StUrlExtender.getAgentString();
	}

}
