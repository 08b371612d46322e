/*
 * Gives static access to text from two native lookups: getResource, keyed by a category constant
 * and a key, and getMsgFmt. It also has small label helpers, and the private constructor prevents
 * instances.
 */
package com.fendanex;

public class Resource
{
    private static final String RSRC_UI_CORE = "ui_core";
    private static final String RSRC_UI_EX = "ui_ex";
    private static final String RSRC_MENU = "menu";

    private Resource() {}

    private static native String getResource(String category, String key);

    private static native String getMsgFmt(String msg);

    /**
     * Wraps pattern and then each arg in compound quotes, separated by spaces. For example, "a %s"
     * with "b" gives `"a %s"' `"b"', which is passed to getMsgFmt.
     */
    public static String getMsgFormat(String pattern, String... args)
    {
        String res = "`\"" + pattern + "\"'";
        for(String s : args) {
            res += " `\"" + s + "\"'";
        }
        return getMsgFmt(res);
    }

    public static String getUICore(String key)
    {
        return getResource(RSRC_UI_CORE, key);
    }

    public static String getUIEX(String key)
    {
        return getResource(RSRC_UI_EX, key);
    }

    /**
     * Removes every "&" from the looked-up menu text.
     */
    public static String getMenu(String key)
    {
        String item = getResource(RSRC_MENU, key);
        item = item.replace("&", "");
        return item;
    }

    /**
     * Drops one trailing colon only: "Name:" becomes "Name", and "a::" becomes "a:".
     */
    public static String fixLabel(String label)
    {
        if(label.endsWith(":")) {
            return label.substring(0,label.length() - 1);
        }
        else {
            return label;
        }
    }
}
