/*
 * Keeps a fixed table of up to fifty open Document objects behind static, integer-id entry points,
 * so a caller that passes only ints, strings and string arrays can create, load, edit and save
 * Word files through docx4j. The slot array is allocated lazily by init, which chkID also calls,
 * and newDoc or loadDoc place a Document in a slot. Most other methods first run invalid(id),
 * which checks the range and the slot and frees a document whose own invalid() reports true, then
 * forward to the matching Document method. Results come back as ints, with failures as negated
 * error constants and flags taken as ints where zero means false. zap() releases every slot and
 * the array itself, and the next id check builds a fresh empty array.
 */
package com.fendanex.docx;

import org.docx4j.Docx4jProperties;

public class St2Docx {

	/**
	 * Size of the slot array, so valid ids run from 0 to MAX_DOCS-1, that is 0 to 49.
	 */
	private static final int MAX_DOCS = 50;

	/**
	 * Error codes that methods return negated, so a caller tests for a result below zero and
	 * negates it to read the code; for example chkID(50) returns -16513.
	 */
	public static final int ERR_GENERAL_DOC = 16510;
	public static final int ERR_GENERAL_DOC_MOD = 16511;
	public static final int ERR_GENERAL = 16512;
	public static final int ERR_OUT_RANGE_DOC = 16513;
	public static final int ERR_INVALID_DOC = 16514;
	public static final int ERR_OUT_RANGE_TBL = 16515;
	public static final int ERR_INVALID_TBL = 16516;
	public static final int ERR_OUT_RANGE_ROW = 16517;
	public static final int ERR_OUT_RANGE_COL = 16518;
	public static final int ERR_NO_CUR_PARA = 16519;
	public static final int ERR_INVALID_PROP = 16520;
	public static final int ERR_TOOMANY_DOC = 16521;
	public static final int ERR_DEL_LASTROW = 16522;
	public static final int ERR_DEL_LASTCOL = 16523;
	public static final int ERR_INVALID_IMG = 16524;
	public static final int ERR_NOT_SUPPORT = 16525;
	public static final int ERR_TOOMANY_COL = 16526;
	public static final int ERR_NOCUR_TEXT = 16527;
	/**
	 * None of these four file codes is returned by this class's own methods.
	 */
	public static final int ERR_FILE_CANNOTREAD = 601;
	public static final int ERR_FILE_EXISTS = 602;
	public static final int ERR_FILE_CANOT_DEL = 3621;
	public static final int ERR_FILE_INVALID = 3602;
	
	/**
	 * Column limit checked by newTable before the Document is called; a request for 64 columns is
	 * rejected with -ERR_TOOMANY_COL.
	 */
	public static final int MAX_TABLE_COLS = 63;


	/**
	 * Null until the first init and set back to null by zap(), so any reader must go through init
	 * or chkID, or test for null as getDocInUseCount does.
	 */
	private static Document[] docs = null;
	
