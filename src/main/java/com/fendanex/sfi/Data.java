package com.fendanex.sfi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * This class contains methods for interfacing with the Stata data frame
 * in memory
 */

public final class Data {
  /**
   * Only static members, so no instance is ever made.
   */
  private Data() { }

  /** Integer value for an unknown type */
  public final static int TYPE_UNKNOWN = -1;
  /** Integer value for the 'byte' type */
  public final static int TYPE_BYTE = 1;
  /** Integer value for the 'int' type */
  public final static int TYPE_INT = 2;
  /** Integer value for the 'long' type */
  public final static int TYPE_LONG = 3;
  /** Integer value for the 'float' type */
  public final static int TYPE_FLOAT = 4;
  /** Integer value for the 'double' type */
  public final static int TYPE_DOUBLE = 5;
  /** Integer value for the 'str' type */
  public final static int TYPE_STR = 100;
  /** Integer value for the 'strL' type */
  public final static int TYPE_STRL = 101;

  /**
   * Add a variable of type {@code byte} to the end of the dataset.
   * @return return code
   *
   * @param varname name of the variable
   */
  public static native int addVarByte(String varname);

  /**
   * Add a variable of type {@code double} to the end of the dataset.
   * @return return code
   *
   * @param varname name of the variable
   */
  public static native int addVarDouble(String varname);

  /**
   * Add a variable of type {@code float} to the end of the dataset.
   * @return return code
   *
   * @param varname name of the variable
   */
  public static native int addVarFloat(String varname);

  /**
   * Add a variable of type {@code int} to the end of the dataset.
   * @return return code
   *
   * @param varname name of the variable
   */
  public static native int addVarInt(String varname);

  /**
   * Add a variable of type {@code long} to the end of the dataset.
   * @return return code
   *
   * @param varname name of the variable
   */
  public static native int addVarLong(String varname);

  /**
   * Add a variable of type {@code str} to the end of the dataset.
   * @return return code
   *
   * @param varname name of the variable
   * @param length maximum length of the string variable
   */
  public static native int addVarStr(String varname, int length);

  /**
   * Add a variable of type {@code strl} to the end of the dataset.
   * @return return code
   *
   * @param varname name of the variable
   */
  public static native int addVarStrL(String varname);

  /**
   * Allocate space for strL values
   * @return rc
   *
   * @param sc StrLConnector
   * @param size long
   */
  public static int allocateStrL(StrLConnector sc, long size) {
    // Without a binary flag, the allocation is made with binary set to true.
    return allocateBytes(sc.var, sc.obs, size, true);
  }

  /**
   * Allocate space for strL values
   * @return rc
   *
   * @param sc StrLConnector
   * @param size long
   * @param binary boolean
   */
  public static int allocateStrL(StrLConnector sc, long size, boolean binary) {
    // Allocates at the connector's variable and observation, and does not move its position.
    return allocateBytes(sc.var, sc.obs, size, binary);
  }

  /**
   * Drop a variable from the dataset.
   * @return return code
   *
   * @param var index of the variable
   */
  public static native int dropVar(int var);

  /**
   * Gets the most compact non-lossy type for an input value.
   * @return the most compact non-lossy type for the given value.
   *
   * @param value double to be examined
   */
  public static native int getBestType(double value);

  /**
   * Return a formatted value (string) from the dataset.
   * @return formatted value
   *
   * @param var index of the variable
   * @param obs index of the observation
   * @param bValueLabel true if the value is a label (lookup through ValueLabel)
   */
  @Deprecated
  public static String getFormattedValue(int var, int obs, boolean bValueLabel) {
    // The int observation widens to long with no loss.
    return getFormattedValue(var, (long) obs, bValueLabel);
  }

  /**
   * Return a formatted value (string) from the dataset.
   * @return formatted value
   *
   * @param var index of the variable
   * @param obs index of the observation
   * @param bValueLabel true if the value is a label (lookup through ValueLabel)
   */
  public static native String getFormattedValue(int var, long obs,
      boolean bValueLabel);

  /**
   * Return the maximum string variable length.
   * @return the maximum length
   *
   */
  public static native int getMaxStrLength();

  /**
   * Return the maximum number of allowed variables in the dataset.
   * @return number of variables
   *
   */
  public static native int getMaxVars();

  /**
   * Return the system missing value.
   * @return value for the missing representation.
   *
   */
  @Deprecated
  public static double getMissingValue() {
    return Missing.getValue(Missing.Extended._sys);
  }

  /**
   * Return a numerical value from the dataset.
   * @return value represented as a double
   *
   * @param var index of the variable
   * @param obs index of the observation
   */
  @Deprecated
  public static double getNum(int var, int obs) {
    // The int observation widens to long with no loss.
    return getNum(var, (long) obs);
  }

