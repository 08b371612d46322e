/*
 * Stores string preferences under the user's com/fendanex node, with one child node for each
 * section.
 */
package com.fendanex.sfi.util;

import java.util.prefs.Preferences;

public final class Preference {
  private static final Preferences ROOT = Preferences.userRoot().node("com/fendanex");

  private Preference() {
    // Nothing to do.
  }

  public static String getSavedPref(String section, String key, String defaultValue) {
    return ROOT.node(section).get(key, defaultValue);
  }

  public static void setSavedPref(String section, String key, String value) {
    ROOT.node(section).put(key, value);
  }
}
