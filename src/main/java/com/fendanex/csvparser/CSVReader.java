package com.fendanex.csvparser;

import com.fendanex.BreakException;
import com.fendanex.sfi.Data;
import com.fendanex.sfi.SFIToolkit;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads a delimited text file line by line through CSVParser. preProcessFile infers each column's
 * type and storage size, and whether the first line holds variable names, and keeps the results in
 * preInfo.
 */
public class CSVReader
{
    public static final int CASE_TYPE_PRESERVE = 1;
    public static final int CASE_TYPE_LOWER = 2;
    public static final int CASE_TYPE_UPPER = 3;
    public static final int CASE_TYPE_DEFAULT = CASE_TYPE_LOWER;

    public static final int FIRSTROW_TYPE_AUTO = 1;
    public static final int FIRSTROW_TYPE_YES = 2;
    public static final int FIRSTROW_TYPE_NO = 3;
    public static final int FIRSTROW_TYPE_DEFAULT = FIRSTROW_TYPE_AUTO;

    public static final byte TYPE_STRING = 1;
    public static final byte TYPE_NUMERIC = 2;
    public static final byte TYPE_FORCESTRING = 3;
    public static final byte TYPE_FORCENUMERIC = 4;

    private int caseType = CASE_TYPE_DEFAULT;
    private int firstRowType = FIRSTROW_TYPE_AUTO;
    /**
     * Vertical row range; -1 leaves it unset. Both values go to the parser in preProcessFile, and
     * vRange1 also decides whether the first row is folded into the column types.
     */
    private long vRange1 = -1, vRange2 = -1;
    private long varRowOverride = -1;
    /**
     * Upper bound on the row counter checked before each row; see preProcessFile for how many
     * lines that lets through.
     */
    private long maxToPreProcess = Long.MAX_VALUE;

    private CSVParser parser;
    private PreProcessInfo preInfo;
    private String fileName;
    private String charset;
    private BufferedReader bin = null;

    /**
     * <p> Opens the file for reading with the given charset.
     * </p>
    */
    public CSVReader(String filename, String charset) throws UnsupportedEncodingException, FileNotFoundException
    {
        this.parser = new CSVParser();
        this.preInfo = new PreProcessInfo();
        this.fileName = filename;
        this.charset = charset;
        // The file is opened here, so a missing file or an unknown charset fails construction
        // rather than the first read.
        this.reset();
    }

    /**
     * Resets the CSVReader instance, begins new request to read at
     * the beginning of the data file.
     */
    public void reset() throws UnsupportedEncodingException, FileNotFoundException
    {
        // Any earlier reader is closed first, so repeated resets do not leave file handles open.
        // The parser is reset too, so a new pass starts from clean state.
        this.close();
        Reader in = new InputStreamReader(new FileInputStream(this.fileName), this.charset);
        this.bin = new BufferedReader(in);
        this.parser.reset();
    }

    public void close()
    {
        if (this.bin != null) {
            // A failure to close is ignored; the field keeps the old reader until reset replaces
            // it.
            try {
                this.bin.close();
            } catch (IOException e) {
            }
        }
    }

    public CSVParser getParser()
    {
        return this.parser;
    }

    /**
     * Sets the value of skipEmptyLines property.
     * <p>
     * When skipping Empty Lines is turned ON, the CSVReader won't
     * parse the empty lines of the file, and treat them as thought
     * they never existed. For the most part, this is a harmless
     * operation, however if the first line of the datafile has no
     * data, then the detection logic for first-line-variable-names
     * won't work.
     * 
     * @param skip
     * <code>true</code> to skip empty lines,
     * <code>false</code> to keep them.
     */
    public void setSkipEmptyLines(boolean skip)
    {
        parser.setSkipEmptyLines(skip);
    }

    public void setDelimiters(String delimiters)
    {
        parser.setDelimiters(delimiters);
    }

    public void setTreatSequentialDelimitersAsOne(boolean treatAsOne)
    {
        parser.setTreatSequentialDelimitersAsOne(treatAsOne);
    }

    public void setMultiCharDelimiter(boolean useMulti)
    {
        parser.getTokenizer().setUseMultiCharDelimiter(useMulti);
    }

    public void setBindType(int type)
    {
        parser.getTokenizer().setQuoteBinding(type);
    }

    public void setStripQuoteType(int type)
    {
        parser.getTokenizer().setStripQuotes(type);
    }

    public void setHRange(int c1, int c2)
    {
        parser.getTokenizer().setRange(c1, c2);
    }

    public void setVarRow(long row)
    {
        this.varRowOverride = row;
    }

