/*
 * Wraps the instance methods of Frame in static calls that take the frame's name. Each call except
 * allocate looks the frame up again by name.
 */
package com.fendanex.sfi;

/**
 * Static, name-addressed access to a frame, over {@link Frame}.
 */
public final class DataFrame {

  private DataFrame() {
    // Nothing to do.
  }

  /**
   * A lookup failure becomes an unchecked IllegalArgumentException, so callers get no return code
   * for a missing frame.
   */
  private static Frame frame(String name) {
    try {
      return Frame.connect(name);
    } catch (FrameException e) {
      throw new IllegalArgumentException("frame " + name + " not found", e);
    }
  }

  /** creates the frame; returns the host's return code */
  public static int allocate(String name) {
    try {
      Frame.create(name);
      return 0;
    } catch (FrameException e) {
      // The FrameException's code is passed back instead of throwing, so 0 always means the frame
      // was created.
      return e.getErrorCode();
    }
  }

  public static int free(String name) {
    return frame(name).drop();
  }

  public static int addVarLong(String name, String varname) {
    return frame(name).addVarLong(varname);
  }

  public static int addVarStrL(String name, String varname) {
    return frame(name).addVarStrL(varname);
  }

  public static int getVarCount(String name) {
    return frame(name).getVarCount();
  }

  public static String getVarName(String name, int var) {
    return frame(name).getVarName(var);
  }

  public static int setVarFormat(String name, int var, String format) {
    return frame(name).setVarFormat(var, format);
  }

  public static boolean isVarTypeString(String name, int var) {
    return frame(name).isVarTypeString(var);
  }

  public static long getObsTotal(String name) {
    return frame(name).getObsTotal();
  }

  public static int setObsTotal(String name, long obs) {
    return frame(name).setObsTotal(obs);
  }

  public static double getNum(String name, int var, long obs) {
    return frame(name).getNum(var, obs);
  }

  public static String getStr(String name, int var, long obs) {
    return frame(name).getStr(var, obs);
  }

  public static int storeNum(String name, int var, long obs, double value) {
    return frame(name).storeNum(var, obs, value);
  }

  public static int storeStr(String name, int var, long obs, String value) {
    return frame(name).storeStr(var, obs, value);
  }
}
