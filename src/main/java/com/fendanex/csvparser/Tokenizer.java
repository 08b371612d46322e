package com.fendanex.csvparser;

import com.fendanex.sfi.SFIToolkit;

import java.io.IOException;
import java.io.StringReader;

/**
 * Tokenizes a string into parts using delimiter characters. Splitting is
 * meant to be used on a single line of text read from a csv file
 * 
 */
public class Tokenizer {

	/**
	 * Holds the current line. It is null until setString or the two-argument constructor runs, and
	 * hasMoreTokens and nextToken need it set.
	 */
	private StringReader r = null;

	/**
	 * In single-character mode each char is its own delimiter; in multi-character mode the whole
	 * array is one delimiter sequence. CR and LF act as delimiters in both modes.
	 */
	private char[] delimiters;

	private boolean bEatSequentialDelim = false;
	private boolean bMultiCharDelimiter = false;

	// iChar current byte read from string, -1 if last byte read was last byte
	// in the string
	private int iChar;
	// last byte read from string read by nextToken()
	private int lastChar = -1;

	/**
	 * Token positions as used by hasMoreTokens: range1 is the 1-based first token to return and
	 * range2 the 1-based last. -1 disables either bound.
	 */
	private int range1 = -1;
	private int range2 = -1;

	// keep track of # tokens read from input stream/string
	private int tokenCnt;

	private int quoteBinding = QUOTEBIND_NONE;
	private int stripQuotes = STRIPQUOTE_AUTO;

	public static final int QUOTEBIND_NONE = 0;
	public static final int QUOTEBIND_STRICT = 1;
	public static final int QUOTEBIND_LOOSE = 2;
	public static final int QUOTEBIND_DEFAULT = QUOTEBIND_NONE;

	public static final int STRIPQUOTE_AUTO = 0;
	public static final int STRIPQUOTE_NO = 1;
	public static final int STRIPQUOTE_YES = 2;
	public static final int STRIPQUOTE_DEFAULT = STRIPQUOTE_AUTO;

	/**
	 * Constructor for Tokenizer, allows for the creation of a Tokenizer object.
	 */
	public Tokenizer() {
	}

	/**
	 * Constructor for Tokenizer, allows for the creation of a Tokenizer object.
	 * 
	 * @param s
	 *            string to split
	 * @param delimiter
	 *            used to split s
	 */
	public Tokenizer(String s, String delimiter) {
		delimiters = delimiter.toCharArray();
		setString(s);
	}

	/**
	 * Sets the delimiter.
	 * 
	 * @param delimiters
	 *            delimiters used to parse tokens from csv file
	 */
	public void setDelimiters(String delimiters) {
		this.delimiters = delimiters.toCharArray();
	}

	/**
	 * Returns the delimiter.
	 * 
	 * @return delimiter used to parse tokens from csv file
	 */
	public String getDelimiters() {
		return new String(delimiters);
	}

	/**
	 * Sets the string to parse. Should be a seperate line read from the csv
	 * file
	 * 
	 * @param s
	 *            String to parse
	 */
	public void setString(String s) {
		// Resets per-line state, so range counting and delimiter collapsing never carry over from
		// the previous line. iChar 0 only means "not at end"; an empty line gets -1 and yields no
		// tokens.
		r = new StringReader(s);
		if (s.isEmpty()) {
			iChar = -1;
		} else {
			iChar = 0;
		}
		lastChar = -1;
		tokenCnt = 0;
	}

	/**
	 * Sets the range of tokens to return when hasMoreTokens() and
	 * nextToken() are called. The tokens match up with the # of columns
	 * parsed from each line.
	 * 
	 * <p>
	 * A negative <code>range1</code> disables skipping of leading tokens,
	 * a negative <code>range2</code> disables the upper limit.
	 * </p>
	 * 
	 * @param range1
	 *            token to start parsing
	 * @param range2
	 *            token to stop parsing
	 */
	public void setRange(int range1, int range2) {
		this.range1 = range1;
		this.range2 = range2;
	}

	/**
	 * Sets cell binding which supports handling embedded quotes, newlines,
	 * delimiters/separators within quoted strings
	 * 
	 * @param bindingType
	 *            one of the quote binding types
	 */
	public void setQuoteBinding(int bindingType) {
		quoteBinding = bindingType;

	}

	/**
	 * Returns the current quote handling style on this Tokenizer object
	 * 
	 * @return quoteBinding setting
	 */
	public int getQuoteBinding() {
		return quoteBinding;

	}

