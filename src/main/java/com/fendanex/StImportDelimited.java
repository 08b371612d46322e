/*
 * Imports a delimited text file into the dataset, taking every option from local macros. main
 * turns the j_* macros into fields, maps option words to integer codes and maps charset shorthands
 * to Java charset names. doImport then configures a CSVReader, runs a preprocessing pass over a
 * sample of at most 5000 to infer column types and storage sizes, creates one variable per column
 * and streams the rows into storage. If a value does not fit the inferred types, processFile
 * returns -1. doImport then drops all variables, preprocesses the whole file, recreates the
 * variables and reads again in fallback mode. Failures map to return codes 198, 601, 691, 900, and
 * 1 for a break.
 */
package com.fendanex;

import com.fendanex.csvparser.CSVParser;
import com.fendanex.csvparser.CSVReader;
import com.fendanex.csvparser.PreProcessInfo;
import com.fendanex.csvparser.Tokenizer;
import com.fendanex.csvparser.TooManyColumnsException;
import com.fendanex.sfi.Data;
import com.fendanex.sfi.Macro;
import com.fendanex.sfi.SFIToolkit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class StImportDelimited {

  private String filename;
  private String optDelim;
  private int optBindType;
  private int optStripQuoteType;
  private boolean optSequentialDelm;
  private boolean optMultiCharDelm;

  /**
   * vRowOverride, the ranges and the hRange bounds hold -1 whenever their macro is empty or not an
   * integer.
   */
  private int vRowOverride;
  private long vRange1;
  private long vRange2;
  private int hRange1;
  private int hRange2;
  private int optCaseType;
  private boolean optAsString;
  private int optFirstRowType;

  private String optStrVars;
  private String optNumVars;

  private String optCharset;

  /**
   * The reader is created in doImport, used by createVariables and processFile, and closed in
   * doImport's finally.
   */
  CSVReader reader = null;

  private static final String LATIN_charset = "ISO-8859-1";
  private static final String MAC_charset = "MacRoman";

  public static int main(String[] args) {
    StImportDelimited impt = new StImportDelimited();
    impt.filename = Macro.getLocalSafe("j_filename");

    impt.vRange1 = getLongOpt("j_vRange1", -1L);
    impt.vRange2 = getLongOpt("j_vRange2", -1L);
    impt.hRange1 = getIntOpt("j_hRange1", -1);
    impt.hRange2 = getIntOpt("j_hRange2", -1);
    impt.optCaseType = prsCaseType(Macro.getLocalSafe("j_caseType"));
    impt.optDelim = Macro.getLocalSafe("j_delimiter");
    impt.optAsString = getSwitchOpt("j_asstring");
    impt.optFirstRowType = prsFirstRowType(Macro.getLocalSafe("j_firstrow"));
    impt.optBindType = prsBindType(Macro.getLocalSafe("j_bindquotes"));
    impt.optStripQuoteType = prsStripQuoteType(Macro.getLocalSafe("j_stripquotes"));
    impt.optSequentialDelm = getSwitchOpt("j_sequential");
    impt.optMultiCharDelm = getSwitchOpt("j_multichardelim");
    
    impt.vRowOverride = getIntOpt("j_varnamerow", -1);
    impt.optStrVars = Macro.getLocalSafe("j_strvars");
    impt.optNumVars = Macro.getLocalSafe("j_numvars");

    impt.optCharset = Macro.getLocalSafe("j_charset");

    // An empty value and "latin1" both map to ISO-8859-1 and "mac" maps to MacRoman; any other
    // value reaches CSVReader unchanged.
    if (impt.optCharset.equals("")) {
      impt.optCharset = LATIN_charset;
    } else if (impt.optCharset.equals("latin1")) {
      impt.optCharset = LATIN_charset;
    } else if (impt.optCharset.equals("mac")) {
      impt.optCharset = MAC_charset;
    }

    return impt.doImport();

  }

  private int doImport() {

    int rc = 0;
    try {

      reader = new CSVReader(filename, optCharset);
      reader.setSkipEmptyLines(true);
      reader.setCaseType(optCaseType);
      reader.setDelimiters(optDelim);
      reader.setFirstRowType(optFirstRowType);
      reader.setBindType(optBindType);
      reader.setStripQuoteType(optStripQuoteType);
      reader.setHRange(hRange1, hRange2);
      reader.setTreatSequentialDelimitersAsOne(optSequentialDelm);
      reader.setMultiCharDelimiter(optMultiCharDelm);
      reader.setVRange(vRange1, vRange2);
      reader.setVarRow(vRowOverride);

      // This call comes after setFirstRowType(optFirstRowType) so that it wins; code 2 is what
      // prsFirstRowType gives for "yes".
      if (vRowOverride >= 0) {
        // override sets first row type to literal.
        reader.setFirstRowType(2);
      }
      
      reader.setForceStringVars(optStrVars);
      reader.setForceNumberVars(optNumVars);
      // The first pass infers types only from this bounded sample, so a later row can disagree
      // with them; the fallback below removes the limit.
      reader.setMaxToPreProcess(5000L);

      rc = reader.preProcessFile();

      if (rc == 0) {
        // prestep was OK.....

        // reset reader for second go....
        reader.reset();

        createVariables();
        rc = processFile(true);

        if (rc == -1) {

          // Fallback to preparse the whole file, create all variable explicitly and re-read, saving to
          // numbers if they look like numbers.
          // If they don't look like numbers - then just save a string.

          // drop the vars...
          while (Data.getVarCount() > 0)
            Data.dropVar(Data.getVarCount());

          // reset reader for second go....
          reader.reset();
          // The loop above drops the last variable until none remain; this pass then preprocesses
          // the whole file so that the types reflect every row.
          reader.setMaxToPreProcess(Long.MAX_VALUE);
          rc = reader.preProcessFile();//fallback go here...
          reader.reset();

          createVariables();
          // With firstAttempt false, an unparseable token in a numeric column is stored as missing
          // instead of ending the read with -1.
          rc = processFile(false);// Signals a fallback !
        }

      }

      if (rc == 0) {
        // The note appears only after a successful import. A count of 1 uses the singular wording,
        // and %,d groups digits, for example 12,345.
        long cnt = reader.getParser().getNullCount();
        if (cnt > 0) {
          String zeromsg = "binary zeros were ignored in the source file.";
          if (cnt == 1) {
            zeromsg = "binary zero was ignored in the source file.";
          }
          SFIToolkit.displayln(String.format(
              "{p 0 7 2} Note:  %,d %s   The first instance occurred on line %,d.  Binary zeros are not valid in text data.  Inspect your data carefully.{p_end}",
              cnt, zeromsg, reader.getParser().getNullFirstLine()));
        }
      }

    } catch (UnsupportedEncodingException e) {
      // The short message is printed only when errorDebug returns false.
      if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
        SFIToolkit.error("encoding not supported\n");
      }
      rc = 198;
    } catch (FileNotFoundException e) {
      if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
        SFIToolkit.error("file " + filename + " not found\n");
      }
      rc = 601;
    } catch (IOException e) {
      if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
        SFIToolkit.error(e.getMessage() + "\n");
      }
      rc = 691;
    } catch (TooManyColumnsException e) {
      if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
        SFIToolkit.error(e.getMessage() + "\n");
      }
      rc = 900;
    } catch (BreakException e) {
      // A break yields 1, the same code processFile returns when it catches a break.
      rc = 1;
    } finally {
      // Closing happens on every outcome once the reader was constructed.
      if (reader != null)
        reader.close();
    }

    return rc;
  }

  /**
   * names[0] holds the variable names and names[1] the header texts. A column becomes numeric when
   * its target type is 2 or 4 and asstring is off. Storage sizes 1 to 5 select byte, int, long,
   * float and double, and any other size falls back to byte. If adding a variable fails while
   * getVarIndex(name) is nonzero, it is retried once under reader.makeIndexedName(i).
   */
  private int createVariables() throws TooManyColumnsException {
    int rc = 0;

    String[][] names = reader.getVariableNames();
    PreProcessInfo p = reader.getPreProcessInfo();
    for (int i = 0; i < names[0].length; i++) {

      String name = names[0][i];
      int type = p.getTargetTypeAt(i);

      if ((type == 2 || type == 4) && optAsString == false && type != 3) {
        switch (p.getStTypeSzAt(i)) {
        case 1:
          rc = Data.addVarByte(name);
          if (rc != 0 && Data.getVarIndex(name) != 0) {
            name = reader.makeIndexedName(i);
            rc = Data.addVarByte(name);
          }
          break;
        case 2:
          rc = Data.addVarInt(name);
          if (rc != 0 && Data.getVarIndex(name) != 0) {
            name = reader.makeIndexedName(i);
            rc = Data.addVarInt(name);
          }
          break;
        case 3:
          rc = Data.addVarLong(name);
          if (rc != 0 && Data.getVarIndex(name) != 0) {
            name = reader.makeIndexedName(i);
            rc = Data.addVarLong(name);
          }
          break;
        case 4:
          rc = Data.addVarFloat(name);
          if (rc != 0 && Data.getVarIndex(name) != 0) {
            name = reader.makeIndexedName(i);
            rc = Data.addVarFloat(name);
          }
          break;
        case 5:
          rc = Data.addVarDouble(name);
          if (rc != 0 && Data.getVarIndex(name) != 0) {
            name = reader.makeIndexedName(i);
            rc = Data.addVarDouble(name);
          }
          break;
        default:
          // unknown storage size: fall back to byte
          rc = Data.addVarByte(name);
          if (rc != 0 && Data.getVarIndex(name) != 0) {
            name = reader.makeIndexedName(i);
            rc = Data.addVarByte(name);
          }
          break;
        }
      } else { // string variables
        // A string size of 0 or less still creates a one-character string variable.
        int len = Math.max(1, p.getStTypeSzAt(i));
        rc = Data.addVarStr(name, len);
        if (rc != 0 && Data.getVarIndex(name) != 0) {
          name = reader.makeIndexedName(i);
          rc = Data.addVarStr(name, len);
        }
      }

      // Set varlabel if needed.
      if (!names[1][i].equals(name) && reader.getPreProcessInfo().useFirstRowVars) {
        // getVarCount() is the index of the variable just added, so the label attaches to this
        // column's variable.
        int index = Data.getVarCount();
        Data.setVarLabel(index, names[1][i]);
      }

      // The message is printed for each failing column and the loop goes on, so the returned rc
      // reflects only the last column.
      if (rc != 0) {
        SFIToolkit.error("Error creating variables\n");
      }
    }
    return rc;

  }

  private int processFile(boolean firstAttempt) throws IOException, TooManyColumnsException {
    StringBuffer b = new StringBuffer();
    Tokenizer t = reader.getTokenizer();

    CSVParser parser = reader.getParser();

    // With zero columns found, nothing is read and the import counts as successful.
    if (reader.getPreProcessInfo().getColCount() <= 0)
      return 0; // NOTHING TO READ.

    long idx = 0;
    int rc = 0;

    parser.reset();
    parser.setVRange(vRowOverride, -1L); // save (decrement) time by knowing where  to start..

    try {

      if (reader.getPreProcessInfo().useFirstRowVars) {
        reader.readLine(b);// read the variables row.
        b.setLength(0); // ZAP IT !!
      }

      // For example, an override of 0 with vRange1 of -1 gives max(1, -1) = 1, so data starts
      // after the names row.
      parser.setVRange(Math.max(vRowOverride + 1, vRange1), vRange2); // correct for whatever was cut in preprocessing
                                                                      // and cope with the var names row.

      while (reader.readLine(b)) {

        int colNum = 0;
        String s = b.toString();

        // Each line checks for a break, and any nonzero code is returned at once.
        if ((rc = SFIToolkit.pollstd()) != 0)
          return rc;

        idx += 1;
        // idx counts observations from 1, and the dataset grows by one observation per line read.
        Data.setObsTotal(idx);
        t.setString(s);

        while (t.hasMoreTokens()) {

          boolean isNumber = false;
          int type = reader.getPreProcessInfo().getTargetTypeAt(colNum);

          // This is the same numeric test createVariables used, so each column's storage matches
          // the variable created for it.
          isNumber = !optAsString && type != 3 && (type == 2 || type == 4);

          // colNum is incremented before use, so storage gets 1-based column numbers that line up
          // with variable indices.
          colNum++;

          String tok = t.nextToken();
          // Very wide rows also poll every 5000 columns; the returned code is ignored here.
          if (colNum % 5000 == 0)
            SFIToolkit.pollnow();
          if (isNumber) {

            try {
              double value;
              // An empty token in a numeric column becomes the missing value.
              if (tok.isEmpty()) {
                value = Data.getMissingValue();
              } else {
                value = Double.parseDouble(tok);
              }
              rc = Data.storeNum(colNum, idx, value);
            } catch (NumberFormatException e) {

              // getRealOfString is a second chance for tokens that Double.parseDouble rejects; a
              // null result means the token is not a number.
              Double d = Data.getRealOfString(tok);
              if (d == null) {
                // not a number: store missing, or fall back on the first attempt

                if (type == 4 || !firstAttempt) {
                  rc = Data.storeNum(colNum, idx, Data.getMissingValue());
                } else {
                  return -1; // signals a fallback - try with strings...

                }
              } else {
                rc = Data.storeNum(colNum, idx, d);
              }
            }
          } else {

            rc = Data.storeStr(colNum, idx, tok);
          }

          // A positive rc with more tokens than variables triggers the fallback; any other storage
          // failure reports an error and returns its code.
          if (rc > 0) {

            if (colNum > Data.getVarCount()) {
              return -1; // Signals a fall back (try with strings!)
            } else {
              SFIToolkit.error("an error occurred while writing data\n");
              return rc;
            }
          }
        }
        // The buffer is cleared so that readLine starts the next line empty.
        b.setLength(0);
      }
      return 0;

    } catch (BreakException e) {
      return 1;
    }
  }

  /**
   * Unrecognised values default to 2, the same code as "lower".
   */
  private static int prsCaseType(String type) {
    if (type.equalsIgnoreCase("preserve")) {
      return 1;
    } else if (type.equalsIgnoreCase("lower")) {
      return 2;
    } else if (type.equalsIgnoreCase("upper")) {
      return 3;
    } else {
      return 2;
    }
  }

  /**
   * Anything other than "strict" or "loose" gives 0, which dumpOpts shows as none.
   */
  private static int prsBindType(String type) {
    if (type.equalsIgnoreCase("strict")) {
      return 1;
    } else if (type.equalsIgnoreCase("loose")) {
      return 2;
    } else {
      return 0;
    }
  }

  /**
   * "yes" maps to 2 and "no" to 1; any other value, "default" included, gives 0.
   */
  private static int prsStripQuoteType(String type) {
    if (type.equalsIgnoreCase("default")) {
      return 0;
    } else if (type.equalsIgnoreCase("yes")) {
      return 2;
    } else if (type.equalsIgnoreCase("no")) {
      return 1;
    }
    return 0;
  }

  /**
   * Unrecognised values fall back to 1, the same as "auto".
   */
  private static int prsFirstRowType(String type) {
    if (type.equalsIgnoreCase("auto")) {
      return 1;
    } else if (type.equalsIgnoreCase("yes")) {
      return 2;
    } else if (type.equalsIgnoreCase("no")) {
      return 3;
    }
    return 1;
  }

  /**
   * A switch counts as on whenever its macro holds any non-empty text.
   */
  private static boolean getSwitchOpt(String macroName) {
    return !Macro.getLocalSafe(macroName).isEmpty();
  }

  /**
   * An empty or non-integer macro leaves the default, for example -1 for j_hRange1.
   */
  private static int getIntOpt(String macroName, int defaultValue) {
    String macro = Macro.getLocalSafe(macroName);
    int i = defaultValue;
    try {
      i = Integer.parseInt(macro);
    } catch (NumberFormatException nfe) {
    }
    return i;
  }

  private static long getLongOpt(String macroName, long defaultValue) {
    String macro = Macro.getLocalSafe(macroName);
    long i = defaultValue;
    try {
      i = Long.parseLong(macro);
    } catch (NumberFormatException nfe) {
    }
    return i;
  }

  /**
   * The ranges print only when either bound is nonnegative, while firstrow and stripquotes print
   * as their raw integer codes.
   */
  private void dumpOpts() {
    SFIToolkit.display("filename:     " + filename + "\n");
    if (vRange1 >= 0 || vRange2 >= 0)
      SFIToolkit.display("vrange:       " + vRange1 + "/" + vRange2 + "\n");
    if (hRange1 >= 0 || hRange2 >= 0)
      SFIToolkit.display("hrange:       " + hRange1 + "/" + hRange2 + "\n");
    if (optCaseType == 1)
      SFIToolkit.display("case:         preserve\n");
    else if (optCaseType == 2)
      SFIToolkit.display("case:         lower\n");
    else if (optCaseType == 3)
      SFIToolkit.display("case:         upper\n");
    SFIToolkit.display("delimiter:    " + optDelim + "\n");
    SFIToolkit.display("asstring:     " + optAsString + "\n");
    if (optBindType == 2)
      SFIToolkit.display("bindtype:     loose\n");
    else if (optBindType == 1)
      SFIToolkit.display("bindtype:     strict\n");
    else if (optBindType == 0)
      SFIToolkit.display("bindtype:     none\n");
    SFIToolkit.display("firstrow:     " + optFirstRowType + "\n");
    SFIToolkit.display("stripquotes:  " + optStripQuoteType + "\n");
    SFIToolkit.display("sequential:   " + optSequentialDelm + "\n");
    SFIToolkit.display("\n");
  }
}
