package com.fendanex.csvparser;

/**
 * Exception thrown when a column index exceeds the number of columns allowed
 * by the current Stata settings (the maximum number of variables).
 */
public class TooManyColumnsException extends Exception {

	/**
	 * Used by the no-argument constructor, which is what every PreProcessInfo accessor throws.
	 */
	private static final String defaultMsg = "There are more columns than allowed by this Stata. See help maxvar for more information.";

	public TooManyColumnsException() {
		super(defaultMsg);
	}

	public TooManyColumnsException(String msg) {
		super(msg);
	}
}
