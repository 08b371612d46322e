package com.fendanex.csvparser;

import com.fendanex.sfi.Data;
import com.fendanex.sfi.SFIToolkit;

import java.util.StringTokenizer;

/**
 * Class to keep track of global settings
 */
public class PreProcessInfo {

	/**
	 * Fixed at construction from the maximum variable count. Every accessor checks only i < size,
	 * so a negative index reaches the array and throws ArrayIndexOutOfBoundsException instead of
	 * TooManyColumnsException.
	 */
	private int size = 0;
	/**
	 * List of the variable types found in the file as each line is read
	 * 
	 * The elements follow the Stata variable type convention
	 */
	private byte[] originalTypeList;

	/**
	 * List of the "new" variable types for each column. The will correspond
	 * with the first row of the csv file, but types can be forced.
	 */
	private byte[] targetTypeList;

	/**
	 * Starts at -1 for every column until setStTypeSzAt stores a value.
	 */
	private int[] sttypeSzList;
	/**
	 * List of variable type from column header row (the first row)
	 */
	private byte[] firstRowTypes;
	/**
	 * List of variable names from column header row (first row)
	 */
	private String[] firstRowNameList;
	/**
	 * List of variable labels from column header row (first row)
	 */
	private String[] firstRowLabelList;

	/**
	 * number of columns, equal to highest column index containing valid data
	 * regardless if they are missing values
	 */
	public int colCount = 0;

	/**
	 * True if user wants to set variable names to those in first row of data,
	 * false otherwise
	 */
	public boolean useFirstRowVars = false;

	/**
	 * If csv file has header row with column headers
	 */
	public boolean hasFirstRowVars = false;

	/**
	 * Delimiter to use if none supplied
	 */
	public String defaultDelimiter = ",";

	/*
	 * Constructor
	 */
	public PreProcessInfo() {

		// Must run before anything else so every tracking array exists with the same length before
		// any accessor is used.
		initializeTrackingLists();
		// Assume that the csv has a first row of variables;
		// it is possible that the csv file does not have variables in
		// the first row.
		hasFirstRowVars = true;

		colCount = 0;

		// Callers newer than version 14 default to a comma,
		// older ones to a tab
		if ((SFIToolkit.getCallerVersion() > 14.0)) {
			defaultDelimiter = ",";
		} else {
			defaultDelimiter = "\t";
		}

	}

	/*
	 * Sets up the column tracking lists
	 */
	private void initializeTrackingLists() {
		// All six arrays share this one length, so the single i < size check in each accessor
		// covers all of them.
		size = Data.getMaxVars();

		originalTypeList = new byte[size];
		targetTypeList = new byte[size];
		sttypeSzList = new int[size];
		firstRowTypes = new byte[size];
		firstRowNameList = new String[size];
		firstRowLabelList = new String[size];

		// Fills defaults so no column is left unset: type 2, size -1, and empty strings rather
		// than null for names and labels.
		for (int i = 0; i < originalTypeList.length; i++) {
			originalTypeList[i] = 2;
			targetTypeList[i] = 2;
			sttypeSzList[i] = -1;
			firstRowTypes[i] = 2;
			firstRowNameList[i] = "";
			firstRowLabelList[i] = "";
		}
	}

	/**
	 * Takes a space delimited string w/ 1 based column numbers and marks them
	 * so we know to set them as string when creating the variables in Stata
	 * 
	 * @param colList
	 *            List of space delimited column ordinal numbers from csv file
	 */
	public void setupForceStringAt(String colList) {
		// Exact, case-sensitive match. It overwrites every column, including ones already forced
		// to numeric, so whichever force call runs last wins.
		if ("_all".equals(colList)) {
			for (int i = 0; i < targetTypeList.length; i++) {
				targetTypeList[i] = 3;
			}

			return;
		}

		// Splits on spaces only. Runs of spaces give no empty tokens, but a tab stays inside its
		// token and then fails to parse. A null colList is not handled here.
		StringTokenizer t = new StringTokenizer(colList, " ");
		while (t.hasMoreTokens()) {
			String s = t.nextToken();
			try {
				// Converts the 1-based number to a 0-based index, so "3" becomes 2. "0" becomes
				// -1, passes the size check, and fails at the array, which the catch below
				// swallows.
				int index = Integer.parseInt(s) - 1;// re-adjust for 0 based
													// list
				setTargetTypeAt(index, (byte) 3);
			} catch (NumberFormatException nfe) {
				// ignore invalid column numbers
			} catch (TooManyColumnsException e) {
				// ignore columns beyond the limit

			} catch (ArrayIndexOutOfBoundsException e) {
				// ignore negative column numbers
			}

		}
	}

