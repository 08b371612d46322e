/*
 * Native output, break polling and formatting calls, plus plain Java helpers for stack traces,
 * paths and variable names.
 */
package com.fendanex.sfi;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class SFIToolkit {

  private SFIToolkit() {
    // Nothing to do.
  }

  public static native void display(String s);

  public static native void displayln(String s);

  public static native void error(String s);

  public static native void errorln(String s);

  /** prints s only in the host's debug mode; returns whether that mode is on */
  public static native boolean errorDebug(String s);

  /**
   * Sends the whole stack trace as one string, so it is shown only in debug mode.
   */
  public static boolean errorDebug(Throwable t) {
    return errorDebug(stackTraceToString(t));
  }

  /** non-zero when the user pressed Break */
  public static native int pollstd();

  public static native int pollnow();

  public static native String getWorkingDir();

  public static native String formatValue(double value, String fmt);

  public static native double getCallerVersion();

  public static String stackTraceToString(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * Only a leading "~" is replaced, for example "~/data.csv" becomes the user's home followed by
   * "/data.csv".
   */
  public static String processTildePath(String path) {
    if (path.startsWith("~")) {
      return System.getProperty("user.home") + path.substring(1);
    }
    return path;
  }

  public static void callGC() {
    System.gc();
  }

  /**
   * Names start with a letter or underscore and run 1 to 32 characters, so "_x1" passes and "1x"
   * fails.
   */
  public static boolean isValidVariableName(String name) {
    return name.matches("[A-Za-z_][A-Za-z0-9_]{0,31}");
  }
}