  /**
   * Return a numerical value from the dataset.
   * @return value represented as a double
   *
   * @param var index of the variable
   * @param obs index of the observation
   */
  public static native double getNum(int var, long obs);

  /**
   * Returns the number of observations in the dataset.
   * @return the number of observations.
   *
   */
  @Deprecated
  public static int getObsCount() {
    // The cast truncates totals beyond the int range. Example: 3,000,000,000 observations gives
    // -1294967296.
    return (int) getObsTotal();
  }

  /**
   * Returns the number of parsed observations in the first pass through the
   * data.
   * @return the number of observations.
   *
   */
  public static native long getObsParsedIn1();

  /**
   * Returns the number of parsed observations in the second pass through the
   * data.
   * @return the number of observations.
   *
   */
  public static native long getObsParsedIn2();

  /**
   * Returns the number of observations in the dataset.
   * @return the number of observations.
   *
   */
  public static native long getObsTotal();

  /**
   * Returns the number of parsed observations in the first pass through the
   * data.
   * @return the number of observations.
   *
   */
  @Deprecated
  public static int getParsedIn1() {
    // Truncates like getObsCount when the count exceeds the int range.
    return (int) getObsParsedIn1();
  }

  /**
   * Returns the number of parsed observations in the second pass through the
   * data.
   * @return the number of observations.
   *
   */
  @Deprecated
  public static int getParsedIn2() {
    // Truncates like getObsCount when the count exceeds the int range.
    return (int) getObsParsedIn2();
  }

  /**
   * Returns the number of parsed vars
   * @return the number of vars.
   *
   */
  public static native int getParsedVarCount();

  /**
   * This method converts a string token to a double.
   *
   * @return a {@code Double} value representing the string token.
   * @param token
   *          token to be translated to double
   */
  public static Double getRealOfString(String token) {
    // The token is sent to the native side as UTF-8 bytes, not as a Java string.
    return getRealOfUtf8Bytes(encodeByteString(token));
  }
  
  /**
   * Return a string value from the dataset.
   * @return value corresponding to the variable/observation
   *
   * @param var index of the variable
   * @param obs index of the observation
   */
  @Deprecated
  public static String getStr(int var, int obs) {
    // The int observation widens to long with no loss.
    return getStr(var, (long) obs);
  }

  /**
   * Return a string value from the dataset.
   * @return value corresponding to the variable/observation
   *
   * @param var index of the variable
   * @param obs index of the observation
   */
  public static native String getStr(int var, long obs);

  /**
   * Return a raw, unformatted (string) value from the dataset.
   * @return value corresponding to the variable/observation
   *
   * @param var index of the variable
   * @param obs index of the observation
   */
  public static native String getStrf(int var, long obs);

  /**
   * Return the width of a string variable.
   * @return the width of the string variable
   *
   * @param var index of the variable
   */
  public static native int getStrVarWidth(int var);

  /**
   * Return the integer type of a variable.
   * @return the integer type of the variable
   *
   * @param var index of the variable
   */
  public static native int getType(int var);

  /**
   * Return the number of variables in the dataset.
   * @return the number of variables
   *
   */
  public static native int getVarCount();

  /**
   * Return the numeric format of a variable.
   * @return the format of the variable
   *
   * @param var index of the variable
   */
  public static native String getVarFormat(int var);

  /**
   * Return the unique integer identifier for a variable name.
   * @return the index of the variable
   *
   * @param varname name of the variable to be looked up
   */
  public static native int getVarIndex(String varname);

  /**
   * Return the label of a variable.
   * @return the label of the variable
   *
   * @param var index of the variable
   */
  public static native String getVarLabel(int var);

  /**
   * Return the name of a variable.
   * @return the name of the variable
   *
   * @param var index of the variable
   */
  public static native String getVarName(int var);

  /**
   * Test to see whether a variable is an alias for another.
   * @return {@code true} if the variable is an alias, {@code false} otherwise.
   *
   * @param var index of the variable
   */
  public static native boolean isAlias(int var);

  /**
   * Test whether the parsed if condition is true for an observation.
   * @return boolean
   *
   * @param obs observation number
   */
  @Deprecated
  public static boolean isParsedIfTrue(int obs) {
    // The int observation widens to long with no loss.
    return isParsedIfTrue((long) obs);
  }

  /**
   * Test whether the parsed if condition is true for an observation.
   * @return boolean
   *
   * @param obs observation number
   */
  public static native boolean isParsedIfTrue(long obs);

  /**
   * Test whether a string expresses a missing value: . or one of .a-.z.
   * @return {@code true} if the input was a missing value, {@code false} otherwise.
   *
   * @param token String variable to be tested
   */
  @Deprecated
  public static boolean isStataMissing(String token) {
    return Missing.parseIsMissing(token);
  }