	static {
		// Runs once at class load, before any document exists. The system property fixes the DOM
		// XPath factory lookup to the JDK's internal implementation for the whole JVM. The docx4j
		// properties switch off its Log4j self-configuration and supply the application name and
		// version, the core creator and last-modified-by values, and a LETTER page size default.
		System.setProperty("javax.xml.xpath.XPathFactory:http://java.sun.com/jaxp/xpath/dom",
				"com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
		Docx4jProperties.getProperties().setProperty("docx4j.Log4j.Configurator.disabled", "true");
		Docx4jProperties.getProperties().setProperty("docx4j.Application", "Stata");
		Docx4jProperties.getProperties().setProperty("docx4j.AppVersion", "13.0");
		Docx4jProperties.getProperties().setProperty("docx4j.dc.creator.value", "Stata");
		Docx4jProperties.getProperties().setProperty("docx4j.dc.lastModifiedBy.value", "Stata");
		Docx4jProperties.getProperties().setProperty("docx4j.PageSize", "LETTER");
	}

	
	/**
	 * Allocates the array only when it is absent, so repeated calls keep open documents; this is
	 * the only place the array is created.
	 */
	public static void init() {
		if (docs == null) {
			docs = new Document[MAX_DOCS];
		}
	}

	/**
	 * Because it calls init first, an id check made after zap() reallocates an empty array instead
	 * of failing on a null one.
	 */
	public static int chkID(int id) {
		init();
		if (id >= 0 && id < MAX_DOCS)
			return 0;
		return -ERR_OUT_RANGE_DOC;
	}

	/**
	 * Clears the slot without calling the Document's own zap(), unlike invalid(); clearing a slot
	 * that is already empty still returns 0.
	 */
	public static int zap(int id) {
		if (chkID(id) < 0)
			return -ERR_OUT_RANGE_DOC;
		docs[id] = null;
		return 0;
	}

	/**
	 * Ignores zap()'s result, so this returns 0 even when the array was never allocated and zap
	 * reported -ERR_GENERAL.
	 */
	public static int closeAll() {
		zap();
		return 0;
	}

	/**
	 * Returns -ERR_GENERAL when the array was never allocated or was already released; otherwise
	 * nulls each slot and then the array reference.
	 */
	public static int zap() {
		if (docs == null)
			return -ERR_GENERAL;
		for (int i = 0; i < docs.length; i++) {
			docs[i] = null;
		}
		docs = null;
		return 0;
	}

	/**
	 * Linear scan for the lowest empty slot: with slots 0 and 1 taken and slot 2 free it returns
	 * 2. When all fifty are taken it returns -ERR_GENERAL, and each caller maps that to its own
	 * code.
	 */
	public static int first() {
		init();
		for (int i = 0; i < docs.length; i++) {
			if ((docs[i]) == null)
				return i;
		}
		return -ERR_GENERAL;
	}

	/**
	 * Overwrites whatever the slot held, without checking whether it was in use. A negative open()
	 * result becomes -ERR_INVALID_DOC while the new object stays in the slot; on success the id
	 * itself is returned.
	 */
	public static int newDoc(int id) {
		if (chkID(id) < 0)
			return -ERR_OUT_RANGE_DOC;
		docs[id] = new Document();
		int i = docs[id].open();
		if (i < 0)
			return -ERR_INVALID_DOC;
		return id;
	}
	
	/**
	 * A full table gives -ERR_TOOMANY_DOC, while an open failure inside newDoc(id) is reported as
	 * -ERR_GENERAL rather than -ERR_INVALID_DOC.
	 */
	public static int newDoc() {
		int id = first();
		if (id < 0)
			return -ERR_TOOMANY_DOC;
		int i = newDoc(id);
		if (i < 0)
			return -ERR_GENERAL;
		return id;
	}

	// return 0 if valid, < 0 otherwise; an invalid document is released
	public static int invalid(int id) {
		// The range check comes first and returns chkID's -ERR_OUT_RANGE_DOC; an empty slot gives
		// -ERR_INVALID_DOC.
		int res = chkID(id);
		if (res < 0)
			return res;
		if (docs[id] == null)
			return -ERR_INVALID_DOC;
		// A document that reports itself invalid is zapped and its slot emptied before returning.
		// After that, first() can hand the id out again, and later calls on it fail until a new
		// document is placed there.
		if (docs[id].invalid()) {
			docs[id].zap();
			docs[id] = null;
			return -ERR_INVALID_DOC;
		}
			
		return 0;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// 									Document family functions
	//-----------------------------------------------------------------------------------------------------------

	public static int outPara(int id, String s) {
		// Most wrappers below follow this same shape: run invalid(id) and pass its negative code
		// straight back, otherwise forward to the Document and return its result unchanged.
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].outPara(s);
		return i;
	}

	public static int outPara(int id, String s, boolean bold, boolean ital) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].outPara(s, bold, ital);
		return i;
	}

	public static int addToPara(int id,  String s) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].addToPara(s);
		return i;
	}

	public static int outTable(int id, String matname) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// The short form fixes the flag to true and the format to %.4f; the three-argument
		// overload lets the caller choose the format.
		int i = docs[id].outTable(matname, true, "%.4f");
		return i;
	}

	public static int addTable(int id, int rows, int cols) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].addTable(rows, cols);
		return i;
	}

	public static int outTable(int id, String matname, String fmt) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].outTable(matname, true, fmt);
		return i;
	}

	public static int outTable(int id, String matname, int row, String[] srow, int col, String[] scol,
									String tblname, String misval, String fmt, String hla) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// A blank or whitespace-only fmt falls back to %.4f. A null fmt throws
		// NullPointerException from trim() before the Document is reached.
		if (fmt.trim().isEmpty())
			fmt = "%.4f";
		int i = docs[id].outTable(matname, row, srow, col, scol, tblname, misval, fmt, hla);
		return i;
	}
	
	public static int modCell(int id, int tblid, int row, int col, int bAdd, String val, int bNewPara) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Caller indexes are 1-based, so row 1, col 1 reach the Document as 0, 0. Any nonzero
		// flag, such as -1 or 2, counts as true.
		boolean badd = (bAdd == 0)?false:true;
		boolean bnewp = false;
		if (bNewPara != 0)
			bnewp = true;
		int i = docs[id].modCell(tblid, row-1, col-1, badd, val,bnewp);
		return i;
	}

	public static int addToCell(int id, int tblid, int row, int col, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Row and col pass through unchanged here, unlike modCell, so the index base is whatever
		// Document.addtoCell uses.
		int i = docs[id].addtoCell(tblid, row, col, val);
		return i;		
	}

	public static int addCell(int id, int tblid, int row, int col, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Only the row is shifted down by one; col goes through as given.
		int i = docs[id].addCell(tblid, row-1, col, val);
		return i;
	}
	
	public static int rmCell(int id, int tblid, int row, int col) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// rmCell, rmLastCell and rmFirstCell pass their indexes to the Document without shifting.
		int i = docs[id].rmCell(tblid, row, col);
		return i;
	}

	public static int rmLastCell(int id, int tblid, int row) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].rmLastCell(tblid, row);
		return i;		
	}
	
	public static int rmFirstCell(int id, int tblid, int row) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].rmFirstCell(tblid, row);
		return i;
	}
	
	// RCD, row functions
	public static int addRowBefore(int id, int tblid, int row, int cols) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Row is shifted to 0-based, and null is passed where addRow passes its value array;
		// addRowAfter does the same.
		int i = docs[id].addRowBefore(tblid, row-1, cols, null);
		return i;
	}

	public static int addRowAfter(int id, int tblid, int row, int cols) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].addRowAfter(tblid, row-1, cols, null);
		return i;
	}

	public static int addRow(int id, int tblid, int row, int cols, String[] vals) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Unlike addRowBefore and addRowAfter, row is not shifted here, and the caller's values go
		// through.
		int i = docs[id].addRow(tblid, row, cols, vals);
		return i;
	}

	public static int rmRow(int id, int tblid, int row) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].rmRow(tblid, row);
		return i;
	}

	// RCD, Column function
	public static int addColumn(int id, int tblid, int col) {
		int res  = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].addColumn(tblid, col);
		return i;
	}

	// RCD, Column function
	public static int rmColumn(int id, int tblid, int col) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].rmColumn(tblid, col);
		return i;
	}

	// merge cell
	public static int setCellColSpan(int id, int tid, int row, int col, int colspan, int mode) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// The merge wrappers pass row and col unshifted; mode is forwarded as a raw int.
		int i = docs[id].setCellColSpan(tid, row, col, colspan, mode);
		return i;
	}

	public static int setCellRowSpan(int id, int tid, int row, int col, int rowspan) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setCellRowSpan(tid, row, col, rowspan);
		return i;
	}

	public static int setJc(int id, int tid, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setJc(tid, val);
		return i;
	}

	public static int setTableWidth(int id, int tid, String type, int w) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setTableWidth(tid, type, w);
		return i;
	}

	public static int setCellWidth(int id, int tid, int row, int col, String type, int w) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setCellWidth(tid, row, col, type, w);
		return i;		
	}

	public static int addImageToCell(int id, int tid, int row, int col,
								String filepath, String fname, int css_width, int css_height, int replace) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// This overload shifts both row and col and forwards replace as a raw int, whereas the
		// eleven-argument overload turns its flags into booleans.
		int i = docs[id].addImageToCell(tid, row-1, col-1, filepath, fname, css_width, css_height, replace);
		return i;
	}

	public static int addImageToCell(int id, int tid, int row, int col, int bAdd, int bLinked, String filepath, String fname, int css_width, int css_height, int bNewPara) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean badd = (bAdd == 0)?false:true;
		boolean blink = (bLinked == 0)?false:true;
		boolean bnewp = (bNewPara == 0)?false:true;
		// Returns the Document's result directly; each of the three flags becomes a boolean, with
		// zero as false.
		return docs[id].addImageToCell(tid, row-1, col-1, badd, blink, filepath, fname, css_width, css_height, bnewp);
	}

	public static int getCellWidth(int id, int tid, int row, int col) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// On an invalid id the negative error code is returned in place of a width, so a caller
		// must test for a negative value before using the result as a width.
		int i = docs[id].getCellWidth(tid, row, col);
		return i;
	}

	public static int setTableBorder(int id, int tid, String name, String color, int shadow, int space, int sz, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setBorder(tid, name, color, shadow, space, sz, val);
		return i;
	}

	public static int setRowBorder(int id, int tid, int row, String name, String color, int shadow, int space, int sz, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setRowBorder(tid, row, name, color, shadow, space, sz, val);
		return i;
	}

	public static int rmRowBorder(int id, int tid, int row, String type) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].rmRowBorder(tid, row, type);
		return i;
	}

	public static int addTableToCell(int id, int tid, int row, int col, int tsrcid, int replace, int copy) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Both target indexes are shifted to 0-based; tsrcid, replace and copy go through
		// unchanged as ints.
		int i = docs[id].addTableToCell(tid, row-1, col-1, tsrcid, replace, copy);
		return i;
	}

	public static int modCellPjc(int id, int tid, int row, int col, String value) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].modCellPjc(tid, row-1, col-1, value);
		return i;
	}

	public static int setPaperSize(int id, String pzsize, int landscape) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Any nonzero landscape selects landscape. The three overloads set size and orientation
		// together, size alone, or orientation alone.
		boolean bLandscape = false;
		if (landscape != 0)
			bLandscape = true;
		int i = docs[id].setPaperSize(pzsize, bLandscape);
		return i;
	}

	public static int setPaperSize(int id, String pzsize) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setPaperSize(pzsize);
		return i;
	}

	public static int setPaperSize(int id, int landscape) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bLandscape = false;
		if (landscape != 0)
			bLandscape = true;
		int i = docs[id].setPaperSize(bLandscape);
		return i;
	}

	public static int setPInd(int id, String type, int size) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setPInd(type, size);
		return i;
	}

	public static int setPRFonts(int id, String font) {
		int res = invalid(id);
		if (res < 0)
			return res;
		int i = docs[id].setPRFonts(font);
		return i;
	}

	public static int setPB(int id, int b) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// The int-to-boolean rule used by this and the following run and paragraph setters: zero
		// is false, and any other value, including negatives, is true.
		boolean bval = false;
		if (b != 0)
			bval = true;
		int i = docs[id].setPB(bval);
		return i;
	}

	public static int setPI(int id, int i) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean ival = false;
		if (i != 0)
			ival = true;
		res = docs[id].setPI(ival);
		return res;
	}

	public static int setPSz(int id, int sz) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setPSz(sz);
		return res;
	}

	public static int setPColor(int id, String color) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setPColor(color);
		return res;
	}

	public static int setPValign(int id, String type) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setPValign(type);
		return res;
	}

	public static int setPJc(int id, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setPJc(val);
		return res;
	}

	/**
	 * Forwards to Document.paraAddRun. bkeep_space becomes its second argument and kuse_pstyle_rrp
	 * its third, each true for any nonzero value.
	 */
	public static int paraAddText(int id, String text, int bkeep_space, int kuse_pstyle_rrp) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bspace = false;
		boolean buse = false;
		if (bkeep_space != 0)
			bspace = true;
		if (kuse_pstyle_rrp != 0)
			buse = true;
		res = docs[id].paraAddRun(text, bspace, buse);
		return res;
	}

	public static int setRRFonts(int id, String font) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setRRFonts(font);
		return res;
	}

	public static int setRB(int id, int b) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bval = false;
		if (b != 0)
			bval = true;
		res = docs[id].setRB(bval);
		return res;
	}
	
	public static int setRI(int id, int i) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean ival = false;
		if (i != 0)
			ival = true;
		res = docs[id].setRI(ival);
		return res;
	}

	public static int setRSz(int id, int sz) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setRSz(sz);
		return res;
	}

	public static int setRValign(int id, String type) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setRValign(type);
		return res;
	}

	public static int setRColor(int id, String color) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setRColor(color);
		return res;
	}

	public static int addImage(int id, String fullpath, 
						String filename, int width, int height, int linked, int newpara) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean blinked = false;
		if (linked != 0)
			blinked = true;
		boolean bnewp = false;
		if (newpara != 0)
			bnewp = true;
		res = docs[id].addImage(fullpath, filename, width, height, blinked, bnewp);
		return res;
	}

	public static int getWritableWidthTwips(int id) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].getWritableWidthTwips();
		return res;
	}

	public static int newTable(int id, int rows, int cols, int width, int add, int newp) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// The checks run in this order after the id check. For example rows=0 with cols=70 reports
		// -ERR_TOOMANY_COL, not a row error, and no Document call is made on any failure.
		if (cols > MAX_TABLE_COLS)
			return -ERR_TOOMANY_COL;
		if (cols <= 0)
			return -ERR_OUT_RANGE_COL;
		if (rows <= 0)
			return -ERR_OUT_RANGE_ROW;
		// add and newp become booleans; width is forwarded untouched.
		boolean badd = (add == 0)?false:true;
		boolean bnew = (newp == 0)?false:true;
		res = docs[id].newTable(rows, cols, width, badd, bnew);
		return res;
	}

	public static int tableFillRow(int id, int tid, int row, int startcol, String[] vals, int byref) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// byref becomes the boolean brep; row and startcol are not shifted.
		boolean brep = (byref == 0)?false:true;
		res = docs[id].tableFillRow(tid, row, startcol, vals, brep);
		return res;
	}

	public static int tableAddMatrix(int id, int tid, String matname, 
				int bHasRn, String[] rnlist, int bHasCn, String[] cnlist, 
				String zeroth, String formats, int bHasMi, String misval) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Each of the three presence flags becomes a boolean that is passed next to its list or
		// missing-value string.
		boolean bman = (bHasRn == 0)?false:true;
		boolean bmcn = (bHasCn == 0)?false:true;
		boolean bmmi = (bHasMi == 0)?false:true;
		
		res = docs[id].tableAddMatrix(tid, 
						matname, 
						bman, rnlist, 
						bmcn, cnlist,
						zeroth, 
						formats,
						bmmi, misval);
		return res;
	}

	public static int loadDoc(String url) {
		// When all slots are full, first() returns -ERR_GENERAL, chkID then rejects it inside
		// loadDoc(int, String), and the result is mapped back to -ERR_GENERAL. For example, 50
		// open documents give -16512, then -16514, then -16512. Any load failure is reported as
		// -ERR_GENERAL, and success returns the slot id.
		int id = first();
		int res = loadDoc(id, url);
		if (res < 0) {
			return -ERR_GENERAL;
		}
		return id; 
	}

	public static int loadDoc(int id, String url) {
		// A bad id reports -ERR_INVALID_DOC here rather than chkID's own -ERR_OUT_RANGE_DOC. The
		// slot is overwritten without an occupancy check, and when loadDocx fails its negative
		// code is returned while the new Document stays in the slot.
		if(chkID(id) < 0) {
			return -ERR_INVALID_DOC;
		}
		docs[id] = new Document();
		int res = docs[id].loadDocx(url);
		if(res < 0) {
			return res;
		}
		return id;
	}

	public static int getMainDocPartSize(int id) {
		// Every failure from invalid(), including an out-of-range id, collapses to
		// -ERR_INVALID_DOC.
		if (invalid(id) < 0) {
			return -ERR_INVALID_DOC;
		}
		return docs[id].getMainDocPartSize();
	}
	
	public static String getMainDocPartObjectAsString(int id, int idx) {
		// An unusable id yields an empty string instead of an error code, so a caller cannot tell
		// it apart from an empty result.
		if (invalid(id) < 0)
			return "";
		return docs[id].getMainDocPartObjectAsString(idx);
	}

	public static int saveDoc(int id, String url, int replace) {
		int res = invalid(id);
		if (res < 0) {
			return res;
		}
		// replace becomes a boolean, with nonzero as true; the save result is returned as-is.
		boolean breplace = (replace == 0)?false:true;
		res = docs[id].save(url, breplace);
		return res;
	}

	public static int outPara(int id, String text, String paraStyle) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].outPara(text, paraStyle);
		return res;
	}

	public static int setDefaultFont(int id, String fontName) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// A blank font name is a successful no-op: 0 is returned and the Document is not called. A
		// null name throws from trim().
		if (fontName.trim().isEmpty())
			return 0;
		res = docs[id].setDefaultFont(fontName);
		return res;
	}

	public static int setDefaultSize(int id, int halfpts) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setDefaultSize(halfpts);
		return res;
	}

	public static int setDefaultColor(int id, String color) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Same blank-means-no-op rule as setDefaultFont, applied to the color string.
		if (color.trim().isEmpty())
			return 0;
		res = docs[id].setDefaultColor(color);
		return res;
	}

	public static int getColumnCount(int id, int tid, int row) {
		int res = invalid(id);
		if (res < 0) 
			return res;
		// Row is 1-based here and shifted before the call; getRowCount takes only the table id.
		res = docs[id].getColumnCount(tid, row-1);
		return res;
	}
	
	public static int getRowCount(int id, int tid) {
		int res = invalid(id);
		if(res < 0)
			return res;
		res = docs[id].getRowCount(tid);
		return res;
	}

	public static int addPageBreak(int id) {
		int res = invalid(id);
		if(res < 0)
			return res;
		res = docs[id].addPageBreak();
		return res;
	}

	public static int addLineBreak(int id) {
		int res = invalid(id);
		if(res < 0)
			return res;
		res = docs[id].addLineBreak();
		return res;
	}
	//---------------------
	public static int getMaxDocs() {
		return MAX_DOCS;
	}
	
	/**
	 * Returns 1 for an occupied slot, 0 for an empty one and a negative code for a bad id. Unlike
	 * invalid(), it does not ask the Document whether it is still valid, and through chkID it
	 * allocates the array if needed.
	 */
	public static int isDocInUse(int id) {
		int res = 0;
		res = chkID(id);
		if(res < 0)
			return res;
		if(docs[id] == null)
			return 0;
		return 1;
	}

	public static int getDocInUseCount() {
		int res = 0;
		// Does not call init, so before first use or after zap() it reports 0 without allocating.
		// Otherwise it counts the non-null slots, for example 3 after three successful newDoc()
		// calls.
		if(docs == null)
			return 0;
		for (int i = 0; i < docs.length; i++) {
			if(docs[i] != null)
				res++;
		}
		return res;
	}

	// Document-level mutators 
	public static int setParaShd(int id, String cellColor, String theme, String val) {
		int res = invalid(id);
		if(res < 0)
			return res;
		res = docs[id].setParaShd(cellColor, theme, val);
		return res;
	}
	
	public static int setParaPropToText(int id) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setParaPropToText();
		return res;
	}

	public static int addCr(int id) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].addCr();
		return res;
	}

	//Paragraph level mutators
	public static int addTextToRun(int id, String text, int keep_space) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bSpace = false;
		if (keep_space != 0)
			bSpace = true;
		res = docs[id].addTextToRun(text, bSpace);
		return res;
	}

	public static int addTabToRun(int id) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].addTabToRun();
		return res;
	}

	//Run level mutators
	public static int setRunShd(int id, String cellColor, String theme, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setRunShd(cellColor, theme, val);
		return res;
	}

	public static int setRunHightlight(int id, String val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setRunHighlight(val);
		return res;
	}

	public static int addSymbol(int id, String font, String symname) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].addSymbol(font, symname);
		return res;
	}

	public static int addUnicodeChar(int id, String code, int charintval) {
		int res = invalid(id);
		if(res < 0)
			return res;
		// Any nonzero charintval sets ishex, which is passed as the second argument.
		boolean ishex = false;
		if(charintval != 0)
			ishex = true;
		res = docs[id].addUnicodeChar(code, ishex);
		return res;
	}

	// Improve table formatting, attribute and constrain mutators
	public static int setTblInd(int id, int tid, String type, int width) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setTblInd(tid, type, width);
		return res;
	}

	public static int setTblCellMargin(int id, int tid, String type, String top_bottom, int margin) {

		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setTblCellMargin(tid, type, top_bottom, margin);
		return res;
	}

	public static int setCellSpacing(int id, int tid, String type, int width) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setCellSpacing(tid, type, width);
		return res;
	}

	public static int setLayout(int id, int tid, String type) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setLayout(tid, type);
		return res;
	}

	public static int setRowCantSplit(int id, int tid, int row, int val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// bSplit starts true and only val == 0 clears it, so any nonzero val passes true; row is
		// shifted to 0-based.
		boolean bSplit = true;
		if (val == 0)
			bSplit = false;
		res = docs[id].setRowCantSplit(tid, row-1, bSplit);
		return res;
	}

	public static int setRowHeader(int id, int tid, int row, int val) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bHeader = false;
		if (val != 0)
			bHeader = true;
		res = docs[id].setRowHeader(tid, row-1, bHeader);
		return res;
	}

	public static int setRowJc(int id, int tid, int row, String just) {
		int res = invalid(id);
		if (res < 0)
			return res;
		res = docs[id].setRowJc(tid, row-1, just);
		return res;
	}

	public static int setCellShd(int id, int tid, int row, int col, String color, String themeColor, String themeTint, int all_paras) {

		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bAllpara = false;
		if (all_paras != 0)
			bAllpara = true;
		// The cell formatting setters from here on shift row and col down by one. A nonzero
		// all_paras becomes true and is forwarded as the last argument.
		res = docs[id].setCellShd(tid, row-1, col-1, color, themeColor, themeTint, bAllpara);
		return res;
	}

	public static int setCellFont(int id, int tid, int row, int col, String fontName, int all_paras) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bAllpara = false;
		if (all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellFont(tid, row-1, col-1, fontName, bAllpara);
		return res;
	}

	public static int setCellColor(int id, int tid, int row, int col, String color, int all_paras) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bAllpara = false;
		if (all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellColor(tid, row-1, col-1, color, bAllpara);
		return res;
	}

	public static int setCellSize(int id, int tid, int row, int col, int size, int all_paras) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bAllpara = false;
		if (all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellSize(tid, row-1, col-1, size, bAllpara);
		return res;
	}

	public static int setCellBold(int id, int tid, int row, int col, int val, int all_paras) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bVal = false;
		if (val != 0)
			bVal = true;
		boolean bAllpara = false;
		if (all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellBold(tid, row-1, col-1, bVal, bAllpara);
		return res;
	}

	public static int setCellItalic(int id, int tid, int row, int col, int val, int all_paras) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bVal = false;
		if (val != 0)
			bVal = true;
		boolean bAllpara = false;
		if (all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellItalic(tid, row-1, col-1, bVal, bAllpara);
		return res;
	}

	public static int setCellTextValign(int id, int tid, int row, int col, String type, int all_paras) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bAllpara = false;
		if (all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellTextValign(tid, row-1, col-1, type, bAllpara);
		return res;
	}

	public static int setCellValign(int id, int tid, int row, int col, String type) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Shifts both indexes like the setters above but takes no all_paras flag.
		res = docs[id].setCellValign( tid, row-1, col-1, type);
		return res;
	}
	
	//pic
	public static int readImageFile(int id, String filepath, String fname, int bLinked) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bLink = (bLinked == 0)?false:true;
		// bLinked becomes a boolean; filepath and fname reach the Document unchanged.
		res = docs[id].readImageFile(filepath, fname, bLink);
		return res;
	}

	public static int addImage(int id, int width, int height, int linked, int newpara) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean bLink = (linked == 0)?false:true;
		boolean bPara = (newpara == 0)?false:true;
		res = docs[id].addImage(width, height, bLink, bPara);
		return res;
	}

	public static int addImageToCell(int id, int tid, int row, int col, int bAdd, int bLinked, int width, int height, int bNewPara) {
		int res = invalid(id);
		if (res < 0)
			return res;
		boolean badd = (bAdd == 0)?false:true;
		boolean blink = (bLinked == 0)?false:true;
		boolean bnewp = (bNewPara == 0)?false:true;
		// Same index shifting and flag conversion as the other addImageToCell overloads, but it
		// passes only sizes and flags, with no file names.
		return docs[id].addImageToCell(tid, row-1, col-1, badd, blink, width, height, bnewp);
	}

	// Utility: remove characters not allowed in XML, e.g. escape 0x1b ( ASCII:27 )
	public static String removeInvalidXMLCharacters(String in) {
		// Kept are tab, LF, CR and the three XML 1.0 character ranges in the test below. For
		// example, "a" followed by ESC and then "b" yields "ab". A null input throws
		// NullPointerException at in.length().
		StringBuilder out = new StringBuilder();
		// The starting value is never read, because the body assigns codePoint before the
		// increment uses it.
		int codePoint = 1;
	    // Advances one char for a BMP character and two for a surrogate pair, so a supplementary
	    // character such as U+1F600 is kept whole.
	    for(int i = 0; i < in.length(); i += Character.charCount(codePoint)) {
	        codePoint = in.codePointAt(i);
		    // An unpaired surrogate decodes to a value in 0xD800 to 0xDFFF, which none of the
		    // ranges cover, so it is dropped.
		    if (codePoint == 0x9 ||
	                    codePoint == 0xA ||
	                    codePoint == 0xD || 
	                   (codePoint >= 0x20 && codePoint <= 0xD7FF) ||
	                   (codePoint >= 0xE000 && codePoint <= 0xFFFD) ||
	                   (codePoint >= 0x10000 && codePoint <= 0x10FFFF)){
	            out.append(Character.toChars(codePoint));
	        }
	    }
    	return out.toString();
	}

	public static int setCellBorder(int id, int tid, int row, int col, String type, String val, String color, int sz) {
		int res = invalid(id);
		if (res < 0)
			return res;
		// Row and col pass through unshifted, unlike most of the cell format setters above, which
		// subtract one.
		res = docs[id].setCellBorder(tid, row, col, type, val, color, sz);
		return res;
	}
	
	public static int setPSpacing(int id, String dir, int twip) {
		int res = invalid(id);
		if(res < 0)
			return res;
		res = docs[id].setPSpacing(dir, twip);
		return res;
	}
	
	public static int setRUnderline(int id, String style) {
		int res = invalid(id);
		if(res < 0)
			return res;
		res = docs[id].setRUnderline(style);
		return res;
	}

	public static int setRStrikeout(int id, int bVal) {
		int res = invalid(id);
		if(res < 0)
			return res;
		boolean isStrike = false;
		if(bVal != 0)
			isStrike = true;
		res = docs[id].setRStrikeout(isStrike);
		return res;
	}
	
	public static int setCellUnderline(int id, int tid, int row, int col, String val, int all_paras) {
		
		int res = invalid(id);
		if(res < 0)
			return res;
		// Same pattern as the other cell setters: both indexes are shifted and all_paras becomes a
		// boolean.
		boolean bAllpara = false;
		if(all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellUnderline(tid, row-1, col-1, val, bAllpara);
		return res;
	}
		
	public static int setCellStrikeout(int id, int tid, int row, int col, int val, int all_paras) {
		
		int res = invalid(id);
		if(res < 0)
			return res;
		boolean bVal = false;
		if(val != 0)
			bVal = true;
		boolean bAllpara = false;
		if(all_paras != 0)
			bAllpara = true;
		res = docs[id].setCellStrikeout(tid, row-1, col-1, bVal, bAllpara);
		return res;
	}

	// merge cell
	public static int setCellSpan(int id, int tid, int row, int col, int rowspan, int colspan) {
		
		int res = invalid(id);
		if(res < 0)
			return res;
		// Neither index is shifted, and rowspan and colspan go to the Document together.
		res = docs[id].setCellSpan(tid, row, col, rowspan, colspan);
		return res;
	}
	
	public static int setTableName(int id, int tid, String tname){
		int res = invalid(id);
		if(res < 0)
			return res;
		res = docs[id].setTableName(tid, tname);
		return res;
	}
	
	public static String getTableInfo(int id, String olang){
		
		int res = invalid(id);
		// Returns null on an invalid id, whereas getMainDocPartObjectAsString returns an empty
		// string in that case.
		if(res < 0)
			return null;
		String sres = docs[id].getTableInfo(olang);
		return sres;
	}
	
	public static int appendDoc(int id, String url) {
		int res = invalid(id);
		if( res < 0 )
			return res;
		// The open document must pass invalid() before the url is forwarded; Document.appendDoc's
		// result is returned unchanged.
		res = docs[id].appendDoc(url);
		return res;
	}
	
	public static int modCellJc(int id, int tid, int row, int col, String jcval) {
		int res = invalid(id);
		if( res < 0 )
			return res;
		res = docs[id].modCellJc(tid, row-1, col-1, jcval);
		return res;
	}
	
	public static int mergeDoc(String srcdoc, String destdoc, int replace) {
		// Needs no slot: it skips invalid() and calls the static Document.mergeDoc with the two
		// paths, so it works with no document open and leaves the slot array untouched.
		int res = 0;
		boolean breplace = false;
		if(replace != 0) breplace = true;
		
		res = Document.mergeDoc(srcdoc, destdoc, breplace);
		return res;
	}

	public static int setCellNFormat(int id, int tid, int row, int col, String fmt) {
		int res = invalid(id);
		if( res < 0)
			return res;
		// setCellNFormat and addLinebreakToCell pass row and col unshifted.
		res = docs[id].setCellNFormat(tid, row, col, fmt);
		return res;
	}
	
	public static int addLinebreakToCell(int id, int tid, int row, int col) {
		int res = invalid(id);
		if( res < 0)
			return res;
		res = docs[id].addLinebreakToCell(tid, row, col);
		return res;
	}
	
	public static int setRCaps(int id, String pattern) {
		int res = invalid(id);
		if( res < 0)
			return res;
		
		res = docs[id].setRCaps(pattern);
		return res;
	}
	
	public static int setCellCaps(int id, int tid, int row, int col, String pattern, int all_paras) {
		
		int res = invalid(id);
		if(res < 0)
			return res;
		boolean bAllpara = false;
		if(all_paras != 0)
			bAllpara = true;
		// Shifts both indexes, matching the other cell format setters that take all_paras.
		res = docs[id].setCellCaps(tid, row-1, col-1, pattern, bAllpara);
		return res;
	}

	public static int addSectionBreak(int id) {
		int res = invalid(id);
		if( res < 0)
			return res;
		// Like the other break helpers, it runs only after the validity check and returns the
		// Document's code.
		res = docs[id].addSectionBreak();
		return res;
	}
 }
