package com.fendanex;

/**
 * Interface to resources
 *
 */
public class Resource {
	private static final String RSRC_UI_CORE = "ui_core";
	private static final String RSRC_UI_EX = "ui_ex";
	private static final String RSRC_MENU = "menu";

	private Resource() {
	}

	private native static String getResource(String group, String key);

	private native static String getMsgFmt(String message);

	/**
	 * Return a formatted message
	 *
	 * @param pattern   is a string pattern containing place holders
	 * @param variables a variable list of strings that will be replacing the
	 *                  placeholders
	 * @return a String
	 */
	public static String getMsgFormat(String pattern, String... variables) {
		// Each argument is wrapped in `" and "' and separated by a space. ("x %s", "y") gives `"x
		// %s"' `"y"'.
		String res = "`\"" + pattern + "\"'";
		for (String tmp : variables) {
			res += " `\"" + tmp + "\"'";
		}
		return getMsgFmt(res);
	}

	/**
	 * Get a resource string from the ui_core group
	 *
	 * @param key unique identifier for the string
	 * @return a String that matches the resource
	 */
	public static String getUICore(String key) {
		return getResource(RSRC_UI_CORE, key);
	}

	/**
	 * Get a resource string from the ui_ex group
	 *
	 * @param key unique identifier for the string
	 * @return a String that matches the resource
	 */
	public static String getUIEX(String key) {
		return getResource(RSRC_UI_EX, key);
	}

	/**
	 * Get a resource string from the menu group
	 *
	 * @param key unique identifier for the string
	 * @return a String that matches the resource
	 */
	public static String getMenu(String key) {
		return getResource(RSRC_MENU, key);
	}

	/**
	 * Fix the label by removing the ':' at the end if present
	 *
	 * @param label the label to fix
	 * @return the fixed string
	 */
	public static String fixLabel(String label) {
		// Only one trailing colon is removed, so "a::" becomes "a:".
		if (label.endsWith(":")) {
			return label.substring(0, label.length() - 1);
		}
		return label;
	}
}
