/*
 * Maps between missing-value doubles and the Extended constants, whose ordinal is the offset
 * passed to the natives: _sys is 0, a is 1, through z at 26. getMissing turns an offset back into
 * a constant, and getValue turns a constant into its double.
 */
package com.fendanex.sfi;

public class Missing {

  public static enum Extended {
    _sys, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w,
    x, y, z;

    @Override
    public String toString() {
      switch (this) {
      case _sys:
        return ".";
      default:
        return "." + super.toString();
      }
    }
  };

  public static native boolean isMissing(double value);
  private static native int getOffset(double value);
  private static native double getValue(int offset);

  /**
   * A negative offset means the value is not missing and yields null.
   */
  public static Extended getMissing(double value) {
    int offset = getOffset(value);
    if (offset < 0) {
      return null;
    }
    return Extended.values()[offset];
  }
  
  public static double getValue() {
    return getValue(0);
  }
  
  public static double getValue(Extended extendedMissing) {
    return getValue(extendedMissing.ordinal());
  }
  
  /**
   * Accepts only "." or "." followed by one lowercase letter: ".k" is true, while ".K" and ".ab"
   * are false, and an empty token is false through the outer catch.
   */
  public static boolean parseIsMissing(String token) {
    char fc, sc;
    try {
      fc = token.charAt(0);
      if (fc != '.') {
        return false;
      }
      try {
        sc = token.charAt(1);
      } catch (java.lang.IndexOutOfBoundsException oob) {
        return true;
      }
      if (sc >= 'a' && sc <= 'z') {
        try {
          sc = token.charAt(2);
          return false;
        } catch (java.lang.IndexOutOfBoundsException oob) {
          return true;
        }
      }
      return false;
    } catch (java.lang.IndexOutOfBoundsException oob) {
      return false;
    }
  }

  // package private methods
  static native int getOffsetAsLong(int value);

  static native int getValueAsLong(int value);
  
  // private methods
  private static native int getOffsetAsByte(int value);

  private static native int getOffsetAsInt(int value);

  private static native int getValueAsByte(int value);

  private static native int getValueAsInt(int value);
}