	/**
	 * Used to check the quote binding type
	 * 
	 * @param bindingType
	 *            type to check
	 * @return true if the quoteBinding setting is the same as the passed arg,
	 *         false otherwise
	 */
	public boolean isQuoteBinding(int bindingType) {
		if (quoteBinding == bindingType) {
			return true;
		}
		return false;

	}

	/**
	 * Strip quote setting for string tokens, which quote character(s) are
	 * removed from the string read from the csv file.
	 * 
	 * @param stripQuoteType
	 *            see constants STRIPQUOTE_XYZ
	 */
	public void setStripQuotes(int stripQuoteType) {

		stripQuotes = stripQuoteType;

	}

	/**
	 * If set to true, then when parsing csv lines, sequential delimiters are
	 * treated as one delimiter
	 * 
	 * @param b
	 *            true if treat sequential delimiters as one
	 */
	public void setTreatSequentialDelimitersAsOne(boolean b) {
		bEatSequentialDelim = b;
	}

	/**
	 * Used if the delimiter is more than one character long
	 * 
	 * @param b
	 *            true if we are to support multi char delimiters
	 */
	public void setUseMultiCharDelimiter(boolean b) {
		bMultiCharDelimiter = b;
	}

	/**
	 * Determines if there are more tokens left to return. Errors from the
	 * initial ready check are logged and treated as no more tokens.
	 * 
	 * @return true if there are more tokens to return, false otherwise
	 * @throws IOException
	 */
	public boolean hasMoreTokens() throws IOException {
		boolean ready = false;
		boolean inRange = true;
		try {
			ready = r.ready();
		} catch (IOException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
		}
		if ((range1 >= 0) && (tokenCnt < range1)) {
			// Skips range1 - 1 tokens and counts them in tokenCnt. Example: range1 = 3, range2 = 5
			// skips two tokens, then returns the third, fourth and fifth.
			while ((range1 >= 0) && (tokenCnt < range1 - 1) && r.ready()) {
				nextToken_u();
				tokenCnt++;
			}
		}
		// An end before the start returns nothing at all.
		if ((range2 > 0) && (range2 < range1)) {
			inRange = false;
		}
		if ((range2 >= 0) && (tokenCnt >= range2)) {
			inRange = false;
		}
		// iChar becomes -1 only after a read hits the end of the line, so a trailing delimiter
		// still yields a final empty token: "a," gives "a" and then "".
		return (ready && inRange && (iChar != -1));
	}

	/**
	 * Returns the next field/column in the string. Basic string/csv line
	 * splitting. Returns an empty string if nothing is left to read.
	 * 
	 * @return Next field in the string
	 * @throws IOException
	 */
	public String nextToken() throws IOException {
		String tok = "";

		tok = nextToken_u();
		// Only tokens returned here or skipped for range1 are counted; range2 is compared against
		// this count.
		tokenCnt++;

		return tok;

	}