	/**
	 * Takes a space delimited string w/ 1 based column numbers and marks them
	 * as numeric for when creating the variables in Stata
	 * 
	 * @param colList
	 *            List of space delimited column ordinal numbers from csv file
	 */
	public void setupForceNumberAt(String colList) {
		// Same rules as setupForceStringAt: "_all" must match exactly, and it replaces any string
		// forcing already applied.
		if ("_all".equals(colList)) {
			for (int i = 0; i < targetTypeList.length; i++) {
				targetTypeList[i] = 4;
			}
			return;
		}
		StringTokenizer t = new StringTokenizer(colList, " ");
		while (t.hasMoreTokens()) {
			String s = t.nextToken();
			try {
				// "1" gives index 0. "0" or negative numbers reach the array and are dropped by
				// the ArrayIndexOutOfBoundsException catch.
				int index = Integer.parseInt(s) - 1;// re-adjust for 0 based
													// list
				setTargetTypeAt(index, (byte) 4);
			} catch (NumberFormatException nfe) {
				// ignore invalid column numbers
			} catch (TooManyColumnsException e) {
				// ignore columns beyond the limit
			} catch (ArrayIndexOutOfBoundsException e) {
				// ignore negative column numbers
			}

		}
	}

	/**
	 * Returns the original data type detected for column at index i
	 * 
	 * Indexes are 0 based
	 * 
	 * <p>
	 * The elements follow the Stata variable type convention
	 * </p>
	 * 
	 * @param i
	 *            0 based index
	 * @return Stata data type for column
	 * @throws TooManyColumnsException
	 */
	public byte getOriginalTypeAt(int i) throws TooManyColumnsException {
		// Only the upper bound is checked here; callers must not pass a negative index.
		if (i < size) {
			return originalTypeList[i];
		}
		throw new TooManyColumnsException();
	}

	/**
	 * Sets the detected type for the column A 0 based index is required, basis
	 * for list of variable types
	 * 
	 * <p>
	 * The elements follow the Stata variable type convention
	 * </p>
	 * 
	 * @param i
	 *            column index, 0 based
	 * @param type
	 *            the column type
	 * @throws TooManyColumnsException
	 */
	public void setOriginalTypeAt(int i, byte type)
			throws TooManyColumnsException {
		if (i < size) {
			originalTypeList[i] = type;
			return;
		}
		throw new TooManyColumnsException();
	}

	/**
	 * Returns the target data type detected for column at index i
	 * 
	 * Indexes are 0 based
	 * 
	 * <p>
	 * The elements follow the Stata variable type convention
	 * </p>
	 * 
	 * @param i
	 *            0 based index
	 * @return Stata data type for column
	 * @throws TooManyColumnsException
	 */
	public byte getTargetTypeAt(int i) throws TooManyColumnsException {
		if (i < size) {
			return targetTypeList[i];
		}
		throw new TooManyColumnsException();
	}

	/**
	 * Sets the detected type for the column A 0 based index is required, basis
	 * for list of variable types
	 * 
	 * <p>
	 * The elements follow the Stata variable type convention
	 * </p>
	 * 
	 * @param i
	 *            column index, 0 based
	 * @param type
	 *            the column type
	 * @throws TooManyColumnsException
	 */
	public void setTargetTypeAt(int i, byte type)
			throws TooManyColumnsException {
		if (i < size) {
			targetTypeList[i] = type;
			return;
		}
		throw new TooManyColumnsException();
	}

