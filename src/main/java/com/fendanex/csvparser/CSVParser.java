package com.fendanex.csvparser;

import com.fendanex.BreakException;
import com.fendanex.sfi.SFIToolkit;

import java.io.BufferedReader;
import java.io.IOException;

public class CSVParser
{
    private static final String DEFAULT_DELIMITER = ","; 
    /*
     * skipEmptyLines specifies whether the parser should skip
     * empty lines in the data.
     *
     * Default is false.
     */
    private boolean skipEmptyLines = false;

    /*
     * csvVRange1, csvVRange2 specify the range of lines to read;
     * lines before csvVRange1 are skipped and reading stops at
     * csvVRange2.
     *
     * Defaults are -1 (no limit)
     */
    private long csvVRange1 = -1, csvVRange2 = -1;    

    /*
     * csvLines specify the current line counter during parsing...
     */
    private long csvLines;
    /**
     * Only updated while the NUL replacement is empty; 0 means no NUL seen yet.
     */
    private long nullCount;
    private long nullFirstLine;
    private String nullString = "";

    /*
     * Tokenizer holding the delimiter and quote settings
     */
	Tokenizer t = new Tokenizer();

    /**
     * default ctor, uses comma as delimiter
     */
    public CSVParser() {
        this.reset();
        this.t.setDelimiters( CSVParser.DEFAULT_DELIMITER );
    }

    public void reset() {
        csvLines = 0;
        nullCount = 0;
        nullFirstLine = 0;
        resetPosition();
    }
    public void resetPosition() {
        _pos = -1;
    }

    public void setSkipEmptyLines(boolean skip) {
        this.skipEmptyLines = skip;
    }

    public void setDelimiters(String delimiters) {
        this.t.setDelimiters(delimiters);
    }

    public String getDelimiters() {
        return this.t.getDelimiters();
    }

    public void setTreatSequentialDelimitersAsOne(boolean treatAsOne) {
        this.t.setTreatSequentialDelimitersAsOne(treatAsOne);
    }

    public void setVRange(long range1, long range2) {
        this.csvVRange1 = range1;
        this.csvVRange2 = range2;
    }

    public void setHRange(int range1, int range2) {
        this.t.setRange(range1, range2);
    }

    public Tokenizer getTokenizer() {
        return this.t;
    }

    public long getCurrentLineNumber() {
        return this.csvLines;
    }

    public long getNullCount() {
        return this.nullCount;
    }
    public long getNullFirstLine() {
        return this.nullFirstLine;
    }

    public void setNullReplacementString(String s) {
        this.nullString = s;
    }

    /**
     * Reads the next line into <code>b</code>, first skipping the
     * lines before the start of the vertical range and, if requested,
     * empty lines.
     * <p>
     * A line break inside a bound quoted string does not end the line.
     * '\r\n' is treated as one line terminator.
     * 
     * @param bin  The reader to read from.
     * @param b    The StringBuffer instance to write a String to.
     *           
     * @return   <code>true</code> if a line was read successfully,
     *           <code>false</code> otherwise.
     * 
     * @exception IOException
     * @exception BreakException
     */
	public boolean readLine(BufferedReader bin, StringBuffer b) throws IOException, BreakException {
        boolean result = true;

        // important check to see if we need to continue parsing...
        if (this.csvVRange2 >= 0 && this.csvLines >= this.csvVRange2) {
            // csvLines counts every line consumed, skipped and empty ones included; with range2 =
            // 10 at most ten lines are read.
            return false;
        }

        // if user request data lines starting later than row 1, see to it...
        if (this.csvVRange1 >= 0 && this.csvLines < this.csvVRange1) {
            // dump the header and set current to vrange1
            while (this.csvLines < this.csvVRange1 && result) {
                b.setLength(0);
                result = this.readLine_u(bin, b);
                while(this.skipEmptyLines && b.length() == 0 && result)
                    result = this.readLine_u(bin, b);

                // Checked once per skipped line so a long skip can be aborted.
                if (SFIToolkit.pollstd() != 0) {
                    throw new BreakException();
                }
            }
        } else {
            result = this.readLine_u(bin, b);
            while(this.skipEmptyLines == true && b.length() == 0 && result == true)
                result = this.readLine_u(bin, b);
        }

        return result;
	}

    private boolean readLine_u(BufferedReader bin, StringBuffer b) throws IOException {
		boolean inquote = false;
		int ch;

		// at eof (also when the last line's terminator was the buffer's last char), just return false
		if ((_pos == -1 || _pos >= _char_read) && !bin.ready())
			return ( false );
		
		while ((ch = _read(bin)) >= 0) {
            // NUL handling: an empty replacement drops and counts it, a line-break replacement
            // ends the line, any other is appended instead.
            if (ch == 0) {
                if (this.nullString.isEmpty()) {
                    this.nullCount++;
                    // The current line is counted only when it ends, hence + 1 for a 1-based
                    // number.
                    if (0 == nullFirstLine)
                        this.nullFirstLine = this.csvLines + 1;
                    continue;
                } else if ( !this.nullString.equals("\n") && !this.nullString.equals("\r") && !this.nullString.equals("\r\n") ) {
                    b.append(this.nullString);
                    continue;
                } else {
                    ch = (int)'\n';
                }
            }

			if (ch == '\r') {
                int ch2 = _read(bin);

                // a following '\n' belongs to this terminator, anything else is pushed back
                if (ch2 != '\n' && _pos >= 0) {
                    // Steps back so the char is read again; after a refill it sits at index 0, so
                    // this also works across a buffer boundary.
                    this.setPos(--_pos);
                }

				// if this line is in the middle of a quoted binary string
				// we don't treat this \r as a termination char...
				if (!inquote || !this.t.isQuoteBinding(1)) {
                    break;
                }
            } // '\r'

            if (ch == '\n') {
                if (inquote && t.isQuoteBinding(1)) {
                } else {
                    break;
                }

            } // '\n'

            // Every double quote flips the state, so a doubled one inside a quoted field leaves it
            // unchanged.
            if ((ch == 34 /* '\"' */) && t.isQuoteBinding(0) == false) {
                inquote ^= true;
            }

            // ch is an unsigned int, casting to char
            // does not make any difference
            b.append((char)ch);
        }

        // A last line without terminator still counts and returns true.
        this.csvLines++;
        return( true );
	}

    void setPos( int pos ) { if (pos < 0) pos=0; this._pos = pos; }

	/**
	 * _pos == -1 marks the buffer as used up; _char_read is the count of valid chars in chbuf.
	 */
	int _pos = -1, _char_read = 0, _size_b = 128*1024;
	char[] chbuf = new char[_size_b];
	int _read( BufferedReader bin ) throws IOException {
        int ii;
		if(_pos >= _size_b || _pos >= _char_read) // special pos setting...
			_pos = -1;
		if(_pos == -1) {
			// A reader that is not ready is treated as end of input.
			if(!bin.ready())
				return -1;

			_char_read = bin.read(chbuf, 0, _size_b);
			if (_char_read <= 0)
				return -1;

			_pos = 0;
		}
        ii = (int)(chbuf[_pos++]);
		return ii;
	}
}
