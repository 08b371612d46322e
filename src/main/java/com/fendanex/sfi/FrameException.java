/*
 * Checked exception that carries the host's numeric error code beside its message.
 */
package com.fendanex.sfi;

public class FrameException extends Exception {
  private static final long serialVersionUID = 1L;
  private final int errorCode;

  public FrameException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