    public void setVRange(long r1, long r2)
    {
        this.vRange1 = r1;
        this.vRange2 = r2;
    }

    public void setMaxToPreProcess(long max)
    {
        this.maxToPreProcess = max;
    }


    public void setForceStringVars(String colList)
    {
        this.preInfo.setupForceStringAt(colList);
    }

    public void setForceNumberVars(String colList)
    {
        this.preInfo.setupForceNumberAt(colList);
    }

    public void setCaseType(int caseType)
    {
        this.caseType = caseType;
    }

    public void setFirstRowType(int type)
    {
        this.firstRowType = type;
    }

    public Tokenizer getTokenizer()
    {
        return this.parser.getTokenizer();
    }

    public PreProcessInfo getPreProcessInfo()
    {
        return this.preInfo;
    }

    /**
     * see CSVParser.readLine() to see return details
     * @param b
     * 
     * @return 
     * @see com.fendanex.csvparser.CSVParser
     */
    public boolean readLine(StringBuffer b) throws IOException, BreakException
    {
        return this.parser.readLine(this.bin, b);
    }

    public String[][] getVariableNames() throws TooManyColumnsException
    {
        // Row 0 holds the variable names and row 1 the raw first-row text of each column. Both are
        // sized to the widest row seen (colCount).
        String names[][] = new String[2][this.preInfo.colCount];
        String name = "";

        for (int i = 0; i < this.preInfo.colCount; ++i) {
            if (this.preInfo.useFirstRowVars) {
                name = this.preInfo.getFirstRowNameAt(i);
                // An empty first-row name falls back to the indexed name, e.g. "v3" for column
                // index 2.
                if(name.isEmpty()){
                    name = makeIndexedName(i);   

                }
            } else {
                name = makeIndexedName(i);
            }

            // Case conversion runs after the fallback, so indexed names go through it as well;
            // CASE_TYPE_PRESERVE leaves names untouched.
            if (caseType == CASE_TYPE_UPPER) {
                name = name.toUpperCase();
            } else if (caseType == CASE_TYPE_LOWER) {
                name = name.toLowerCase();
            }

            names[0][i] = name;
            names[1][i] = this.preInfo.getFirstRowLabelAt(i);
        }

        return names;

    }

