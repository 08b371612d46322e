/*
 * Reports the operating system from os.name, read once and lower-cased.
 */
package com.fendanex.sfi.util;

public final class Platform {
  private static final String OS = System.getProperty("os.name", "").toLowerCase();

  private Platform() {
    // Nothing to do.
  }

  public static boolean isWindows() {
    return OS.startsWith("windows");
  }

  public static boolean isMac() {
    return OS.startsWith("mac");
  }

  /** a Mac at minVersion or later, such as "10.12" */
  public static boolean isMac(String minVersion) {
    if (!isMac()) {
      return false;
    }
    // Missing parts of os.version count as 0. Each non-digit character becomes 0 before parsing.
    // For "10.15.7" against "10.12", the first parts tie and 15 > 12 gives true.
    String[] have = System.getProperty("os.version", "0").split("\\.");
    String[] want = minVersion.split("\\.");
    for (int i = 0; i < want.length; i++) {
      int h = (i < have.length) ? Integer.parseInt(have[i].replaceAll("\\D", "0")) : 0;
      int w = Integer.parseInt(want[i]);
      if (h != w) {
        return h > w;
      }
    }
    return true;
  }

  public static boolean isSolaris() {
    return OS.startsWith("sunos") || OS.startsWith("solaris");
  }

  public static boolean isUnix() {
    // Anything that is not Windows, Mac or Solaris counts as Unix.
    return !isWindows() && !isMac() && !isSolaris();
  }
}
