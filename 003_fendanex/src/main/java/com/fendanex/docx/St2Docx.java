package com.fendanex.docx;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.docx4j.Docx4jProperties;

/**
 * This class provides methods to interface with Stata.
 * 
 */
public class St2Docx {
    /**
     * This is the size of the handle table. At most this many documents can be open at once.
     */
    private static final int MAX_DOCS= 50;

	public static final int ERR_GENERAL_DOC		= 16510; ///< An error occurred with document handler
	public static final int ERR_GENERAL_DOC_MOD	= 16511; ///< An error occurred with the modification of the document
	public static final int ERR_GENERAL	 		= 16512; ///< An error occurred
	public static final int ERR_OUT_RANGE_DOC	= 16513; ///< Document handler is out of range
	public static final int ERR_INVALID_DOC 	= 16514; ///< Document is invalid
	public static final int ERR_OUT_RANGE_TBL	= 16515; ///< Table ID is out of range
	public static final int ERR_INVALID_TBL		= 16516; ///< Table ID is invalid
	public static final int ERR_OUT_RANGE_ROW	= 16517; ///< Row ID is out of range
	public static final int ERR_OUT_RANGE_COL	= 16518; ///< Column ID is out of range
	public static final int ERR_NO_CUR_PARA		= 16519; ///< Invalid operation, no current paragraph
	public static final int ERR_INVALID_PROP	= 16520; ///< Property value is invalid
	public static final int ERR_TOOMANY_DOC		= 16521; ///< Too many documents already handled
	public static final int ERR_DEL_LASTROW		= 16522; ///< Cannot delete the row. The table only has a one row left.
	public static final int ERR_DEL_LASTCOL		= 16523; ///< Cannot delete the column. The table only has a one column left.
	public static final int ERR_INVALID_IMG		= 16524; ///< Invalid image object: local file name not valid
	public static final int ERR_NOT_SUPPORT  	= 16525; ///< Operation not supported yet
	public static final int ERR_TOOMANY_COL		= 16526; ///< Number of columns exceeds maximum
	public static final int ERR_NOCUR_TEXT		= 16527; ///< Not a text run object
    
	/**
	 * These file error codes use a separate, smaller range from the 165xx document codes. Like
	 * those, they are returned negated.
	 */
	public static final int ERR_FILE_CANNOTREAD 	= 601; 
	public static final int ERR_FILE_EXISTS 		= 602;
	public static final int ERR_FILE_CANOT_DEL		= 3621;
	public static final int ERR_FILE_INVALID		= 3602;
	
	
	/**
	 * newTable rejects more columns than this with -ERR_TOOMANY_COL.
	 */
	public final static int MAX_TABLE_COLS = 63;
	
	/**
	 * Slots are indexed by handle. A null slot is free. The array itself stays null until init()
	 * runs.
	 */
	private static Document[] docs= null;
	