	/**
	 * Returns the Stata variable type size for column at index i
	 * 
	 * Indexes are 0 based
	 * 
	 * @param i
	 *            0 based index
	 * @return size of Stata data type for column
	 * @throws TooManyColumnsException
	 */
	public int getStTypeSzAt(int i) throws TooManyColumnsException {
		if (i < size) {
			return sttypeSzList[i];
		}
		throw new TooManyColumnsException();
	}

	/**
	 * Sets the Stata variable type size for column at index i
	 * 
	 * Indexes are 0 based
	 * 
	 * @param i
	 *            column index, 0 based
	 * @param type
	 *            the column type
	 * @throws TooManyColumnsException
	 */
	public void setStTypeSzAt(int i, int type) throws TooManyColumnsException {
		if (i < size) {
			sttypeSzList[i] = type;
			return;
		}
		throw new TooManyColumnsException();
	}

	/**
	 * Returns the data type detected for column at index i
	 * 
	 * Indexes are 0 based
	 * 
	 * <p>
	 * The elements follow the Stata variable type convention
	 * </p>
	 * 
	 * @param i
	 *            0 based index
	 * @return Stata data type for column
	 * @throws TooManyColumnsException
	 */
	public byte getFirstRowTypeAt(int i) throws TooManyColumnsException {
		if (i < size)
			return firstRowTypes[i];
		else
			throw new TooManyColumnsException();
	}

	/**
	 * Sets the detected type for the column A 0 based index is required, basis
	 * for list of variable types
	 * 
	 * <p>
	 * The elements follow the Stata variable type convention
	 * </p>
	 * 
	 * @param i
	 *            column index, 0 based
	 * @param type
	 *            the column type
	 * @throws TooManyColumnsException
	 */
	public void setFirstRowTypeAt(int i, byte type)
			throws TooManyColumnsException {
		if (i < size)
			firstRowTypes[i] = type;
		else
			throw new TooManyColumnsException();
	}

	/**
	 * Returns the field in the header row that is at index i
	 * 
	 * 
	 * @param i
	 *            index of column in data
	 * @return field in header row that is at column i
	 * @throws TooManyColumnsException
	 */
	public String getFirstRowNameAt(int i) throws TooManyColumnsException {
		if (i < size)
			return firstRowNameList[i];
		else
			throw new TooManyColumnsException();
	}

	/**
	 * Sets the name parsed from the first (header) row of data.
	 * 
	 * @param i
	 *            column index, 0 based
	 * @param name
	 *            value extracted from csv
	 * @throws TooManyColumnsException
	 */
	public void setFirstRowNameAt(int i, String name)
			throws TooManyColumnsException {
		if (i < size)
			firstRowNameList[i] = name;
		else
			throw new TooManyColumnsException();
	}

	/**
	 * Returns the label in the header row that is at index i
	 * 
	 * 
	 * @param i
	 *            index of column in data
	 * @return label in header row that is at column i
	 * @throws TooManyColumnsException
	 */
	public String getFirstRowLabelAt(int i) throws TooManyColumnsException {
		if (i < size)
			return firstRowLabelList[i];
		else
			throw new TooManyColumnsException();
	}

	/**
	 * Sets the label parsed from the first (header) row of data.
	 * 
	 * @param i
	 *            column index, 0 based
	 * @param label
	 *            value extracted from csv
	 * @throws TooManyColumnsException
	 */
	public void setFirstRowLabelAt(int i, String label)
			throws TooManyColumnsException {
		if (i < size)
			firstRowLabelList[i] = label;
		else
			throw new TooManyColumnsException();
	}

	/**
	 * returns attribute colCount
	 * 
	 * @return number of columns read
	 */
	public int getColCount() {
		// colCount is also a public field, so this returns whatever a caller last assigned. The
		// constructor leaves it at 0.
		return colCount;
	}

	/**
	 * returns the size of the columns List used to track various column types
	 * 
	 * @return size of the tracking lists
	 */
	public int getArraySize() {
		// Does not change after construction, even if the maximum variable count changes later.
		return size;
	}
}
