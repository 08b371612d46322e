package com.fendanex;

/**
 * Checked exception used to unwind on a break; StImportDelimited turns it into return code 1.
 */
public class BreakException extends Exception {
  private static final long serialVersionUID = 1L;
  private static final String defaultMsg = "";

  /**
   * Create a new <code>BreakException</code> with a default message string
   */
  public BreakException() {
    super(defaultMsg);
  }

  /**
   * Create a new <code>BreakException</code> with the specified message string
   * 
   * @param msg
   *          an arbitrary string describing this exception.
   */
  public BreakException(String msg) {
    super(msg);
  }
}