	static {
        // select the xpath factory implementation
        System.setProperty("javax.xml.xpath.XPathFactory:http://java.sun.com/jaxp/xpath/dom", 
                "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
        
		// disable docx4j's log4j configuration
        Docx4jProperties.getProperties().setProperty("docx4j.Log4j.Configurator.disabled", "true");
		
        // set the application name and version
        Docx4jProperties.getProperties().setProperty("docx4j.Application", "Stata");
        Docx4jProperties.getProperties().setProperty("docx4j.AppVersion", "13.0");
			
		// set the default creator
		Docx4jProperties.getProperties().setProperty("docx4j.dc.creator.value", "Stata");
		Docx4jProperties.getProperties().setProperty("docx4j.dc.lastModifiedBy.value", "Stata");
		
		// turn off docx4j, Apache Commons and root logging
		Logger.getLogger("org.apache.commons").setLevel(Level.OFF);		
		Logger.getLogger("org.docx4j").setLevel(Level.OFF);
		Logger.getLogger("org.docx4j.jaxb").setLevel(Level.OFF);
		Logger.getLogger("org.docx4j.document.wordprocessingml").setLevel(Level.OFF);
		Logger.getLogger("org.docx4j.openpackaging").setLevel(Level.OFF);
		Logger.getLogger("org.docx4j.openpackaging.io").setLevel(Level.OFF);
		Logger.getLogger("org.docx4j.openpackaging.packages").setLevel(Level.OFF);
		Logger.getLogger("org.docx4j.openpackaging.parts").setLevel(Level.OFF);
		Logger.getLogger("org.docx4j.fonts").setLevel(Level.OFF);
		Logger.getRootLogger().setLevel(Level.OFF);
	}

	/**
	 * Init() initializes the java object to handle multiple documents.
	 */
	public static void init() {
		if (docs==null) {
			docs= new Document[MAX_DOCS];
		}
	}

	/**
	 * ChkID() validates that the specified handle is valid.
	 * @param	id The document handle to be checked
	 * @return	If the handle is valid, 0 is returned.
	 * 			Otherwise:
	 * 			ERR_OUT_RANGE_DOC	Document handler is out of range
	 * @see	St2Docx#init()
     */
	public static int chkID(int id) {
		// Allocating the array here lets every index into docs after a successful chkID work even
		// after zap() has set docs to null.
		init();
		// Valid handles are 0 to MAX_DOCS-1, so 0 to 49.
		if (id>=0 && id < MAX_DOCS) {
			return 0;
		} else {
			// Error codes are returned negated, so any negative result means failure. The same
			// convention holds throughout this class.
			return -ERR_OUT_RANGE_DOC;
		}
	}
	
	/**
	 * Zap() closes the specified document and frees its memory.
	 * @param	id The document handle to be closed
	 * @return	If the operation succeeds, 0 is returned.
	 * 			Otherwise:
	 * 			ERR_OUT_RANGE_DOC	Document handler is out of range
	 * @see		St2Docx#init()
     */
	public static int zap(int id) {
		// This only drops the reference to the Document. Unlike invalid(int), it does not call
		// Document.zap().
		if (chkID(id)<0) return -ERR_OUT_RANGE_DOC;
		docs[id]= null;
		return 0;
	}
    
	/**
	 * closeAll() closes all documents. This method is to be called when the Stata session is to be terminated.
	 * @return 0
	 * @see  St2Docx#zap()
	 */
	public static int closeAll() {
		// The result of zap() is ignored, so closeAll returns 0 even if no document was ever
		// opened.
		zap();
		return 0;
	}
	
	/**
	 * Zap() closes all documents and frees up the docs object.
	 * @return	If the operation succeeds, 0 is returned.
	 * 			Otherwise:
	 * 			ERR_GENERAL		An error occurred
	 * @see	St2Docx#init()
     */
	public static int zap() {
		// If init() never ran, this returns -ERR_GENERAL without changing anything.
		if (docs==null) return -ERR_GENERAL;
		for (int i=0; i<docs.length; i++) docs[i]= null;
		// With docs null, the next call to chkID, first or init allocates a fresh empty array.
		// getDocInUseCount reports 0 until then.
		docs= null;
		return 0;
	}
    
	/**
	 * first() looks for the first available document handle.
	 * @return If a free handle is found, its value is returned, otherwise:
	 * 			ERR_GENERAL		An error occurred
	 */
	public static int first() {
		init();
		for (int i=0; i<docs.length; i++) {
			// Returns the lowest free slot, so handles released by zap or invalid are reused
			// first.
			if (docs[i]==null) return i;
		}
		return -ERR_GENERAL;
	}
    
	/**
	 * newDoc() creates a new Document in the specified location of the doc array.
	 * @param	id the document handle to check
	 * @return	If the operation succeeds, handle is returned.
	 * 			Otherwise:
	 * 			ERR_OUT_RANGE_DOC	Document handler is out of range
	 * 			ERR_INVALID_DOC		Document is invalid
	 */
	public static int newDoc(int id)
	{
		if (chkID(id)<0) return -ERR_OUT_RANGE_DOC;
		// Any Document already in this slot is replaced. The slot is filled before open() runs, so
		// it stays occupied even when open() fails.
		docs[id]= new Document();
		int i= docs[id].open();
		if (i<0) return -ERR_INVALID_DOC;
		return id;
	}
    
	/**
	 * newDoc()  creates a new Document.
	 * @return	If the operation succeeds, handle is returned.
	 * 			Otherwise:
	 * 			ERR_GENERAL			An error occurred
	 *			ERR_TOOMANY_DOC		Too many documents already handled
	 */
	public static int newDoc() {
		int id= first();
		// A full table is reported as -ERR_TOOMANY_DOC. A failure inside newDoc(int) is reduced to
		// -ERR_GENERAL.
		if (id<0) return -ERR_TOOMANY_DOC;
		int i= newDoc(id);
		if (i<0) return -ERR_GENERAL;
		return id;
	}
    
	/**
	 * invalid() checks if the handle indicates an invalid document.
	 * An invalid document is released.
	 * @param	id the document handle to check
	 * @return	
	 * If the document is valid, 0 is returned, otherwise:
	 * 			ERR_OUT_RANGE_DOC	Document handler is out of range
	 * 			ERR_INVALID_DOC		Document is invalid
	 * @see	Document#invalid()
	 */
	public static int invalid(int id) {
		// Every per-document wrapper below calls this first. Its negative code is returned as is,
		// so callers see either -ERR_OUT_RANGE_DOC or -ERR_INVALID_DOC before any Document method
		// runs.
		int res= 0;
		res= chkID(id);
		if (res<0) return res;
		if (docs[id]==null) return -ERR_INVALID_DOC;
		// An invalid Document is released and its slot cleared. Later calls with the same handle
		// then stop at the null check and also get -ERR_INVALID_DOC, and first() can hand the slot
		// out again.
		if (docs[id].invalid()==true) {
			docs[id].zap();
			docs[id]= null;
			return -ERR_INVALID_DOC;
		}
		return 0;
	}
    
	/**
	 * outPara() adds a paragraph containing the input text.
	 * @param	id the document handle
	 * @param	s text to add to the document
	 * @return	If the text is added successfully, 0 is returned.
	 * 			Otherwise:
	 * 			ERR_GENERAL_DOC_MOD	An error occurred with modification of document
	 * @see	Document#outPara(String) 
	 */
	public static int outPara(int id, String s) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i=docs[id].outPara(s);
		return i;
	}
	
