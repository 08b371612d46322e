/*
 * Native access to the host's global and local macros.
 */
package com.fendanex.sfi;

public final class Macro {
  private Macro() {
    // Nothing to do.
  }

  public static native String getGlobal(String name);

  /** type 5: c(name), type 6: s(name) */
  public static native String getGlobal(String name, int type);

  public static native int setGlobal(String name, String value);

  public static native int setGlobal(String name, String value, int type);

  public static native String getLocal(String name);

  /**
   * Gives an empty string instead of null when the local is not set.
   */
  public static String getLocalSafe(String name) {
    String value = getLocal(name);
    return (value == null) ? "" : value;
  }
}