    /**
     * Scans from the reader's current position, so it normally follows construction or reset(),
     * and it leaves the reader past the scanned rows. Returns 0, or the nonzero code from
     * SFIToolkit.pollstd() when a stop is requested; preInfo is then only partly filled.
     */
    public int preProcessFile() throws IOException, TooManyColumnsException, BreakException
    {
        int colNum = 0, rc = 0, rowcnt = 0, index, sz;
        boolean typesAllowVariableRow = false;
        StringBuffer b = new StringBuffer();
        Tokenizer t = this.parser.getTokenizer();
        String s;
        Double d;
        double val;
        byte type;
        int len;

        
        /*
         * Detect and Store the variable types in preInfo instance by
         * parsing a few sample lines from the file.
         */
        this.preInfo.hasFirstRowVars = true;
        this.preInfo.colCount = 0;
        //assume first row as variable names row..., it'll be tested
        //below

        /**
         * A variable-row override moves the start of the vertical
         * range to that row.
         */
        if (this.varRowOverride > 0) {
            // The override also replaces vRange1 itself, so the first-row folding step after the
            // loop sees the override row as the start.
            long varRow = this.varRowOverride;
            this.vRange1 = varRow;
            this.parser.setVRange(varRow, this.vRange2);
        }

        // readLine appends into b, so every path that goes on to the next row must clear it; both
        // the header path and the end of the loop reset its length.
        while (this.parser.readLine(this.bin, b)) {

            // these need to be incrmented inside the loop...
            colNum = 0;
            s = b.toString();

            // check for stop
            if ((rc = SFIToolkit.pollstd()) != 0) {
                return rc;
            }

            // The count excludes the current line, so maxToPreProcess = 100 lets up to 101 lines
            // through: the first line plus 100 more. A value of 0 still reads the first line for
            // name detection.
            if (!(rowcnt <= this.maxToPreProcess)) {
                break;
            }

            // first test to see if first line contains reasonable variable names
            if (++rowcnt == 1) {
                /**
                 * Single Char Delim detection :: Does this row have any
                 * tabs or commas... We prefer tab, but settle for comma
                 */
                if (this.parser.getDelimiters().isEmpty()) {
                    // Delimiter detection looks only at the first line, and only when no delimiter
                    // was set. If it finds neither tab nor comma, defaultDelimiter keeps its prior
                    // value.
                    this.findBestDelimiter(s, t, this.preInfo);
                    this.parser.setDelimiters(this.preInfo.defaultDelimiter);
                }

                // Sets hasFirstRowVars, the first-row names, labels and string flags, and raises
                // colCount to the first line's token count.
                this.getRow1VarInfo(s, t, this.preInfo);

                // The parser gets the vertical range only after the first line has been read,
                // unless the variable-row override already set it above.
                this.parser.setVRange(this.vRange1, this.vRange2);

                /*
                 * If we didn't find valid variable names in the
                 * first line, just continue processing the buffered
                 * row in the tokenizer..
                 */
                if (!this.preInfo.hasFirstRowVars) {
                    // A first line without any valid name is treated as data and typed below like
                    // any other row.
                    ;
                } else {
                    // A first line with names is kept out of type inference; its values are
                    // weighed separately after the loop.
                    b.setLength(0);
                    continue;
                }
            }

            t.setString(s);

            while (t.hasMoreTokens()) {
                // index is the 0-based column and colNum the 1-based count of tokens so far in
                // this row. The column limit is checked before preInfo is touched at index.
                index = colNum++;
                // test for too many columns
                if (colNum > Data.getMaxVars())
                    throw new TooManyColumnsException();

                // Within a very wide row, SFIToolkit.pollnow() runs once every 5000 columns.
                if (0 == colNum % 5000) {
                    SFIToolkit.pollnow();
                }

                String tok = t.nextToken();
                type = this.preInfo.getOriginalTypeAt(index);

                // A numeric column keeps its type until one non-empty token fails to parse as a
                // number. Empty tokens change neither type nor size.
                if (type == TYPE_NUMERIC) {
                    if (!tok.isEmpty()) {
                        d = Data.getRealOfString(tok.trim());
                        if (d != null) {
                            val = d.doubleValue();
                            /*
                             * Data.getBestType() shouldn't throw any
                             * exceptions because we know colNum does
                             * not exceed Data.getMaxVars()
                             */
                            sz = Data.getBestType(val);
                            // For numeric columns the size is the largest Data.getBestType code
                            // seen so far; it only grows.
                            if (sz > this.preInfo.getStTypeSzAt(index)) {
                                this.preInfo.setStTypeSzAt(index, sz);
                            }
                        } // !null double
                        else { // turn into a string ...
                            // Demotion is one-way: once a column is a string, later numeric tokens
                            // are only measured by length. A forced-numeric target type survives
                            // the demotion.
                            this.preInfo.setOriginalTypeAt(index, TYPE_STRING);
                            if (this.preInfo.getTargetTypeAt(index) != TYPE_FORCENUMERIC) {
                                this.preInfo.setTargetTypeAt(index, TYPE_STRING);
                            }
                            // Length is taken from the untrimmed token, although the numeric test
                            // trimmed it.
                            len = tok.length();
                            if (len > this.preInfo.getStTypeSzAt(index)) {
                                this.preInfo.setStTypeSzAt(index, len);
                            }
                        }
                    } // !tok.isEmpty()

                } else { // !TYPE_NUMERIC
                    /*
                     * No possibility of change; we've already got
                     * legit size computation for this string
                     */
                    sz = tok.length();
                    // For string columns the size is the longest untrimmed token seen.
                    if (sz > this.preInfo.getStTypeSzAt(index)) {
                        this.preInfo.setStTypeSzAt(index, sz);
                    }
                }

            } // nextToken

            b.setLength(0);
            /**
             * colCount is the total column count we've encountered
             * thru entire file...
             */
            if (this.preInfo.colCount < colNum) {
                this.preInfo.colCount = colNum;
            }
        }//readLine


        /**
         * Use the first row as variable names only if some column
         * has a string in the first row but is not a string column
         * in the rest of the data.
         */
        for (int i = 0; i < this.preInfo.colCount; i++) {
            // Auto rule: a string in the first row counts as a header only where the data below
            // stay non-string. Example: first row "price" over later values 1.5 and 2 gives names;
            // a column that is text throughout gives no evidence.
            if (this.preInfo.getFirstRowTypeAt(i) == TYPE_STRING && this.preInfo.getOriginalTypeAt(i) != TYPE_STRING) {
                typesAllowVariableRow = true;
                break;
            }
        }

        // FIRSTROW_TYPE_YES uses the first row even when no token was a valid name; those columns
        // then carry the indexed names set in getRow1VarInfo.
        if (this.firstRowType == FIRSTROW_TYPE_NO) {
            this.preInfo.useFirstRowVars = false;
        } else if (this.firstRowType == FIRSTROW_TYPE_YES) {
            this.preInfo.useFirstRowVars = true;
        } else {
            this.preInfo.useFirstRowVars = typesAllowVariableRow && this.preInfo.hasFirstRowVars;
        }

        /**
         * The first row is data: columns with a string there become
         * string columns, unless their type is forced
         */
        if (!this.preInfo.useFirstRowVars && this.vRange1 <= 1) {
            // Applies only when the range starts at row 1 or is unset (-1). Forced types keep
            // their target, and a numeric first value can only enlarge the storage size.
            byte type2;
            for (int i = 0; i < this.preInfo.getColCount(); ++i) {
                type = this.preInfo.getTargetTypeAt(i);
                type2 = this.preInfo.getFirstRowTypeAt(i);

                if (type2 == TYPE_STRING && type != TYPE_FORCENUMERIC && type != TYPE_FORCESTRING) {
                    this.preInfo.setOriginalTypeAt(i, TYPE_STRING);
                    this.preInfo.setTargetTypeAt(i, TYPE_STRING);
                } else if (this.preInfo.getOriginalTypeAt(i) == TYPE_NUMERIC) {
                    // The raw label is trimmed here to match the parse in the main loop.
                    d = Data.getRealOfString(this.preInfo.getFirstRowLabelAt(i).trim());
                    if (d != null && (sz = Data.getBestType(d.doubleValue())) > this.preInfo.getStTypeSzAt(i)) {
                        this.preInfo.setStTypeSzAt(i, sz);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Names are 1-based: index 0 gives "v1".
     */
    public String makeIndexedName(int index)
    {
        return "v" + (index + 1);
    }

    /**
     * Records three things for each first-line token: a usable name, the raw text and a string
     * flag. When Data.makeVarName gives no name or an invalid one, the indexed name is used.
     * hasFirstRowVars becomes true if at least one token yields a valid name.
     */
    private void getRow1VarInfo(String s, Tokenizer t, PreProcessInfo info) throws IOException, TooManyColumnsException
    {
        String name, tok;
        int index = 0;
        Double d;

        t.setString(s);
        /**
         * Default is no, we do not have a first row of var names
         */
        info.hasFirstRowVars = false;

        while (t.hasMoreTokens()) {
            tok = t.nextToken();

            /**
             * test to see if the first line contains valid variable
             * names
             */
            name = Data.makeVarName(tok, true);

            if (name != null && SFIToolkit.isValidVariableName(name)) {
                info.setFirstRowNameAt(index, name);
                info.hasFirstRowVars = true;
            } else {
                info.setFirstRowNameAt(index, this.makeIndexedName(index));
            }

            // Empty tokens and numeric tokens leave the first-row type untouched, so only
            // non-numeric text marks a column as string there.
            if (!tok.isEmpty()) {
                d = Data.getRealOfString(tok.trim());
                if (d == null) {
                    /**
                     * Remember that the first row holds a string in
                     * this column
                     */
                    info.setFirstRowTypeAt(index, TYPE_STRING);
                }
            }

            info.setFirstRowLabelAt(index, tok);
            index++;
        } // nextToken

        // colCount is only raised here, so an earlier wider count is kept.
        if (index > info.colCount) {
            info.colCount = index;
        }
    }

    /**
     * Counts tabs and commas outside double quotes; quotes count only when quote binding is not
     * QUOTEBIND_NONE. Any tab wins: "a,b,c\td" picks tab despite its two commas.
     */
    private void findBestDelimiter(String s, Tokenizer t, PreProcessInfo info) throws IOException
    {
        int iChar;
        boolean inquote;
        int comma, tab;

        StringReader r = new StringReader(s);
        inquote = false;

        if (!r.ready())
            return;

        comma = 0;
        tab = 0;

        while ((iChar = r.read()) >= 0) {
            if (iChar == '\"' && t.getQuoteBinding() != 0) {
                // Each quote flips the state, so a doubled quote inside a quoted field flips twice
                // and leaves it unchanged.
                inquote ^= true;
            }

            if (!inquote) {
                if (iChar == '\t')
                    tab++;

                if (iChar == ',')
                    comma++;
            }
        } // while

        if ((tab + comma) > 0) {
            if (tab > 0) {
                info.defaultDelimiter = "\t";
            } else if (comma > 0) {
                info.defaultDelimiter = ",";
            }
        }
    }

    private void echoTypeList(PreProcessInfo info) throws TooManyColumnsException 
    {
        int count = 0;
        for (int i = 0; i < info.colCount; i++) {
            SFIToolkit.display(info.getTargetTypeAt(i) + "\n");
        }
    }
}