  /**
   * Test whether a value is a missing value.
   * @return {@code true} if the value is one of the missing values, {@code false} otherwise.
   *
   * @param value double to be tested
   */
  @Deprecated
  public static boolean isValueMissing(double value) {
    return Missing.isMissing(value);
  }

  /**
   * The method returns a Boolean value indicating whether a varlist was specified
   *
   * @return {@code true} if the varlist was specified, {@code false} otherwise.
   */
  public static native boolean isVarlistSpecified();

  /**
   * Test whether a variable is the STR data type.
   * @return {@code true} if the variable is STR data type, {@code false}
   * otherwise.
   *
   * @param index index of the variable
   */
  public static native boolean isVarTypeStr(int index);

  /**
   * Test whether a variable is a string data type.
   * @return {@code true} if the variable is a string type, {@code false}
   * otherwise.
   *
   * @param var index of the variable
   */
  public static native boolean isVarTypeString(int var);

  /**
   * Test whether a variable is the STRL data type.
   * @return {@code true} if the variable is STRL data type, {@code false}
   * otherwise.
   *
   * @param var index of the variable
   */
  public static native boolean isVarTypeStrL(int var);

  /**
   * Create a valid Stata variable name given a string argument
   * @return the valid Stata variable name
   *
   * @param name variable name
   * @param bAllowUnderscore {@code true} if underscore is allowed;
   * {@code false} otherwise.
   */
  public static native String makeVarName(String name, boolean bAllowUnderscore);

  /**
   * Map a parsed variable position to the actual variable index.
   * @return the index of the variable
   *
   * @param var position of the variable
   */
  public static native int mapParsedVarIndex(int var);

  /**
   * Read bytes from a Stata strL
   * @return number of bytes read
   *
   * @param sc StrLConnector
   * @param b byte array of bytes
   * @throws IOException
   */
  public static int readBytes(StrLConnector sc, byte[] b) throws IOException {
    // A result of 0 or more advances the connector position, so the next read continues after it.
    // -1 is returned as is and leaves the position unchanged. Any lower value throws.
    int sz = getBytes(sc.var, sc.obs, b, 0, b.length, sc.pos);
    if (sz >= 0) {
      sc.pos += sz;
    } else if (sz < -1) {
      throw new IOException();
    }
    return sz;
  }

  /**
   * Read bytes from a Stata strL
   * @return number of bytes read
   *
   * @param sc StrLConnector
   * @param b byte array of bytes
   * @param off offset to read from
   * @param len length of data to be read
   * @throws IOException
   */
  public static int readBytes(StrLConnector sc, byte[] b, int off, int len) throws IOException {
    // Same rule as the whole-array read, but limited to len bytes placed at off.
    int sz = getBytes(sc.var, sc.obs, b, off, len, sc.pos);
    if (sz >= 0) {
      sc.pos += sz;
    } else if (sz < -1) {
      throw new IOException();
    }
    return sz;
  }

  /**
   * Rename a variable in the dataset.
   * @return return code
   *
   * @param var index of the variable
   * @param newName new variable name
   */
  public static native int renameVar(int var, String newName);

  /**
   * Set the number of observations in the dataset.
   * @return return code
   *
   * @param obs observation number
   */
  @Deprecated
  public static int setObsCount(int obs) {
    // The int count widens to long, so every value passes through unchanged.
    return setObsTotal(obs);
  }

  /**
   * Set the number of observations in the dataset.
   * @return return code
   *
   * @param obs observation number
   */
  public static native int setObsTotal(long obs);

  /**
   * Set the format of a variable.
   * @return return code
   *
   * @param var index of the variable
   * @param format new variable format specifier
   */
  public static native int setVarFormat(int var, String format);

  /**
   * Set the label of a variable.
   * @return return code
   *
   * @param var index of the variable
   * @param label new variable label
   */
  public static native int setVarLabel(int var, String label);

  /**
   * Store bytes in a Stata strL
   * @return return code
   *
   * @param sc StrLConnector
   * @param bytes byte[]
   * @param binary boolean
   */
  public static int storeBytes(StrLConnector sc, byte[] bytes, boolean binary) {
    // Stores the whole value at the connector's variable and observation. It ignores and does not
    // move the connector position.
    return storeBytes(sc.var, sc.obs, bytes, binary);
  }

  /**
   * Store a variable value.
   * @return return code
   *
   * @param var index of the variable
   * @param obs index of the observation in the dataset
   * @param value numerical value to be set
   */
  @Deprecated
  public static int storeNum(int var, int obs, double value) {
    // The int observation widens to long with no loss.
    return storeNum(var, (long) obs, value);
  }