	public static int outPara(int id, String s, boolean bold, boolean it) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i=docs[id].outPara(s, bold, it);
		return i;
	}
	
	/**
	 * addToPara() adds text to an existing paragraph.
	 * @param	id the document handle
	 * @param	s text to add to the paragraph
	 * @return	If the text is added successfully, 0 is returned.
	 * 			Otherwise:
	 * 			ERR_NO_CUR_PARA	Invalid operation, there is no current paragraph
	 * 			ERR_GENERAL_DOC_MOD	An error occurred with modification of document
	 * @see	Document#addToPara(String)
	 */
	public static int addToPara(int id, String s) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addToPara(s);
		return i;
	}
	
	/**
	 * outTable() appends a new table with the matrix data, using the format "%.4f"
	 * @param	id		The document handle
	 * @param	matname The name of the matrix
	 * @see	Document#outTable(String, boolean, String)
	 */
    public static int outTable(int id, String matname) {
		String format = "%.4f"; 
		int res= invalid(id);
		if (res<0) return res;
		
		// The boolean argument is always true in these matrix overloads.
		int i= docs[id].outTable(matname, true, format);
		return i;
	}
	
    /**
     * addTable() adds a new table with the given size
     * @param  id	The document handle
     * @param	rows the number of rows to add
     * @param   cols the number of columns to add
     * @see	Document#addTable(int, int)
     */
    public static int addTable(int id, int rows, int cols) {
    	int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addTable(rows, cols);
		return i;
    }
	
	
	/**
	 * outTable() appends a new table with the matrix data
	 * @param	id		The document handle
	 * @param	matname The name of the matrix
	 * @param	fmt the format of the numerical data
	 * @see	Document#outTable(String, boolean, String)
	 */
	public static int outTable(int id, String matname, String fmt) {
		int res= invalid(id);
		if (res<0) return res;

		int i= docs[id].outTable(matname, true, fmt);
		
		return i;
	}
	
	/**
	 * outTable() an extended call of matrix table output.
	 * An empty format falls back to "%.4f".
	 * @param	id		The document handle
	 * @param	matname The name of the matrix
	 * @param	row flag for the row names
	 * @param	srow the names of the rows
	 * @param	col flag for the column names
	 * @param	scol the names of the columns
	 * @param	tblname the table name
	 * @param	misval the text for missing values
	 * @param	fmt the format of the numerical data
	 * @param	hla the horizontal alignment
	 */
	public static int outTable(int id, String matname, int row, String[] srow,
			int col, String[] scol, String tblname, String misval, 
			String fmt, String hla) {
		int res= invalid(id);
		if (res<0) return res;
		
		// A blank format falls back to "%.4f". A null fmt throws on trim().
		if (fmt.trim().isEmpty()) fmt= "%.4f";
		
		int i= docs[id].outTable(matname, row, srow, col, scol, tblname, misval, fmt, hla);
		
		return i;
	}
	
	/**
	 * modCell() modify the value/behavior of a cell
	 * @param	id Document handler
	 * @param	tblid Table id
	 * @param	rowid Row id (1-based)
	 * @param	cellid Cell id (1-based)
	 * @param	append nonzero = append; 0 = overwrite
	 * @param	val String to add to cell
	 * @return	0 if successful error code otherwise
	 * @see	Document#modCell(int, int, int, boolean, String)
	 */
	public static int modCell(int id, int tblid, int rowid, int cellid, int append, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean badd= false;
		// Any nonzero value means append. Only 0 means overwrite.
		if (append!=0) badd= true;
		
		// Row and cell ids arrive 1-based and are converted to 0-based here. For example, row 1,
		// cell 1 becomes 0, 0.
		int i= docs[id].modCell(tblid, rowid-1, cellid-1, badd, val);
		
		return i;
	}
	
	public static int addToCell(int id, int tblid, int rowid, int cellid, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		// Row and cell ids are passed on unchanged here, unlike modCell, which subtracts one from
		// each.
		int i= docs[id].addtoCell(tblid, rowid, cellid, val);
		
		return i;
	}
	
	public static int addCell(int id, int tblid, int rowid, int cellid, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		// Only the row id is converted to 0-based. The cell id is passed as received.
		int i= docs[id].addCell(tblid, rowid-1, cellid, val);
		
		return i;
	}
	
	public static int rmCell(int id, int tblid, int rowid, int cellid) {
		int res= invalid(id);
		if (res<0) return res;
		
		// Row and cell ids are passed on unchanged.
		int i= docs[id].rmCell(tblid, rowid, cellid);
		
		return i;
	}
	
	public static int rmLastCell(int id, int tblid, int rowid) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].rmLastCell(tblid, rowid);
		
		return i;
	}
	
	public static int rmFirstCell(int id, int tblid, int rowid) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].rmFirstCell(tblid, rowid);
		
		return i;
	}
	
	public static int addRowBefore(int id, int tblid, int refid, int size) {
		int res= invalid(id);
		if (res<0) return res;
		
		// Only refid is converted to 0-based. No cell values are supplied for the new row.
		int i= docs[id].addRowBefore(tblid, refid-1, size, null);
		
		return i;
	}
	
	public static int addRowAfter(int id, int tblid, int refid, int size) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addRowAfter(tblid, refid-1, size, null);
		
		return i;
	}
	
	public static int addRow(int id, int tblid, int refid, int size, String vals[]) {
		int res= invalid(id);
		if (res<0) return res;
		
		// refid is passed on unchanged, unlike addRowBefore and addRowAfter.
		int i= docs[id].addRow(tblid, refid, size, vals);
		
		return i;
	}
    
	public static int rmRow(int id, int tblid, int rowid) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].rmRow(tblid, rowid);
		
		return i;
	}
	
	public static int setCellColSpan(int id, int tid, int rowid, int cellid,
			int colSpan) {
		int res= invalid(id);
		if (res<0) return res;
		
		// Row and cell ids are passed on unchanged.
		int i= docs[id].setCellColSpan(tid, rowid, cellid, colSpan);
		
		return i;
	}
	
	public static int setCellRowSpan(int id, int tid, int rowid, int cellid,
			int rspan) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellRowSpan(tid, rowid, cellid, rspan);
		
		return i;
	}
	
	public static int setJc(int id, int tid, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setJc(tid, val);
		
		return i;
	}
	
	public static int setTableWidth(int id, int tid, String type, int width) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setTableWidth(tid, type, width);
		
		return i;
	}
	
	public static int setCellWidth(int id, int tid, int rowid, int cellid, String type, int width) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellWidth(tid, rowid, cellid, type, width);
		
		return i;
	}

	public static int addImageToCell(int id, int tid, int rowid, int cellid, String pwd,
		String filename, int cx, int cy, int replace) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addImageToCell(tid, rowid-1, cellid-1, pwd, filename, cx, cy, replace);
		
		return i;
	}
	
	public static int addImageToCell(int id, int tid, int rowid, int cellid,
			int appe, int linkit, String pwd, String filename, int cx,
			int cy) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean badd= false, blink= false;
		if (appe!=0) badd= true;
		if (linkit!=0) blink= true;
		
		return docs[id].addImageToCell(tid, rowid-1, cellid-1, badd, blink, pwd, filename, cx, cy);
	}
	
	public static int getCellWidth(int id, int tid, int rowid, int cellid) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].getCellWidth(tid, rowid, cellid);
		
		return i;
	}
	
	public static int setTableBorder(int id, int tid, String name,
			String color, int shadow, int space, int sz, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setBorder(tid, name, color, shadow, space, sz, val);
		
		return i;
	}
	
	public static int setRowBorder(int id, int tid, int rowid, String name,
			String color, int shadow, int space, int sz, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setRowBorder(tid, rowid, name, color, shadow, space, sz, val);
		
		return i;
	}
	
	public static int rmRowBorder(int id, int tid, int rowid, String where) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].rmRowBorder(tid, rowid, where);
		
		return i;
	}
	
	public static int addTableToCell(int id, int tid, int rowid,
			int cellid, int tsrcid, int replace, int copy) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addTableToCell(tid, rowid-1, cellid-1, tsrcid, replace, copy);
		
		return i;
	}
	
	public static int modCellPjc(int id, int tid, int rowid, int cellid,
			String jc) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].modCellPjc(tid, rowid-1, cellid-1, jc);
		
		return i;
	}
    
	public static int setPaperSize(int id, String size, int landscape) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean land= false;
		if (landscape!=0) land= true;
		
		int i= docs[id].setPaperSize(size, land);
		
		return i;
	}
	
	public static int setPaperSize(int id, String size) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setPaperSize(size);
		
		return i;
	}
	
	public static int setPaperSize(int id, int landscape) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean land= false;
		if (landscape!=0) land= true;
		
		int i= docs[id].setPaperSize(land);
		
		return i;
	}
	
	public static int setPInd(int id, String where, int twips) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setPInd(where, twips);
		return i;
	}
	
	public static int setPRFonts(int id, String font) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setPRFonts(font);
		
		return i;
	}
	
	public static int setPB(int id, int bold) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean isbold= false;
		if (bold!=0) isbold= true;
		
		int i= docs[id].setPB(isbold);
		
		return i;
	}
	
	public static int setPI(int id, int ita) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean isita= false;
		if (ita!=0) isita= true;
		
		int i= docs[id].setPI(isita);
		
		return i;
	}
    
	public static int setPSz(int id, int twips) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setPSz(twips);
		
		return i;
	}
	
	public static int setPColor(int id, String color) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setPColor(color);
		
		return i;
	}
	
	public static int setPValign(int id, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setPValign(val);
		
		return i;
	}
	
	public static int setPJc(int id, String jc) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setPJc(jc);
		return i;
	}
	
	public static int paraAddText(int id, String s, int keepspace, int useParaRPr) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean bspace= false, buse= false;
		if (keepspace!=0) bspace= true;
		if (useParaRPr!=0) buse= true;
		
		int i= docs[id].paraAddRun(s, bspace, buse);
		return i;
	}

	public static int setRRFonts(int id, String font) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setRRFonts(font);
		
		return i;
	}

	public static int setRB(int id, int bold) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean isbold= false;
		if (bold!=0) isbold= true;
		
		int i= docs[id].setRB(isbold);
		
		return i;
	}
	
	public static int setRI(int id, int ita) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean isita= false;
		if (ita!=0) isita= true;
		
		int i= docs[id].setRI(isita);
		
		return i;
	}
    
	public static int setRSz(int id, int sz) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setRSz(sz);
		
		return i;
	}
	
	public static int setRValign(int id, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setRValign(val);
		
		return i;
	}
	
	public static int setRColor(int id, String color) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setRColor(color);
		
		return i;
	}
	
	public static int addImage(int id, String pwd, String filename,
			int cx, int cy, int linkit, int newp) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean blink= false;
		if (linkit!=0) blink= true;
		
		boolean bnewp= false;
		if (newp!=0) bnewp= true;
		
		int i= docs[id].addImage(pwd, filename, cx, cy, blink, bnewp);

		return i;
	}
	
	public static int getWritableWidthTwips(int id) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].getWritableWidthTwips();
		
		return i;
	}
	
	public static int newTable(int id, int rows, int cols, int width, int add, int newP) {
		int res= invalid(id);
		if (res<0) return res;
		
		// The column limit is checked before the lower bounds. If both cols and rows are out of
		// range, the column error wins. For example, 64 columns gives -ERR_TOOMANY_COL.
		if (cols>MAX_TABLE_COLS) return -ERR_TOOMANY_COL;
		
		if (cols<=0) return -ERR_OUT_RANGE_COL;
		if (rows<=0) return -ERR_OUT_RANGE_ROW;
		
		boolean badd= false, bnew= false;
		if (add!=0) badd= true;
		if (newP!=0) bnew= true;
		
		int i= docs[id].newTable(rows, cols, width, badd, bnew);
			
		return i;
	}
    
	public static int tableFillRow(int id, int tblid, int rowid,
			int startcol, String[] vals, int replace) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean brep= false;
		if (replace!=0) brep= true;
		
		int i= docs[id].tableFillRow(tblid, rowid, startcol, vals, brep);
		return i;
	}

	public static int tableAddMatrix(int id, int tblid, String matname,
			int userow, String[] rownames, int usecol, String[] colnames,
			String zeroth, String fmt, int usemiss, String misval) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean buserow= false, busecol= false, busemiss= false;
		
		if (userow!=0) buserow= true;
		if (usecol!=0) busecol= true;
		if (usemiss!=0) busemiss= true;
		
		int i= docs[id].tableAddMatrix(tblid, matname, buserow, rownames, busecol, colnames, zeroth, 
				fmt, busemiss, misval);
		return i;
	}
		
	/**
	 * When every slot is taken, first() returns a negative value. loadDoc(int, String) then
	 * rejects it in chkID, so a full table reports -ERR_GENERAL here, the same as a failed load.
	 */
	public static int loadDoc(String s) {
		int id= first();
		int i= loadDoc(id, s);
		if (i<0) return -ERR_GENERAL;
		return id;
	}
	
	public static int loadDoc(int id, String s) {
		// An out-of-range handle is reported as -ERR_INVALID_DOC here, not -ERR_OUT_RANGE_DOC as
		// in newDoc(int).
		if (chkID(id)<0) return -ERR_INVALID_DOC;
		// Any Document already held in this slot is replaced without being closed.
		docs[id]= new Document();
		int i= docs[id].loadDocx(s);
		// The negative code from loadDocx is passed through unchanged. On success the handle is
		// returned, not 0.
		if (i<0) return i;
		return id;
	}
	
	public static int getMainDocPartSize(int id) {
		// Any handle failure is reported as -ERR_INVALID_DOC, including an out-of-range handle.
		if (invalid(id) <0) return -ERR_INVALID_DOC;
		return docs[id].getMainDocPartSize();
	}
	
	public static String getMainDocPartObjectAsString(int id, int i) {
		// This method returns a String, so failure is signalled by an empty string rather than a
		// negative code.
		if (invalid(id) <0) return "";
		return docs[id].getMainDocPartObjectAsString(i);
	}

	public static int saveDoc(int id, String s, int force) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean bforce=false;
		if (force!=0) bforce=true;
		
		// Any nonzero force is passed as true. The save result is returned unchanged.
		int i= docs[id].save(s, bforce);
		return i;
	}
	
	public static int outPara(int id, String str, String style) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].outPara(str, style);
		return i;
	}

	public static int setDefaultFont(int id, String fname) {
		int res= invalid(id);
		if (res<0) return res;
		
		// A blank font name is accepted as a no-op and returns 0. A null name throws on trim().
		if (fname.trim().isEmpty()) return 0;
		
		int i= docs[id].setDefaultFont(fname);
		return i;
	}

	public static int setDefaultSize(int id, int size) {
		int res= invalid(id);
		if (res<0) return res;

		int i= docs[id].setDefaultSize(size);
		return i;
	}
    
	public static int setDefaultColor(int id, String color) {
		int res= invalid(id);
		if (res<0) return res;
		
		// A blank color is a no-op returning 0. A null color throws on trim().
		if (color.trim().isEmpty()) return 0;
		
		int i= docs[id].setDefaultColor(color);
		return i;
	}
	
	public static int getColumnCount(int id, int tblid, int i) {
		int res= invalid(id);
		if (res<0) return res;
		
		// The row index i is converted to 0-based. tblid is passed as received.
		int j= docs[id].getColumnCount(tblid, i-1);
		return j;
	}
	
	public static int getRowCount(int id, int tblid) {
		int res= invalid(id);
		if (res<0) return res;
		
		int j= docs[id].getRowCount(tblid);
		return j;
	}
	
	public static int addPageBreak(int id) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addPageBreak();
		return i;
	}
	
	public static int addLineBreak(int id) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addLineBreak();
		return i;
	}
	
	public static int getMaxDocs() {
		return MAX_DOCS;
	}
	
	public static int isDocInUse(int id) {
		int res= chkID(id);
		if (res < 0) return res;
		
		// Returns 1 for an occupied slot and 0 for a free one. A negative result means the handle
		// is out of range.
		if (docs[id] == null) {
			return 0;
		} else {
			return 1;
		}
	}
	
	public static int getDocInUseCount() {
		int res= 0;
		// Unlike the other lookups, this does not call init(). With no array it reports 0
		// documents.
		if (docs==null) return res;
		
		for (int i=0; i<docs.length; i++) {
			if (docs[i]!=null) res++;
		}
		
		return res;
	}
	
	public static int setParaShd(int id, String fill, String color, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i=docs[id].setParaShd(fill, color, val);
		return i;
	}
	
	public static int setParaPropToText(int id) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i=docs[id].setParaPropToText();
		return i;
	}

	public static int addCr(int id) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i=docs[id].addCr();
		return i;
	}
	
	public static int addTextToRun(int id, String t, int preserve) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean bSpace= false;
		if (preserve!=0) bSpace= true;
		
		int i=docs[id].addTextToRun(t, bSpace);
		return i;
	}
	
	public static int addTabToRun(int id) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i=docs[id].addTabToRun();
		return i;
	}
	
	public static int setRunShd(int id, String fill, String color, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i=docs[id].setRunShd(fill, color, val);
		return i;
	}
	
	public static int setRunHightlight(int id, String colorname) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setRunHighlight(colorname);
		return i;
	}
	
	public static int addSymbol(int id, String font, String chara) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].addSymbol(font, chara);
		return i;
	}
	
	public static int addUnicodeChar(int id, String charCode, int hex) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean ishex= false;
		if (hex!=0) ishex= true;
		
		int i= docs[id].addUnicodeChar(charCode, ishex);
		
		return i;
	}
	
	public static int setTblInd(int id, int tblid, String where, int twips) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setTblInd(tblid, where, twips);
		return i;
	}
	
	public static int setTblCellMargin(int id, int tblid, String name,
			String type, int w) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setTblCellMargin(tblid, name, type, w);
		return i;
	}
	
	public static int setCellSpacing(int id, int tblid, String type, int w) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellSpacing(tblid, type, w);
		return i;
	}
	
	public static int setLayout(int id, int tblid, String type) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setLayout(tblid, type);
		return i;
	}
	
	public static int setRowCantSplit(int id, int tblid, int rowid, int split) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean b= false;
		if (split!=0) b= true;
		
		// The row id is converted from 1-based to 0-based.
		int i= docs[id].setRowCantSplit(tblid, rowid-1, b);
		return i;
	}
	
	public static int setRowHeader(int id, int tblid, int rowid, int head) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean b= false;
		if (head!=0) b= true;
		
		int i= docs[id].setRowHeader(tblid, rowid-1, b);
		return i;
	}
	
	public static int setRowJc(int id, int tblid, int rowid, String type) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setRowJc(tblid, rowid-1, type);
		return i;
	}

	public static int setCellShd(int id, int tid, int ri, int ci, String fill, String color, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		// Row and cell ids are converted from 1-based to 0-based.
		int i= docs[id].setCellShd(tid, ri-1, ci-1, fill, color, val);
		return i;
	}
	
	public static int setCellFont(int id, int tid, int ri, int ci, String font) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellFont(tid, ri-1, ci-1, font);
		return i;
	}
	
	public static int setCellColor(int id, int tid, int ri, int ci, String color) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellColor(tid, ri-1, ci-1, color);
		return i;
	}
	
	public static int setCellSize(int id, int tid, int ri, int ci, int hps) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellSize(tid, ri-1, ci-1, hps);
		return i;
	}
	
	public static int setCellBold(int id, int tid, int ri, int ci, int isbold) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean b= false;
		if (isbold!=0) b=true;
		
		int i= docs[id].setCellBold(tid, ri-1, ci-1, b);
		return i;
	}
	
	public static int setCellItalic(int id, int tid, int ri, int ci, int ita) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean i= false;
		if (ita!=0) i=true;
		
		// res is reused to hold the result from the Document.
		res= docs[id].setCellItalic(tid, ri-1, ci-1, i);
		return res;
	}
	
	public static int setCellTextValign(int id, int tid, int ri, int ci, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellTextValign(tid, ri-1, ci-1, val);
		return i;
	}
	
	public static int setCellValign(int id, int tid, int ri, int ci, String val) {
		int res= invalid(id);
		if (res<0) return res;
		
		int i= docs[id].setCellValign(tid, ri-1, ci-1, val);
		return i;
	}
	
	public static int readImageFile(int id, String pwd, String filename, int link) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean bLink= false;
		if (link!=0) bLink= true;

		int i= docs[id].readImageFile(pwd, filename, bLink);
		return i;
	}
	
	public static int addImage(int id, int cx, int cy, int linkit, int newp) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean bLink= false, bPara= false;
		if (linkit!=0) bLink= true;
		if (newp!=0) bPara= true;
		
		int i= docs[id].addImage(cx, cy, bLink, bPara);

		return i;
	}


	public static int addImageToCell(int id, int tid, int rowid, int cellid,
			int add, int linkit, int cx, int cy) {
		int res= invalid(id);
		if (res<0) return res;
		
		boolean badd= false, blink= false;
		if (add!=0) badd= true;
		if (linkit!=0) blink= true;
		
		return docs[id].addImageToCell(tid, rowid-1, cellid-1, badd, blink, cx, cy);
	}
	
	/**
	 * Keeps only the code points allowed in XML 1.0 documents.
	 */
	public static String removeInvalidXMLCharacters(String in) {
		// A null input throws on in.length(). An empty input returns an empty string.
		StringBuilder out = new StringBuilder();
		int codePoint;
		
		for (int i=0; i<in.length();) {
			// codePointAt joins a valid surrogate pair into one code point, so characters above
			// 0xFFFF are tested as a whole and not as two halves.
			codePoint= in.codePointAt(i);
			
			boolean b= 
				codePoint ==0x9 ||
				codePoint ==0xA ||
				codePoint ==0xD ||
				codePoint >= 0x20     && codePoint <= 0xD7FF ||
				codePoint >= 0xE000   && codePoint <= 0xFFFD ||
				codePoint >= 0x10000  && codePoint <= 0x10FFFF;
			
			if ( b ) {
				out.append(Character.toChars(codePoint));
			}
			
			// Advance by one or two chars to match the code point just read. Stepping by one would
			// re-read the low half of a pair as a lone surrogate.
			i += Character.charCount(codePoint);
		}
		return out.toString();
	}


	public static int setCellBorder(int id, int tid, int ri,
			int ci, String dir, String val, String color) {
		int res= invalid(id);
		if (res<0) return res;
		// Row and cell ids are passed on unchanged, unlike the other setCell* wrappers, which
		// subtract one.
		int i= docs[id].setCellBorder(tid, ri, ci, dir, val, color);
		return i;
	}
}
