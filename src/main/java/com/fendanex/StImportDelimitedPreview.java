/*
 * Builds a preview of a delimited text file in a named dataframe. fillPreview turns sixteen
 * positional string arguments into CSVReader settings and runs a preprocessing pass capped at
 * MAXROWSTOPREVIEW rows. processData then creates a "__row__" column plus one string column per
 * detected variable and stores up to 50 rows. Caught failures are not rethrown: fillPreview
 * returns -1 and keeps a message in the static errmsg, which setErrorMsg later copies into a
 * global macro, so setErrorMsg must be called after fillPreview.
 */
package com.fendanex;

import com.fendanex.csvparser.CSVParser;
import com.fendanex.csvparser.CSVReader;
import com.fendanex.csvparser.Tokenizer;
import com.fendanex.csvparser.TooManyColumnsException;
import com.fendanex.sfi.Data;
import com.fendanex.sfi.DataFrame;
import com.fendanex.sfi.Macro;
import com.fendanex.sfi.SFIToolkit;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StImportDelimitedPreview {
	private static final int MAXROWSTOPREVIEW = 50;
	/**
	 * Shared static state: fillPreview sets it and processData writes into it, so each fillPreview
	 * call redirects output to its args[0] frame.
	 */
	static String dataframe_data;
	static String errmsg = "";

	/**
	 * args[9] to args[12] are the bounds r1, r2, c1 and c2. Returns 0 on success or an empty file
	 * name, 1 when a BreakException ends processing, and -1 on any other caught exception.
	 */
	public static int fillPreview(String args[]) {
		int rc = 0;
		CSVReader reader = null;

		dataframe_data = args[0];
		String fname = args[1];
		String delimiter = args[2];
		boolean sequential = Boolean.parseBoolean(args[3]);
		boolean multichar = Boolean.parseBoolean(args[4]);
		String firstrow = args[5];
		String variablecase = args[6];
		String quotebind = args[7];
		String quotestrip = args[8];
		int r1 = Integer.parseInt(args[9]);
		int r2 = Integer.parseInt(args[10]);
		int c1 = Integer.parseInt(args[11]);
		int c2 = Integer.parseInt(args[12]);
		String forceColStringList = args[13];
		String forceColNumberList = args[14];
		String charset = args[15];

		errmsg = "";
		if (fname.isEmpty())
			return (0);// not an error condition.
		try {
			reader = new CSVReader(fname, charset);
			reader.setSkipEmptyLines(true);
			reader.setTreatSequentialDelimitersAsOne(sequential);
			reader.setMultiCharDelimiter(multichar);
			reader.setForceStringVars(forceColStringList);
			reader.setForceNumberVars(forceColNumberList);
			reader.setDelimiters(delimiter);
			// Stays -1 for the keyword settings; a numeric firstrow makes it the variable-name row
			// and a lower bound of the vertical range.
			int firstRowValue = -1;
			// first row types: 1 = auto, 2 = always, 3 = never
			if (firstrow.equalsIgnoreCase("auto")) {
				reader.setFirstRowType(1);
				reader.setVarRow(-1);
				firstRowValue = -1;
			} else if (firstrow.equalsIgnoreCase("always")) {
				reader.setFirstRowType(2);
				reader.setVarRow(-1);
				firstRowValue = -1;
			} else if (firstrow.equalsIgnoreCase("never")) {
				reader.setFirstRowType(3);
				reader.setVarRow(-1);
				firstRowValue = -1;
			} else {
				// Look for numeric value
				int nval = Integer.parseInt(firstrow);
				reader.setFirstRowType(2); //force first row
				firstRowValue = nval;
				reader.setVarRow(firstRowValue);
			}
			// Unrecognized bind, strip and case settings fall back to the same codes as "none",
			// "auto" and "lower".
			if (quotebind.equalsIgnoreCase("loose"))
				reader.setBindType(2);
			else if (quotebind.equalsIgnoreCase("strict"))
				reader.setBindType(1);
			else if (quotebind.equalsIgnoreCase("none"))
				reader.setBindType(0);
			else
				reader.setBindType(0);

			if (quotestrip.equalsIgnoreCase("auto"))
				reader.setStripQuoteType(0);
			else if (quotestrip.equalsIgnoreCase("always"))
				reader.setStripQuoteType(2);
			else if (quotestrip.equalsIgnoreCase("never"))
				reader.setStripQuoteType(1);
			else
				reader.setStripQuoteType(0);

			if (variablecase.equalsIgnoreCase("preserve"))
				reader.setCaseType(1);
			else if (variablecase.equalsIgnoreCase("upper"))
				reader.setCaseType(3);
			else if (variablecase.equalsIgnoreCase("lower"))
				reader.setCaseType(2);
			else
				reader.setCaseType(2);

			reader.setHRange(c1, c2);
			// Example: firstrow "3" with r1 = -1 starts the range at 3; firstrow "auto" with r1 =
			// 5 starts it at 5.
			reader.setVRange(Math.max(firstRowValue, r1), r2);
			reader.setMaxToPreProcess(MAXROWSTOPREVIEW);

			// kick off processing

			reader.preProcessFile();
			reader.reset();
			processData(reader, firstRowValue, r1, r2);
		} catch (FileNotFoundException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
			errmsg = StImportDelimitedUI.getFileMsg(fname);
			rc = -1;
		} catch (IOException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
			errmsg = StImportDelimitedUI.getIOMsg(fname);
			rc = -1;
		} catch (TooManyColumnsException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
			errmsg = StImportDelimitedUI.getTooManyColsMsg();
			rc = -1;
		} catch (BreakException e) {
			rc = 1;
		} catch (Exception e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
			errmsg = StImportDelimitedUI.getErrGeneralMsg();
			rc = -1;
		}

		finally {

			if (reader != null)
				reader.close();
		}

		return (rc);
	}

	/**
	 * Returns 198 unless exactly one argument, the macro name, is given.
	 */
	public static int setErrorMsg(String args[]) {
		if (args.length != 1) {
			return (198);
		}

		Macro.setGlobal(args[0], errmsg);

		return 0;
	}

	private static void processData(CSVReader reader, int vFirstRowOverride, int r1, int r2) throws IOException,
			TooManyColumnsException, BreakException {
		String names[][] = reader.getVariableNames();
		String colNames[] = names[0];
		int cols = Math.max(0, colNames.length);
		int rows = MAXROWSTOPREVIEW;
		long rowCnt = 0;

		//If the # columns is above 5000, make the preview shorter
		if (cols > 5000)
			rows = 25;
		if (cols > 10000)
			rows = 10;

		// Variable 1 holds each row's source line number, which is why token columns start at
		// index 2.
		DataFrame.addVarLong(dataframe_data, "__row__");
		
		byte colType = 2;
		
		// the variable format records the target type of each column
		for (int i = 0; i < cols; i++) {
			// If the detected name is refused, the indexed name is tried. The new variable's
			// position is taken as the variable count. Target types 1 to 4 each map to one format,
			// and other types leave the format unset.
			if (DataFrame.addVarStrL(dataframe_data, colNames[i]) == 0
					|| DataFrame.addVarStrL(dataframe_data, reader.makeIndexedName(i)) == 0) {
				int varIndex = DataFrame.getVarCount(dataframe_data);
				colType = reader.getPreProcessInfo().getTargetTypeAt(i);
				if (colType == 1) {
					DataFrame.setVarFormat(dataframe_data, varIndex, "%1s");
				} else if (colType == 3) {
					DataFrame.setVarFormat(dataframe_data, varIndex, "%2s");
				} else if (colType == 2) {
					DataFrame.setVarFormat(dataframe_data, varIndex, "%-1s");
				} else if (colType == 4) {
					DataFrame.setVarFormat(dataframe_data, varIndex, "%-2s");
				}
			}
		}
		
		StringBuffer lineBuffer = new StringBuffer();
		Tokenizer tokenizer = reader.getTokenizer();

		CSVParser parser = reader.getParser();
		// The range starts at the name row so that row can be read and discarded, then moves past
		// it.
		parser.reset();
		parser.setVRange(vFirstRowOverride, r2);

		if (reader.getPreProcessInfo().useFirstRowVars) {
			reader.readLine(lineBuffer); //consume off a value
			lineBuffer.setLength(0);
		}

		// Example: a name row of 3 with r1 = -1 gives 4; the keyword value -1 with r1 = 5 gives 5.
		int newR1 = Math.max(vFirstRowOverride + 1, r1);
		parser.setVRange(newR1, r2);
		long idx = 1;
		while (reader.readLine(lineBuffer)) {
			int colNum = 0;
			rowCnt++;
			DataFrame.setObsTotal(dataframe_data, rowCnt);
			String line = lineBuffer.toString();

			SFIToolkit.pollstd();
			DataFrame.storeNum(dataframe_data, 1, rowCnt, reader.getParser().getCurrentLineNumber());

			tokenizer.setString(line);
			while (tokenizer.hasMoreTokens()) {
				String tok = tokenizer.nextToken();
				// A 150-character token is stored as its first 99 characters plus "...", 102 in
				// all.
				if (tok.length() > 100) {

					tok = tok.substring(0, 99);
					tok += "...";
				}

				// Store string
				int var = colNum + 2;
				DataFrame.storeStr(dataframe_data, var, idx, tok);

				colNum++;
			}

			lineBuffer.setLength(0);
			idx++;

			if (rowCnt >= rows)
				break;
		}
	}

	/**
	 * Allocates the frame named by args[0], fills it with fillPreview using the same arguments,
	 * and prints names and then every observation tab-separated, with "." for missing numbers. It
	 * then frees the frame. If allocation fails it returns that code unfilled.
	 */
	public static int tester(String[] args) {
		int rc = 0;
		String dFrame = args[0];

		if ((rc = DataFrame.allocate(args[0])) != 0)
			return (rc);

		rc = fillPreview(args);

		String row = "";
		for (int var = 1; var <= DataFrame.getVarCount(dFrame); var++) {
			String name = DataFrame.getVarName(dFrame, var);
			row += name;
			row += "\t";

		}
		SFIToolkit.displayln(row);

		long obs = DataFrame.getObsTotal(dFrame);
		for (long j = 1; j <= obs; j++) {
			row = "";
			for (int var = 1; var <= DataFrame.getVarCount(dFrame); var++) {
				if (DataFrame.isVarTypeString(dFrame, var)) {
					row += DataFrame.getStr(dFrame, var, j);
					row += "\t";
				} else {
					double dVal = DataFrame.getNum(dFrame, var, j);
					if (Data.isValueMissing(dVal)) {
						row += ".";
					} else
						row += dVal;
					row += "\t";
				}
			}
			SFIToolkit.displayln(row);
		}

		DataFrame.free(args[0]);

		return (rc);
	}

}