  /**
   * Store a variable value.
   * @return return code
   *
   * @param var index of the variable
   * @param obs index of the observation in the dataset
   * @param value numerical value to be set
   */
  public static native int storeNum(int var, long obs, double value);

  /**
   * Store a numeric variable value.
   * @return return code
   *
   * @param var index of the variable
   * @param obs index of the observation in the dataset
   * @param value numerical value to be set
   */
  public static native int storeNumFast(int var, long obs, double value);

  /**
   * Store a string variable.
   * @return return code
   *
   * @param var index of the variable
   * @param obs index of the observation in the dataset
   * @param value string value
   */
  @Deprecated
  public static int storeStr(int var, int obs, String value) {
    // The int observation widens to long, and the null and length rules of the long overload
    // apply.
    return storeStr(var, (long) obs, value);
  }

  /**
   * Store a string variable.
   * @return return code, 5051 if value is null
   *
   * @param var index of the variable
   * @param obs index of the observation in the dataset
   * @param value input String value
   */
  public static int storeStr(int var, long obs, String value) {
    // A null value gets 5051 before any native call.
    if (value == null) {
      return 5051;
    }
    // short strings are passed to the native side as UTF-8 bytes
    if (value.length() < 80) {
      // The 80 limit counts UTF-16 chars, not encoded bytes. Example: 79 three-byte characters
      // become 237 bytes here.
      return storeUtf8Bytes(var, obs, encodeByteString(value));
    } else {
      return storeStrNative(var, obs, value);
    }
  }

  /**
   * Store a string variable.
   * @return return code
   *
   * @param var index of the variable
   * @param obs index in the dataset
   * @param value input String value
   */
  public static native int storeStrf(int var, long obs, String value);

  /**
   * Store a string variable.
   * @return return code, 5051 if value is null
   *
   * @param var index of the variable
   * @param obs index of the observation in the dataset
   * @param value input String value
   */
  public static int storeStrfFast(int var, long obs, String value) {
    // Same null check and length split as storeStr, using the fast native entry points.
    if (value == null) {
      return 5051;
    }
    // short strings are passed to the native side as UTF-8 bytes
    if (value.length() < 80) {
      return storeUtf8BytesFast(var, obs, encodeByteString(value));
    } else {
      return storeStrfFastNative(var, obs, value);
    }
  }

  /**
   * Let Stata know that the data in memory has been modified.
   *
   */
  public static native void updateModified();

  /**
   * Write bytes to a Stata strl
   * @return return code
   *
   * @param sc StrLConnector
   * @param b byte array of bytes
   */
  public static int writeBytes(StrLConnector sc, byte[] b) {
    // The position advances by the whole array length only when the store returns 0. After a
    // failure, the position is unchanged, so a retry writes at the same offset.
    int res = storeBytes(sc.var, sc.obs, b, 0, b.length, sc.pos);
    if (res == 0) {
      sc.pos += b.length;
    }
    return res;
  }

  /**
   * Write bytes to a Stata strl
   * @return return code
   *
   * @param sc StrLConnector
   * @param b byte array of bytes
   * @param off offset in b
   * @param len length of data
   */
  public static int writeBytes(StrLConnector sc, byte[] b, int off, int len) {
    // The position advances by len, not b.length, and only on a 0 return.
    int res = storeBytes(sc.var, sc.obs, b, off, len, sc.pos);
    if (res == 0) {
      sc.pos += len;
    }
    return res;
  }

  static native long getBytesSize(int var, long obs);

  static native boolean isStrLBinary(int var, long obs) throws IOException;

  private static native int allocateBytes(int var, long obs, long l, boolean binary);


  private static byte[] encodeByteString(String value) {
    // The encoder's backing array can be longer than its content, so it is copied up to limit().
    // The result holds the encoded bytes only.
    ByteBuffer b = StandardCharsets.UTF_8.encode(value);
    return java.util.Arrays.copyOf(b.array(), b.limit());
  }

  private static native int getBytes(int var, long obs, byte[] b, int off,
                                     int len, long pos);

  private static native Double getRealOfStringNative(String token);

  private static native Double getRealOfUtf8Bytes(byte[] bytes);

  private static native int storeBytes(int var, long obs, byte[] b, boolean binary);

  private static native int storeBytes(int var, long obs, byte[] b, int off,
                                       int len, long pos);

  private static native int storeStrfFastNative(int var, long obs, String b);

  private static native int storeStrNative(int var, long obs, String b);

  private static native int storeUtf8Bytes(int var, long obs, byte[] utf8Bytes);

  private static native int storeUtf8BytesFast(int var, long obs, byte[] utf8Bytes);

}