	/**
	 * Reads the next field without counting it as a returned token.
	 * 
	 * @see #nextToken()
	 */
	public String nextToken_u() throws IOException {
		// Reads up to the next delimiter or the line end; the delimiter is consumed and not
		// returned. CR and LF end the token, except inside quotes with strict binding, where they
		// become part of the value.
		StringBuffer b = new StringBuffer();

		boolean inquote = false;

		int tokenCharCnt = 0;

		boolean removeAutoQuote = false;

		int iNextChar = -1;
		int iLastChar = -1;

		if (!r.ready()) {
			return "";
		}

		while ((iChar = r.read()) >= 0) {

			tokenCharCnt++;

			// end of line
			// treat newlines as part of value if supporting strict
			// quote binding and we are in a quoted string
			if (((iChar == '\r') || (iChar == '\n'))
					&& !(inquote && quoteBinding == QUOTEBIND_STRICT)) {
				break;
			}

			if ((iChar == '\"') && quoteBinding != QUOTEBIND_NONE) {
				// The quote state flips before the stripping rules run, so a closing quote is
				// examined with inquote already false.
				inquote = !inquote;
			}

			char ch = (char) iChar;

			// if we are not supporting multi-character delimiters
			// and bEatSequential is set to true
			// strings with multiple sequential delimiters will be treated as one
			// delimiter
			if (!bMultiCharDelimiter && bEatSequentialDelim) {
				// If we are not quoted and find a delimiter, and the last
				// character we read was a delimiter, we eat the sequential
				// delims.
				if (!inquote && isDelimiter(ch) && isDelimiter((char) lastChar)) {
					// reset the current token count
					tokenCharCnt = 0;
					// With collapsing on, "a,,b" yields "a" and "b". lastChar survives from the
					// previous token, and resetting tokenCharCnt lets a quote after the collapsed
					// run still count as an opening quote.
					continue;
				}
			}
			// the current character is a delimiter and we are not in a
			// quote
			if (!inquote && isDelimiter(ch)) {
				// lastChar records the delimiter so the next token can recognise a run of
				// delimiters.
				lastChar = iLastChar = iChar;
				break;
			} else if (stripQuotes == STRIPQUOTE_YES && iChar == '\"') {
				// trim all quotes
				lastChar = iLastChar = iChar;
			}
			else if (stripQuotes == STRIPQUOTE_AUTO && iChar == '\"') {
				// One-character look-ahead; mark/reset leaves the reader on the character after
				// the quote.
				r.mark(1);
				iNextChar = r.read();
				r.reset();
				// we have an opening quote
				if (tokenCharCnt == 1 && quoteBinding != QUOTEBIND_NONE) {
					// Only a quote in the first position of the token opens a strippable pair, and
					// only with quote binding on.
					removeAutoQuote = true;

					lastChar = iLastChar = iChar;
				}
				// we have a closing quote
				else if (removeAutoQuote
						&& (
						(!inquote && isDelimiter((char) iNextChar, true)) // followed
																			// by
																			// a
																			// delim
								|| iNextChar == -1)) // we just skipped last
														// char in string
				{
					// The closing quote is dropped only when a delimiter or the end of the line
					// follows it, so "a"b keeps the inner quote and gives a"b.
					lastChar = iLastChar = iChar;
				}
				// not nested, then an escaped quote?
				else if (quoteBinding == QUOTEBIND_NONE && iLastChar == '\"') {
					// Without binding, the second of two adjacent quotes is dropped.
					lastChar = iLastChar = iChar;
				}
				else if (quoteBinding != QUOTEBIND_NONE && iLastChar == '\"' && inquote) {
					// With binding, the second quote of a doubled pair inside a quoted value is
					// dropped: "a""b" becomes a"b.
					lastChar = iLastChar = iChar;
				} else {
					lastChar = iLastChar = iChar;
					b.append(ch);
				}
			} else {
				lastChar = iLastChar = iChar;
				b.append(ch);
			}
		}

		return b.toString();
	}

	/*
	 * Determine if a char is a delimiter, delegate to
	 * isDelimiter(char,boolean) passing false
	 * 
	 * @param the char in question
	 * 
	 * @returns boolean true if this is a delimiter false otherwise
	 */
	private boolean isDelimiter(char ch) throws IOException {
		return isDelimiter(ch, false);
	}

	/**
	 * Determine if a char is a delimiter
	 * 
	 * @param ch
	 *            the char in question
	 * @param bNextChar
	 *            true if we are to use the current position on the reader as
	 *            the start of the delimiter checking, otherwise start before
	 * @return boolean true if this is a delimiter false otherwise
	 */
	private boolean isDelimiter(char ch, boolean bNextChar) throws IOException {
		// Multi-character mode needs the first delimiter char followed by the rest of the
		// sequence. On a match the sequence stays consumed, except when checking from the next
		// char, where reset restores the position. With "||", "a||b" splits, while "a|b" keeps the
		// "|" in the token.
		if (bMultiCharDelimiter) {
			if (ch == '\r' || ch == '\n') {
				return true;
			} else if (delimiters[0] != ch) {
				return false;
			}
			int cnt = 1; // only if not checking delims at current char
			String sReadAhead = "" + ch;
			if (bNextChar) {// if we are to begin including the current char
				cnt = 0;
				sReadAhead = "";
			}
			// read ahead to see if multichar delim
			r.mark(delimiters.length);
			int c;
			while (cnt < delimiters.length && ((c = r.read()) >= 0)) {
				cnt++;
				sReadAhead += (char) c;
			}
			// when checking from the next char, undo what we read so it
			// will be read again
			if (bNextChar)
				r.reset();
			String delm = new String(delimiters);
			if (!sReadAhead.equals(delm)) {
				r.reset();
				return false;
			}
			return true;
		} else {
			for (char i : delimiters) {
				if (i == ch) {
					return true;
				}
			}
			if (ch == '\r' || ch == '\n') {
				return true;
			}
			return false;
		}
	}

}
