/*
 * Wraps a named data frame as a handle whose name, UTF-8 name bytes and numeric id are passed to
 * native calls on every variable and observation access. A handle comes only from connect, create
 * or clone, because the constructor is private, and each of these resolves the id through the
 * UTF-8 name lookup. Most instance methods forward directly to a matching native. The strL read
 * and write methods also advance the position held in a StrLConnector, so repeated calls stream
 * through one value. Static natives marked synchronized share the class lock, and synchronized
 * instance methods also lock the handle itself.
 */
package com.fendanex.sfi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class Frame {
  /**
   * Every static synchronized native here locks Frame.class, so calls made through different Frame
   * handles still serialize on that one lock.
   */
  private static synchronized native int _frameChange(String newName);
  private static synchronized native int _frameClone(String originName, 
      String destinationName);
  private static synchronized native int _frameCreate(String name);
  private static synchronized native int _frameDrop(String name);
  private static synchronized native void _frameDropAll();
  private static synchronized native String _frameGetAt(int index);
  private static synchronized native int _frameGetCount();
  private static synchronized native int _frameRename(String orignalName, 
      String destinationName);
  private static synchronized native String _getCWF();
  private static synchronized native int _lookupFrame(byte[] utf8Bytes);
  
  /**
   * Charset.encode may return a buffer whose backing array is longer than the encoded text, so
   * only the bytes up to limit are copied; a name "ab" yields a two-byte array.
   */
  private static byte[] encodeByteString(String value) {
    ByteBuffer b = StandardCharsets.UTF_8.encode(value);
    return java.util.Arrays.copyOf(b.array(), b.limit());
  }

  /**
   * These three fields describe one frame and must change together: some natives take the String
   * name and others the UTF-8 bytes, so rename and drop update both forms and the id at once.
   */
  String name;
  byte[] nameAsUTF8;
  int id;

  /**
   * The lookup result is the only check: any id of zero or below counts as not found and raises
   * FrameException with code 110, and the Frame allocated before the lookup is discarded.
   */
  public static synchronized Frame connect(String frameName)
      throws FrameException {
    int id = -1;
    Frame f = new Frame();
    id = _lookupFrame(encodeByteString(frameName));
    if (id <= 0) {
      throw new FrameException("Frame not found", 110);
    }
    f.name = frameName;
    f.nameAsUTF8 = encodeByteString(frameName);
    f.id = id;
    return f;
  }

  /**
   * Unlike connect, the id looked up after a successful create is stored without checking its
   * sign; a nonzero return code from the create call aborts before any field is set.
   */
  public static synchronized Frame create(String frameName)
      throws FrameException {
    Frame f = new Frame();
    int rc = _frameCreate(frameName);
    if (rc != 0) {
      throw new FrameException("Unable to create frame", rc);
    }
    f.name = frameName;
    f.nameAsUTF8 = encodeByteString(frameName);
    f.id = _lookupFrame(f.nameAsUTF8);
    return f;
  }
    
  public static synchronized String getCWF() {
    return _getCWF();
  }
  
  public static synchronized String getFrameAt(int index) {
    return _frameGetAt(index);
  }
  
  public static synchronized int getFrameCount() {
    return _frameGetCount();
  }
  
  /**
   * Returns null rather than an empty array when the count is zero or negative. Holding the class
   * lock for the whole loop keeps other static synchronized frame calls from running between
   * reading the count and fetching each name by index 0 to count minus one.
   */
  public static synchronized String[] getFrames() {
    int count = _frameGetCount();
    if (count <= 0) {
      return null;
    }
    String[] result = new String[count];
    for (int i = 0; i < count; i++) {
      result[i] = getFrameAt(i);
    }
    return result;
  }

  static synchronized native long _getBytesSize(String name, int id, int var, long obs);

  static synchronized native boolean _isStrLBinary(String name, int id, int var, long obs) throws IOException;

  private static synchronized native int _addVarByte(String name, int id,
      String varname);

  private static synchronized native int _addVarDouble(String name, int id,
      String varname);

  private static synchronized native int _addVarFloat(String name, int id,
      String varname);

  private static synchronized native int _addVarInt(String name, int id,
      String varname);

  private static synchronized native int _addVarLong(String name, int id,
      String varname);

  private static synchronized native int _addVarStr(String name, int id,
      String varname, int length);

  private static synchronized native int _addVarStrL(String name, int id,
      String varname);

  private static synchronized native int _allocateBytes(String name, int id, 
      int var, long obs, long l, boolean binary);
  
  private static synchronized native int _dropVar(String name, int id,
      int var);

  private static synchronized native String _getStr(byte[] name, int id, 
      int var, long obs);

  private static synchronized native int _getVarIndex(String name, int id,
      String token);

  private static synchronized native int _renameVar(String name, int id,
      int var, String newName);

  private static synchronized native int _setObsTotal(String name, int id,
      long obs);

  private static synchronized native int _setVarFormat(String name, int id,
      int var, String format);

  private static synchronized native void _updateModified(String name, int id);

  private static synchronized native int _getBytes(byte[] name, int id,
      int var, long obs, byte[] byteArray, int off, int len, long pos);
  
  private static synchronized native String _getFormattedValue(byte[] name, int id,
      int var, long obs, boolean bValueLabel);

  /**
   * Natives declared without synchronized take no class lock; wrappers such as getNum and getStrf
   * call them without any lock, while setVarLabel still locks the instance.
   */
  private static native double _getNum(byte[] name, int id, int var,
      long obs);

  private static native long _getObsTotal(String name, int id);

  private static native String _getStrf(byte[] name, int id, int var,
      long obs);

  private static native String _getVarFormat(String name, int id, int var);

  private static native String _getVarLabel(String name, int id, int var);

  private static native int _setVarLabel(String name, int id, int var,
      String label);

  private static native String _getVarName(String name, int id, int var);
  
  private static native boolean _isVarTypeStrL(String name, int id, int var);
  
  private static native boolean _isVarTypeStr(String name, int id, int var);
  
  private static native boolean _isVarTypeString(String name, int id, int var);

  private static native int _getType(String name, int id, int var);

  private static native boolean _isAlias(String name, int id, int var);

  private static native int _getStrVarWidth(String name, int id, int var);

  private static synchronized native int _storeBytes(byte[] name, int id, int var, long obs,
      byte[] byteArray, boolean binary);

  private static synchronized native int _storeStrf(byte[] name, int id, int var, long obs,
      String value);

  private static native int _storeStrfFast(byte[] name, int id, int var,
      long obs, String value);

  private static native int _getVarCount(String name, int id);

  private static synchronized native int _storeBytes(byte[] name, int id, int var, long obs,
      byte[] byteArray, int off, int len, long pos);

  private static synchronized native int _storeNum(byte[] name, int id, int var, long obs,
      double value);

  private static native int _storeNumFast(byte[] name, int id, int var,
      long obs, double value);

  private static synchronized native int _storeStr(byte[] name, int id, int var, long obs,
      String value);

  /**
   * Private, so a Frame can only be obtained through connect, create or clone, which fill in the
   * name, bytes and id.
   */
  private Frame() {
    // Nothing to do.
  }

  public synchronized int addVarByte(String token) {
    return _addVarByte(name, id, token);
  }

  public synchronized int addVarDouble(String token) {
    return _addVarDouble(name, id, token);
  }

  public synchronized int addVarFloat(String token) {
    return _addVarFloat(name, id, token);
  }

  public synchronized int addVarInt(String token) {
    return _addVarInt(name, id, token);
  }

  public synchronized int addVarLong(String token) {
    return _addVarLong(name, id, token);
  }

  public synchronized int addVarStr(String token, int length) {
    return _addVarStr(name, id, token, length);
  }

  public synchronized int addVarStrL(String token) {
    return _addVarStrL(name, id, token);
  }

  /**
   * Not synchronized on the instance, so only the class lock taken by the native applies. The
   * two-argument form always allocates as binary.
   */
  public int allocateStrL(StrLConnector sc, long size) throws IOException {
    return _allocateBytes(name, id, sc.var, sc.obs, size, true);
  }

  public int allocateStrL(StrLConnector sc, long size, boolean binary) throws IOException {
    return _allocateBytes(name, id, sc.var, sc.obs, size, binary);
  }

  /**
   * Makes this handle's frame the current working frame by name; the handle's own fields are not
   * changed.
   */
  public synchronized int changeToCWF() {
    return _frameChange(name);
  }

  /**
   * The new handle gets its own name, UTF-8 bytes and an id looked up after a zero return code;
   * this handle still points at the source frame.
   */
  public synchronized Frame clone(String destName) throws FrameException {
    Frame f = new Frame();
    int rc = _frameClone(name, destName);
    if (rc != 0) {
      throw new FrameException("Failed to clone frame", rc);
    }
    f.name = destName;
    f.nameAsUTF8 = encodeByteString(destName);
    f.id = _lookupFrame(f.nameAsUTF8);
    return f;
  }

  /**
   * Only a zero return code clears the handle, setting id to 0 and both name forms to an empty
   * name; on failure the handle still refers to the frame.
   */
  public synchronized int drop() {
    int rc = _frameDrop(name);
    if (rc == 0) {
      id = 0;
      name = "";
      nameAsUTF8 = encodeByteString(name);
    }
    return rc;
  }

  public synchronized int dropVar(int var) {
    return _dropVar(name, id, var);
  }

  public synchronized String getFormattedValue(int var, long obs, boolean bValueLabel) {
    return _getFormattedValue(nameAsUTF8, id, var, obs, bValueLabel); 
  }
  
  public String getName() {
    return name;
  }

  /**
   * Reads go straight to the native with the cached UTF-8 name and id, without locking this
   * handle.
   */
  public double getNum(int var, long obs) {
    return _getNum(nameAsUTF8, id, var, obs);
  }

  public long getObsTotal() {
    return _getObsTotal(name, id);
  }

  public synchronized String getStr(int var, long obs) {
    return _getStr(nameAsUTF8, id, var, obs);
  }

  public String getStrf(int var, long obs) {
    return _getStrf(nameAsUTF8, id, var, obs);
  }

  public int getStrVarWidth(int var) {
    return _getStrVarWidth(name, id, var);
  }

  public int getType(int var) {
    return _getType(name, id, var);
  }

  public int getVarCount() {
    return _getVarCount(name, id);
  }

  public String getVarFormat(int var) {
    return _getVarFormat(name, id, var);
  }

  public synchronized int getVarIndex(String token) {
    return _getVarIndex(name, id, token);
  }

  public String getVarLabel(int var) {
    return _getVarLabel(name, id, var);
  }

  public String getVarName(int var) {
    return _getVarName(name, id, var);
  }

  public boolean isAlias(int var) {
    return _isAlias(name, id, var);
  }
  
  public boolean isVarTypeStr(int var) {
    return _isVarTypeStr(name, id, var);
  }

  public boolean isVarTypeString(int var) {
    return _isVarTypeString(name, id, var);
  }

  public boolean isVarTypeStrL(int var) {
    return _isVarTypeStrL(name, id, var);
  }
  
  /**
   * Reads from the connector's current position and advances it by the count returned: at position
   * 0, a return of 100 leaves position 100. A return of -1 passes through with the position
   * unchanged, and anything below -1 raises IOException.
   */
  public synchronized int readBytes(StrLConnector dsc, byte[] b) throws IOException {
    int sz = _getBytes(nameAsUTF8, id, dsc.var, dsc.obs, b, 0, b.length, dsc.pos);
    if (sz >= 0) {
      dsc.pos += sz;
    } else if (sz < -1) {
      throw new IOException();
    }
    return sz;
  }

  /**
   * Same position rules as the whole-array form, but bytes land in b starting at off, at most len
   * of them.
   */
  public synchronized int readBytes(StrLConnector dsc, byte[] b, int off, int len) throws IOException {
    int sz = _getBytes(nameAsUTF8, id, dsc.var, dsc.obs, b, off, len, dsc.pos);
    if (sz >= 0) {
      dsc.pos += sz;
    } else if (sz < -1) {
      throw new IOException();
    }
    return sz;
  }

  /**
   * On success the id is looked up again from the new UTF-8 name and its sign is not checked; on
   * failure all three fields keep their old values.
   */
  public synchronized int rename(String newName) {
    int rc = _frameRename(name, newName);
    if (rc == 0) {
      name = newName;
      nameAsUTF8 = encodeByteString(name);
      id = _lookupFrame(nameAsUTF8);
    }
    return rc;
  }

  public synchronized int renameVar(int var, String newName) {
    return _renameVar(name, id, var, newName);
  }

  public synchronized int setObsTotal(long obs) {
    return _setObsTotal(name, id, obs);
  }

  public synchronized int setVarFormat(int var, String format) {
    return _setVarFormat(name, id, var, format);
  }

  public synchronized int setVarLabel(int var, String label) {
    return _setVarLabel(name, id, var, label);
  }

  /**
   * Stores a whole byte array into one strL cell by index, independent of any StrLConnector
   * position.
   */
  public synchronized int storeBytes(int var, long obs, byte[] bytes, boolean binary) {
    return _storeBytes(nameAsUTF8, id, var, obs, bytes, binary);
  }

  public synchronized int storeNum(int var, long obs, double value) {
    return _storeNum(nameAsUTF8, id, var, obs, value);
  }

  /**
   * Unlike storeNum, neither this method nor its native is synchronized.
   */
  public int storeNumFast(int var, long obs, double value) {
    return _storeNumFast(nameAsUTF8, id, var, obs, value);
  }

  public synchronized int storeStr(int var, long obs, String value) {
    return _storeStr(nameAsUTF8, id, var, obs, value);
  }

  public synchronized int storeStrf(int var, long obs, String value) {
    return _storeStrf(nameAsUTF8, id, var, obs, value);
  }

  public int storeStrfFast(int var, long obs, String value) {
    return _storeStrfFast(nameAsUTF8, id, var, obs, value);
  }
  
  public synchronized void updateModified() {
    _updateModified(name, id);
  }

  /**
   * The position advances by the full array length only when the native returns 0; any other code
   * leaves it unchanged. Writing 50 bytes at position 100 moves it to 150.
   */
  public synchronized int writeBytes(StrLConnector dsc, byte[] b) {
    int res = _storeBytes(nameAsUTF8, id, dsc.var, dsc.obs, b, 0, b.length, dsc.pos);
    if (res == 0) {
      dsc.pos += b.length;
    }
    return res;
  }

  /**
   * Advances by len, not by b.length, so writing len 20 from a 64-byte array at position 0 leaves
   * position 20.
   */
  public synchronized int writeBytes(StrLConnector dsc, byte[] b, int off, int len) {
    int res = _storeBytes(nameAsUTF8, id, dsc.var, dsc.obs, b, off, len, dsc.pos);
    if (res == 0) {
      dsc.pos += len;
    }
    return res;
  }
}
