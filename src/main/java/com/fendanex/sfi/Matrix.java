package com.fendanex.sfi;

public final class Matrix {

  private Matrix() {
    // Nothing to do.
  }

  /** the matrix's values, row after row */
  public static native double[] getMatrix(String name);

  /** the number of rows; 0 or less when there is no such matrix */
  public static native int getMatrixRow(String name);

  /**
   * Column count; element (r, c) of getMatrix sits at r * cols + c, e.g. (1, 2) with 3 columns is
   * index 5.
   */
  public static native int getMatrixCol(String name);

  public static native String[] getMatrixRowNames(String name);

  public static native String[] getMatrixColNames(String name);
}
