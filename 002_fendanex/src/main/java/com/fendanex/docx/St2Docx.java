/*
 * Keeps a fixed table of up to 50 Document objects and exposes them through static methods that
 * take an integer slot id instead of an object reference. Most methods first pass the id through
 * invalid(), which checks the range, whether the slot is filled and the document's own validity.
 * They then turn int flags into booleans, and in many cases turn 1-based row and column numbers
 * into 0-based ones, before forwarding to the same-named Document method and returning its int
 * result. Errors come back as negated ERR_ codes. The slot array is created on demand by init(),
 * which chkID reaches; zap() discards it, and the next call builds a fresh empty table.
 */
package com.fendanex.docx;

import org.docx4j.Docx4jProperties;

public class St2Docx {
	/**
	 * Size of the slot table, so valid ids run from 0 to 49; getMaxDocs reports it and first()
	 * searches all of it.
	 */
	private static final int MAX_DOCS = 50;

	
	/**
	 * Error codes are stored positive, and every method here returns them negated (for example
	 * -ERR_INVALID_DOC), so callers can test any result with "< 0".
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
	public static final int ERR_PAGEMARGIN_BIG = 16528;

	public static final int ERR_FILE_CANNOTREAD = 601;
	public static final int ERR_FILE_EXISTS = 602; 
	
	public static final int ERR_FILE_CANOT_DEL = 3621;
	public static final int ERR_FILE_INVALID = 3602;
	
	/**
	 * Upper bound checked by newTable before Document is asked to build a table; 63 columns pass
	 * and 64 return -ERR_TOOMANY_COL.
	 */
	public static final int MAX_TABLE_COLS = 63;
    
    /**
     * Slot table indexed by document id; a null entry means the slot is free. It stays null until
     * init() runs and is set back to null by zap().
     */
    private static Document[] docs = null;

    static {
        // Runs once when the class loads, before any Document is created through it. The first
        // property uses the standard JAXP key form "XPathFactory:<object model URI>" to select the
        // JDK's built-in XPath factory for the DOM model.
        System.setProperty("javax.xml.xpath.XPathFactory:http://java.sun.com/jaxp/xpath/dom", 
            "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
        // Turns off docx4j's own Log4j auto-configuration. The following properties set the
        // application name, version, creator and last-modified-by metadata, and a default page
        // size of LETTER, for documents docx4j builds. The last one stops the marshaller from
        // writing its version comment.
        Docx4jProperties.getProperties().setProperty("docx4j.Log4j.Configurator.disabled", "true");
        Docx4jProperties.getProperties().setProperty("docx4j.Application", "Stata");
        Docx4jProperties.getProperties().setProperty("docx4j.AppVersion", "13.0");
        Docx4jProperties.getProperties().setProperty("docx4j.dc.creator.value", "Stata");
        Docx4jProperties.getProperties().setProperty("docx4j.dc.lastModifiedBy.value", "Stata");
        Docx4jProperties.getProperties().setProperty("docx4j.PageSize", "LETTER");
        Docx4jProperties.getProperties().setProperty("docx4j.jaxb.marshal.suppressVersionComment", "true");
    }

    /**
     * Lazily allocates the slot table. Repeated calls are cheap and keep the existing entries, so
     * any method can call it defensively.
     */
    public static void init() {
        if (docs == null)
            docs = new Document[MAX_DOCS];
    }

	/**
	 * Also calls init(), so after zap() has dropped the table, the next range check recreates an
	 * empty one. Returns 0 for ids 0..49; for example, id 50 or -1 gives -ERR_OUT_RANGE_DOC.
	 */
	public static int chkID(int id){
		init();
		if(id < 0 || id >=MAX_DOCS){
			return -ERR_OUT_RANGE_DOC;
		}
		return 0;
	}

    /**
     * Only drops the slot's reference; unlike the eviction in invalid(), it does not call
     * Document.zap() first. Clearing an already empty slot still returns 0.
     */
    public static int zap(int id){
		
		if(chkID(id) < 0){
			return -ERR_OUT_RANGE_DOC;
		}
		docs[id]=null;
		return 0;
	}

	/**
	 * Ignores zap()'s result, so it reports 0 even when no table existed.
	 */
	public static int closeAll() {
		zap();
		return 0;
	}

	/**
	 * Clears every slot and then discards the array itself. Returns -ERR_GENERAL when there is no
	 * table, for example when it is called twice in a row.
	 */
	public static int zap(){
		if(docs ==null) return -ERR_GENERAL;
		for(int i=0;i<docs.length;i++){
			docs[i]=null;
		}

		docs = null;
		return 0;
	}

	/**
	 * Returns the lowest free slot index. With 50 documents open it returns -ERR_GENERAL, which
	 * newDoc() and loadDoc() treat as "no room".
	 */
	public static int first(){
		init();
		for(int i=0;i<docs.length;i++){
			if(docs[i] ==null){
				return i;
			}
		}
		return -ERR_GENERAL;	
	}

	/**
	 * Creates a new Document in the given slot, replacing whatever was there without closing it.
	 * Returns the id itself on success, so callers can use the result directly as a handle; any
	 * negative from open() becomes -ERR_INVALID_DOC.
	 */
	public static int newDoc(int id){
		if(chkID(id) < 0){
			return -ERR_OUT_RANGE_DOC;
		}
		docs[id] = new Document(); 
		
		int i;
		i = docs[id].open();
		if(i <0) return -ERR_INVALID_DOC;
	
		return id;
	}
	
	/**
	 * Picks the first free slot and opens a document there. A full table gives -ERR_TOOMANY_DOC,
	 * while any failure inside newDoc(id) collapses to -ERR_GENERAL.
	 */
	public static int newDoc(){
		
		int id = first();
		if(id < 0){
			return -ERR_TOOMANY_DOC;
		}

		int i;
		i = newDoc(id);
		if(i < 0) return -ERR_GENERAL;
		
		return id;
	}

	/**
	 * Gatekeeper used by most wrappers below: 0 means docs[id] can be dereferenced. A document
	 * that reports itself invalid is zapped and its slot freed, so the next call on the same id
	 * gets -ERR_INVALID_DOC from the null check instead.
	 */
	public static int invalid(int id){
		int res = chkID(id);
		if(res < 0){
			return res;
		}
		
		if(docs[id] == null) return -ERR_INVALID_DOC;

		if( docs[id].invalid() ){
			docs[id].zap();
			docs[id] = null;
			return -ERR_INVALID_DOC;
		}
		
		return 0;
	}

	/**
	 * Wrappers from here on share one pattern: any negative from invalid() is returned unchanged,
	 * before the Document is touched.
	 */
	public static int outPara(int id, String s, int addloc, String hfname){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i = docs[id].outPara(s, addloc, hfname); ;
		return i;
	}

	/**
	 * Any non-zero useCurPPr counts as true; for example 1 and -1 both make usePPr true.
	 */
	public static int outPara(int id, String s, int addloc, String hfname, int useCurPPr){
		
		int res = invalid(id);
		if(res < 0) return res;
		boolean usePPr = false;
		if(useCurPPr != 0){
			usePPr = true;
		}
		
		int i = docs[id].outPara(s, addloc, hfname, usePPr); ;
		return i;
	}

	public static int outPara(int id, String s, boolean bold, boolean it, int addloc, String hfname){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i = docs[id].outPara(s, bold, it, addloc, hfname); ;
		return i;
	}

	public static int addToPara(int id, String s){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i = docs[id].addToPara(s); ;
		return i;
	}

	/**
	 * Uses a fixed number format of "%.4f" and passes true as the second argument to
	 * Document.outTable.
	 */
	public static int outTable(int id,  String matname){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i = docs[id].outTable(matname, true,  "%.4f" ); ;
		
		return i;
	}

	public static int addTable(int id,  int row, int col){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i = docs[id].addTable( row, col ); ;
		
		return i;
	}


	public static int outTable(int id,  String matname, String fmt){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i = docs[id].outTable(matname, true,  fmt  ) ;
		
		return i;
	}

	
	/**
	 * Only the format gets a default here: blank or all-space fmt is replaced by "%.4f". The row
	 * and column name arrays, table name and missing-value text are forwarded as given.
	 */
	public static int  outTable(int id,  String matname, 
										int row, String [] srow, 
										int col, String [] scol, 
										String tblname, String misval, String fmt,
										String hla
	                                    	){
		
		int res = invalid(id);
		if(res < 0) return res;

		if(fmt.trim().isEmpty()) fmt = "%.4f";

		int i = docs[id].outTable(matname, row, srow, col, scol, 
			tblname, misval, fmt, 
			hla
			);
		
		return i;
	}

    /**
     * row and col arrive 1-based and are shifted by one before the call; for example, cell (1,1)
     * reaches Document.modCell as (0,0).
     */
    public static int  modCell(int id,  int tblid, int row , int col, 
                                				int append, String val, int newpara){
		
		int res = invalid(id);
		if(res < 0) return res;

		boolean badd = append == 0? false:true;
		boolean bnewp = false;
		   
		if(newpara != 0) bnewp=true;
		int i ;
		i = docs[id].modCell(tblid,  row-1 , col-1, 
        				 badd,  val,  
        				 bnewp) ;
        	
        	
		return i;
	}

    /**
     * Unlike modCell, row and col are forwarded unchanged, so the numbering is whatever
     * Document.addtoCell expects.
     */
    public static int  addToCell(int id,  int tblid, int row , int col,String val){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].addtoCell(tblid,  row , col, val ) ;
		
		return i;
	}

    /**
     * Only the row is shifted by one; the column is forwarded as received.
     */
    public static int  addCell(int id,  int tblid, int row , int col, String val){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].addCell(tblid,  row-1, col, val ) ;
		
		return i;
	}

    public static int  rmCell(int id,  int tblid, int row , int col){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].rmCell(tblid,  row , col ) ;
		
		return i;
	}


    public static int  rmLastCell(int id,  int tblid, int row){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].rmLastCell(tblid,  row ) ;
		
		
		return i;
	}

    public static int  rmFirstCell(int id,  int tblid, int row){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].rmFirstCell(tblid,  row ) ;
		
		return i;
	}

    /**
     * Converts the 1-based row to 0-based and passes null as the last argument to
     * Document.addRowBefore. addRowAfter below does the same.
     */
    public static int  addRowBefore(int id,  int tblid, int row, int size ){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].addRowBefore(tblid,  row-1, size, null ) ;
		
		return i;
	}


    public static int  addRowAfter(int id,  int tblid, int row, int size ){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].addRowAfter(tblid,  row-1, size, null ) ;
		
		return i;
	}

    /**
     * Unlike addRowBefore and addRowAfter, the row is not shifted, and the caller's values are
     * forwarded.
     */
    public static int  addRow(int id,  int tblid, int row, int size, String [] vals ){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].addRow(tblid,  row, size, vals ) ;
		
		return i;
	}

    public static int  rmRow(int id,  int tblid, int row ){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].rmRow(tblid,  row  ) ;
		
		return i;
	}

    public static int  addColumn(int id,  int tblid, int col){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].addColumn(tblid,   col ) ;
		
		return i;
	}

    public static int  rmColumn(int id,  int tblid,  int col){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].rmColumn(tblid,   col ) ;
		
		return i;
	}

    public static int setCellColSpan(int id,  int tid, int row, int col, int colSpan, int mode){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].setCellColSpan(tid, row, col, colSpan, mode) ;
		return i;
	}

    
	public static int setCellRowSpan(int id,  int tid, int row, int col, int rowSpan){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].setCellRowSpan(tid, row, col, rowSpan) ;
		return i;
	}


	public static int setJc(int id,  int tid, String val){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].setJc(tid, val) ;
		return i;
	}

	public static int setTableWidth(int id,  int tid, String type, int width){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].setTableWidth(tid, type, width) ;
		return i;
	}

	/**
	 * Column number is shifted down by one here, while the cell-width getter and setter forward
	 * row and column unchanged.
	 */
	public static int setColumnWidth(int id,  int tid,int col, String type, int width){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i; 
		i = docs[id].setColumnWidth(tid,  col-1, type, width) ;
		return i;
	}

    public static int setCellWidth(int id,  int tid, int row, int col, String type, int width){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].setCellWidth(tid,  row, col, type, width) ;
		return i;
	}

   /**
    * "&" must be replaced first: if it came last, the "&" inside "&lt;" and the other entities
    * already produced would turn "a<b" into "a&amp;lt;b" instead of "a&lt;b". None of the five
    * characters is a regex metacharacter, so replaceAll matches them literally.
    */
   public static String escapeXml(String s) {
            return s.replaceAll("&","&amp;")
              .replaceAll(">","&gt;")
              .replaceAll("<","&lt;")
              .replaceAll("\"","&quot;")
              .replaceAll("'","&apos;");

   }

	/**
	 * Empty filenamehint and alttext become null before the call, so Document gets null instead of
	 * an empty string. Non-empty alt text is XML-escaped first. Row and column are shifted from
	 * 1-based to 0-based, and replace is forwarded as an int.
	 */
	public static int addImageToCell(int id,  int tid, int row, int col, 
	                                 String pwd, 
	                                 String filename, 
	                                 int cx, int cy,  
	                                 int replace, String filenamehint, String alttext){
		
		int res = invalid(id);
		if(res < 0) return res;
		
		String f = filenamehint;
		if(filenamehint.isEmpty()) f=null;
		String t = escapeXml(alttext) ;
		if(alttext.isEmpty()) t=null;
		
        int i;
		i = docs[id].addImageToCell(tid,  row-1, col-1, 
		                       pwd, 
		                       filename, 
		                       cx, cy,  replace, f, t) ;     
         return i; 
		
	}
    
    /**
     * Same argument preparation as the overload above, but add, link and newPara are converted to
     * booleans. The result is returned directly.
     */
    public static int addImageToCell(int id,  int tid, int row, int col, 
                int add,
                int link,
                String pwd, 
                String filename, 
                int cx, int cy,  
                int newPara,
                String filenamehint,
                String alttext
	                                ){
		
		int res = invalid(id);
		if(res < 0) return res;

        boolean badd, bnewp, blink;
        badd = add !=0;    bnewp = newPara !=0; blink = link!=0;
        String f = filenamehint;
        if(filenamehint.isEmpty()) f=null;
        String t = escapeXml(alttext) ;
        if(alttext.isEmpty()) t=null;

		return docs[id].addImageToCell(tid,  row-1, col-1, 
		badd,  blink,
		pwd, 
		filename, 
		cx, cy,  bnewp, f, t) ;		
		
	}

	public static int getCellWidth(int id,  int tid, int row, int col){
		
		int res =  invalid(id);
		if(res < 0 ) return res;

		int i ;
		i = docs[id].getCellWidth(tid,  row, col );
		return i;
	}

	/**
	 * Forwards to Document.setBorder with the same arguments apart from the id.
	 */
	public static int setTableBorder(int id,  int tid, String name, 
                                        	String color, int shadow,
                                        	int space, int sz, String val){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].setBorder(tid,  name,   color, shadow,  space,  sz, val) ;
		return i;
	}

  public static int setRowBorder(int id,  int tid, int row, String name, 
                                        	String color, int shadow,
                                        	int space, int sz, String val){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].setRowBorder(tid, row,  name,   color, shadow,  space,  sz, val) ;
		return i;
	}

  public static int rmRowBorder(int id,  int tid, int row, String name){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].rmRowBorder(tid, row,  name) ;
		
		return i;
	}

	/**
	 * Only the target cell is shifted to 0-based; the source table id tsrcid and the replace and
	 * copy flags are forwarded as ints.
	 */
	public static int addTableToCell(int id,  int tid, int row, int col, int tsrcid,  int replace, int copy){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		i = docs[id].addTableToCell(tid, row-1, col-1, tsrcid, replace, copy) ;
		
		return i;
	}

	public static int modCellPjc(int id,  int tid, int row , int col, 
				     					String val){
		
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		
		i = docs[id].modCellPjc(tid,  row-1 , col-1, 
					 val) ;
		
		return i;
	}

	/**
	 * The three setPaperSize overloads let callers change the size, the orientation or both. A
	 * non-zero landscape means true.
	 */
	public static int setPaperSize(int id, String val, int landscape ){
		int res = invalid(id);
		if(res < 0) return res;
		boolean land = false;
		if(landscape !=0) land =true;
		int i ;
		
		i = docs[id].setPaperSize(val,  land) ;
		
		return i;
	}

	public static int setPaperSize(int id, String val){
		int res = invalid(id);
		if(res < 0) return res;

		int i ;
		
		i = docs[id].setPaperSize(val) ;
		
		return i;
	}

	public static int setPaperSize(int id, int landscape ){
		int res = invalid(id);
		if(res < 0) return res;
		boolean land = false;
		if(landscape !=0) land =true;
		int i ;
		
		i = docs[id].setPaperSize(land) ;
		
		return i;
	}

	public static int setPInd(int id, String val, int s ){
		int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setPInd(val, s) ;
		
		return i;
	}

  
    public static int setPRFonts(int id,  String val ){

        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setPRFonts(val) ;
      
        return i;    
    }

    public static int setPB(int id,   int bold ){

        int res = invalid(id);
		if(res < 0) return res;
		boolean isbold = false;
		if(bold !=0) isbold =true;
		int i ;
		
		i = docs[id].setPB(isbold) ;
		
		return i;
    }

    public static int setPI(int id,   int ita ){

        int res = invalid(id);
		if(res < 0) return res;
		boolean isita = false;
		if(ita !=0) isita =true;
		int i ;

		i = docs[id].setPI(isita) ;

		
		return i;

    }

    public static int setPSz(int id,   int sz ){

        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setPSz(sz) ;
		
		return i;
    } 

    public static int setPColor(int id,   String  color){

    	int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setPColor(color) ;
		
		return i;

    }

    public static int setPValign(int id,   String  val){
	    int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setPValign(val) ;
		
		return i;

    }


    public static int setPJc(int id,   String  val){
        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setPJc(val) ;
		
		return i;
    }   

    /**
     * Forwards to Document.paraAddRun. keepspace and useParaRPr become booleans; any non-zero
     * value counts as true.
     */
    public static int paraAddText(int id,   String str,
                       int keepspace,
                       int useParaRPr
                       ){

        int res = invalid(id);
		if(res < 0) return res;

        boolean bspace = false;
        boolean buse = false;
        if(keepspace != 0) bspace = true;
        if(useParaRPr != 0) buse = true;

        int i ;
		
		i = docs[id].paraAddRun(str, bspace, buse) ;
		
		return i;    

    }

    /**
     * paraAddHyperlink and paraAddLinkToBookmark both call Document.paraAddHyperlink and differ
     * only in the last flag: false here, true for the bookmark variant.
     */
    public static int paraAddHyperlink(int id,   String str, String url,
                       
                       int useParaRPr
                       ){

        int res = invalid(id);
		if(res < 0) return res;

        boolean buse = false;
        
        if(useParaRPr != 0) buse = true;

        int i ;
		
		i = docs[id].paraAddHyperlink(str, url, buse, false) ;
		
		return i;    

    }

    public static int paraAddLinkToBookmark(int id,   String str, String url,
                       
                       int useParaRPr
                       ){

        int res = invalid(id);
		if(res < 0) return res;

        boolean buse = false;
        
        if(useParaRPr != 0) buse = true;

        int i ;
		
		i = docs[id].paraAddHyperlink(str, url, buse, true) ;
		
		return i;    

    }

    public static int setRRFonts(int id,  String val ){

        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setRRFonts(val) ;
      
        return i;    
    }

    public static int setRB(int id,   int bold ){

        int res = invalid(id);
		if(res < 0) return res;
		boolean isbold = false;
		if(bold !=0) isbold =true;
		int i ;
		
		i = docs[id].setRB(isbold) ;
		
		return i;
    }

    public static int setRI(int id,   int ita ){

        int res = invalid(id);
		if(res < 0) return res;
		boolean isita = false;
		if(ita !=0) isita =true;
		int i ;
		
		i = docs[id].setRI(isita) ;
		
		return i;

    }

    public static int setRSz(int id,   int sz ){

        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setRSz(sz) ;
		
		return i;
    } 

    public static int setRValign(int id,   String  val ){

		    int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setRValign(val) ;
		
		return i;
	}



  public static int setRColor(int id,   String  color ){

        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		
		i = docs[id].setRColor(color) ;
		
		return i;
		
	
	}
    
    
    /**
     * Prepares the hint and alt text the same way as addImageToCell (empty becomes null, alt text
     * is escaped) and converts link and newPara to booleans.
     */
    public static int addImage(int id,   
        String pwd, 
        String filename, 
        int cx,
        int cy,  
        int link,
        int newPara,
        String filenamehint,
        String alttext
        ){

        int res = invalid(id);
		if(res < 0) return res;

		boolean blink = false;
		if(link !=0) blink =true;
		
		boolean bnewp = false;
        if(newPara != 0) bnewp = true;
        
        String f = filenamehint;
        if(filenamehint.isEmpty()) f=null;
        String t = escapeXml(alttext) ;
        if(alttext.isEmpty()) t=null;

         int i ;
		
		i = docs[id].addImage(pwd, 
		                      filename, 
		                      cx, cy,  
		                       blink,  bnewp, f, t) ;
		
		return i;
        
    }

    public static int getWritableWidthTwips(int id){

        int res = invalid(id);
		if(res < 0) return res;

        int i ;
		
		i = docs[id].getWritableWidthTwips() ;
		
		return i;

    }

	/**
	 * Checks run in a fixed order, so cols = 0 with rows = 0 reports -ERR_OUT_RANGE_COL, not the
	 * row error. The rows and width values are not range-checked beyond rows > 0.
	 */
	public static int newTable(int id, int rows, int cols, int width, 
        int addloc, int newP, String hfname){

        int res = invalid(id);
		if(res < 0) return res;

        if(cols > MAX_TABLE_COLS) return -ERR_TOOMANY_COL;
        if(cols <= 0) return -ERR_OUT_RANGE_COL;
        
        if(rows <= 0) return -ERR_OUT_RANGE_ROW;

        boolean bnew = newP !=0;
        
		int i 	= 0;
        // addloc: 0 and 1 go to the body, 2 to a header, 3 to a footer
        switch(addloc){
            case 0:
            case 1:
            // For the body, addloc 1 becomes true and 0 becomes false in the badd argument.
            boolean badd = addloc != 0;            
            i = docs[id].newTable(rows, cols, width, badd, bnew); 
            break;
            case 2:
            case 3:
            // The same hfname is passed for both cases; only the toheader flag separates a header
            // (2) from a footer (3).
            boolean toheader = (addloc == 2);
            i = docs[id].newTable(rows, cols, width, toheader, bnew, hfname); 
            break;
            // Any other addloc creates nothing, and the method returns the initial 0, the same
            // value other branches may return on success.
            default: 
            break;
        }

		return i;
    }



    public static int tableFillRow(int id,  int tid, int row, 
     int startcol, String [] vals , int rep){

        int res = invalid(id);
		if(res < 0) return res;

        boolean brep = rep != 0;
       
		
		int i ; 
		i = docs[id].tableFillRow(tid, row, startcol, vals, brep);
		
        return i;
    }

    /**
     * Converts the three use flags to booleans and forwards both name arrays, the zeroth cell
     * text, the format and the missing-value text unchanged.
     */
    public static int tableAddMatrix(int id, int tid, String matname, 
                           int userow, String [] rownames, 
                           int usecol, String [] colnames,
                           String zeroth, String fmt,
                           int usemiss, String misval                       
        ){ 
            
            int res = invalid(id);
		    if(res < 0) return res;

            boolean buserow, busecol, busemiss;
            buserow = userow != 0;
            busecol = usecol !=0;
            busemiss = usemiss !=0;
            int i ;
            
		    i = docs[id].tableAddMatrix(tid, matname, 
		    buserow, rownames, 
            busecol, colnames, 
            zeroth, fmt, 
            busemiss, misval) ;
		
		return i;
            
       }


    /** from file */
    public static int loadDoc(String fullpath){
        
        
		// When the table is full, first() returns a negative number. loadDoc(id, ...) then rejects
		// that id through chkID, and the failure comes back as -ERR_GENERAL.
		int id = first();
		
		int i;
		
		i = loadDoc(id, fullpath);
		
		// Any failure, whether it comes from the range check or from loadDocx, is reported as
		// -ERR_GENERAL; the specific code is lost.
		if(i < 0) return -ERR_GENERAL;
	
		return id;
        
    }

    /**
     * Unlike newDoc(id), an out-of-range id here gives -ERR_INVALID_DOC. The slot is overwritten
     * before loading, and a negative from loadDocx is returned as is.
     */
    public static int loadDoc(int id, String fullpath){
        if(chkID(id) < 0) return -ERR_INVALID_DOC;
        
       docs[id] = new Document(); 
		
		int i;
		i = docs[id].loadDocx(fullpath);
		
		if(i < 0) return i;
        
        return id;
        
    }

    /**
     * Collapses every failure from invalid(), including an out-of-range id, into -ERR_INVALID_DOC.
     */
    public static int getMainDocPartSize(int id ){
        if(invalid(id) < 0) return -ERR_INVALID_DOC;
        return docs[id].getMainDocPartSize();
    }

    public static String getMainDocPartObjectAsString(int id, int i ){
        // Has no int result to carry an error, so an unusable id gives an empty string.
        if(invalid(id) < 0) return "";
        return docs[id].getMainDocPartObjectAsString(i);
    }

    /**
     * A non-zero force becomes true before the file name and flag are passed to Document.save.
     */
    public static int saveDoc(int id, String s,int force){
        
        int res = invalid(id);
		if(res < 0) return res;
        
        boolean bforce = force != 0;
        
        int i;
        
        i = docs[id].save(s, bforce);
            
		return i;
        
    }

    public static int outPara(int id, String s, String style, int addloc, String hfname){
        
        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		i = docs[id].outPara(s, style, addloc, hfname); ;
		return i;

        
    }

    public static int setDefaultFont(int id, String s){
        int res = invalid(id);
		if(res < 0) return res;
		
		// An empty or all-space font name is treated as "nothing to change" and returns 0 without
		// calling Document; setDefaultColor does the same, while setDefaultSize has no such check.
		if(s.trim().isEmpty()) return 0;
		
		int i ;
		i = docs[id].setDefaultFont(s);
		return i;
        
    }

    public static int setDefaultSize(int id, int s){
        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		i = docs[id].setDefaultSize(s);
		return i;       
    }

    public static int setDefaultColor(int id, String s){
        int res = invalid(id);
		if(res < 0) return res;
		
		if(s.trim().isEmpty()) return 0;

		int i ;
		i = docs[id].setDefaultColor(s);
		return i;       
    }

    public static int getColumnCount(int id,  int tid, int row){
        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		// The row is converted from 1-based to 0-based; getRowCount takes only the table id.
		i = docs[id].getColumnCount(tid, row-1);
        return i;
    }   

    public static int getRowCount(int id,  int tid){
        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		i = docs[id].getRowCount(tid);
        return i;
    }


    public static int addPageBreak(int id){

        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		i = docs[id].addPageBreak();
        return i;
        
    }

    public static int addLineBreak(int id){

        int res = invalid(id);
		if(res < 0) return res;
		
		int i ;
		i = docs[id].addLineBreak();
        return i;
    }


    /**
     * Lets callers size their own loops over ids without hard-coding 50.
     */
    public static int getMaxDocs(){
        return MAX_DOCS;
    }

    /**
     * Uses chkID, not invalid(), so it only looks at the slot: 1 if filled, 0 if empty. It never
     * evicts a document that reports itself invalid.
     */
    public static int isDocInUse(int id){
        int res = chkID(id);
        if(res < 0) return res;
        if(docs[id] == null) return 0;
        return 1;

    }

	/**
	 * Does not call init(), so with no table it returns 0 instead of creating one.
	 */
	public static int getDocInUseCount(){
		int res = 0;
		if(docs == null) return res;
		for(int i = 0; i<docs.length; i++){
			if(docs[i] == null) continue;
			res++;
		}
		return res;
	}

 public static int setParaShd(int id, String fill, String color, String val){

     int res = invalid(id);
     if(res <  0) return res;
     
     int i = docs[id].setParaShd(fill, color, val);
     return i;

 }

 
 public static int setParaPropToText(int id){
     int res = invalid(id);
     if(res <  0) return res;

    int i = docs[id].setParaPropToText();
    return i;

 }


 public static int addCr(int id){
     int res = invalid(id);
     if(res <  0) return res;
    int i = docs[id].addCr();
    return i;

 }

 public static int addTextToRun(int id, String s, int space){
     int res = invalid(id);
     if(res <  0) return res;
    boolean bSpace = space !=0;
    int i = docs[id].addTextToRun(s, bSpace);
    return i;
 }


 public static int addTabToRun(int id){
     int res = invalid(id);
     if(res <  0) return res;
    int i = docs[id].addTabToRun();
    return i;
 }

 public static int setRunShd(int id, String fill, String color, String val){
    int res = invalid(id);
     if(res <  0) return res;
    int i = docs[id].setRunShd(fill, color, val);
    return i;
 }

 public static int setRunHightlight(int id, String colorname){
    int res = invalid(id);
     if(res <  0) return res;
    int i = docs[id].setRunHighlight(colorname);
    return i;

 }

 public static  int addSymbol(int id, String font, String val){
      int res = invalid(id);
     if(res <  0) return res; 
     int i = docs[id].addSymbol(font, val); 
     return i;
 }

 /**
  * A non-zero hex flag becomes true and is passed to Document.addUnicodeChar with val.
  */
 public static int addUnicodeChar(int id, String val, int hex){
    int res = invalid(id);
     if(res <  0) return res; 
     boolean ishex = hex!= 0;
     int i = docs[id].addUnicodeChar(val, ishex);
     return i; 
 }


 public static int setTblInd(int id, int tid, String val, int s ){
    
    int res = invalid(id);
     if(res <  0) return res; 
     
     int i = docs[id].setTblInd(tid, val, s);
     return i;

 }

 public static int setTblCellMargin(int id, int tid,   String name, String type,int w ){
    
     
    int res = invalid(id);
     if(res <  0) return res; 
     
     int i = docs[id].setTblCellMargin(tid,  name,   type, w);
     return i;

 }

 public static int setCellSpacing(int id, int tid, String type, int w ){
   
    int res = invalid(id);
     if(res <  0) return res; 
     
     int i = docs[id].setCellSpacing(tid, type, w);
     return i;

 }

 public static int setLayout(int id, int tid,  String type){

     int res = invalid(id);
     if(res <  0) return res; 
     
     int i = docs[id].setLayout(tid, type);
     return i;
 }

 /**
  * The wrappers from here to setCellValign shift the 1-based row, and for cells also the column,
  * to 0-based. Their int flags, such as wholecell, become booleans.
  */
 public static int setRowCantSplit(int id, int tid,  int row, int split){

    int res = invalid(id);
     if(res <  0) return res; 

    boolean bSplit =  split != 0;     
    
      int i = docs[id].setRowCantSplit(tid, row-1, bSplit);
    return i;
 }


 public static int setRowHeader(int id, int tid,  int row, int head){

    int res = invalid(id);
     if(res <  0) return res; 

   boolean  bhead = head !=0;
    
      int i = docs[id].setRowHeader(tid, row-1, bhead);
    return i;
 }

 public static int setRowJc(int id, int tid,  int row,  String type){

    int res = invalid(id);
     if(res <  0) return res; 

     int i = docs[id].setRowJc(tid, row-1, type);
    return i;
 }


 public static int setRowHeight(int id, int tid,  int row, String type, int height ){
    int res = invalid(id);
     if(res <  0) return res; 

     int i = docs[id].setRowHeight(tid, row-1, type, height);
    return i;
 }

 public static int setCellShd(int id, int tid,  int row, int col, String fill, String color, String val, int wholecell ){
    int res = invalid(id);
     if(res <  0) return res; 
    boolean wcell = wholecell !=0;
     int i = docs[id].setCellShd(tid, row-1, col-1, fill, color, val, wcell);
    return i;
 }

  public static int setCellFont(int id, int tid,  int row, int col, String font, int wholecell ){
    int res = invalid(id);
     if(res <  0) return res; 
    boolean wcell = wholecell !=0;
     int i = docs[id].setCellFont(tid, row-1, col-1, font, wcell);
    return i;
 }

  public static int setCellColor(int id, int tid,  int row, int col, String color, int wholecell ){
    int res = invalid(id);
     if(res <  0) return res; 
    boolean wcell = wholecell !=0;
     int i = docs[id].setCellColor(tid, row-1, col-1, color, wcell);
    return i;
 }

 
  public static int setCellSize(int id, int tid,  int row, int col, int sz, int wholecell ){
    int res = invalid(id);
     if(res <  0) return res; 
    boolean wcell = wholecell !=0;
     int i = docs[id].setCellSize(tid, row-1, col-1, sz, wcell);
    return i;
 }

 public static int  setCellBold(int id, int tid, int row, int col, int  bold, int wholecell ){
    int res = invalid(id);
     if(res <  0) return res; 
    boolean b = bold != 0;
    boolean wcell = wholecell !=0;
     int  i = docs[id].setCellBold(tid, row-1, col-1, b, wcell);
    return i;
 }

  public static int setCellItalic(int id, int tid, int row, int col, int italic, int wholecell){
     int res = invalid(id);
     if(res <  0) return res; 
    boolean i = italic != 0;
    boolean wcell = wholecell !=0;
    // Reuses res for the Document result, since its earlier value is known to be 0 at this point.
    res = docs[id].setCellItalic(tid, row-1, col-1, i, wcell);
    return res;
 }

 public static int setCellTextValign(int id, int tid, int row, int col, String val, int wholecell){
    int res = invalid(id);
     if(res <  0) return res;

     boolean wcell = wholecell !=0;
    int i = docs[id].setCellTextValign(tid, row-1, col-1, val, wcell);
    return i; 
 }

 public static int setCellValign(int id, int tid, int row, int col, String val){
   int res = invalid(id);
     if(res <  0) return res;
     
     int i;
     i = docs[id].setCellValign(tid, row-1, col-1,val);
     return i;
 }

 /**
  * Converts link to a boolean and forwards the directory and file name to Document.readImageFile.
  */
 public static int readImageFile(int id,  String pwd,  String filename, int link){
	 int res = invalid(id);
     if(res <  0) return res;
     boolean bLink = link != 0;
     
     int i;
     
     i = docs[id].readImageFile(pwd, filename, bLink);
     
     return i; 
	 
 }
 
 /**
  * Unlike the other addImage, this overload passes no directory or file name to Document, only
  * size, flags, hint and alt text. The hint and alt text are prepared as in the other image
  * wrappers.
  */
 public static int addImage(int id,   
	        int cx,
	        int cy,  
	        int link,
	        int newPara,
            String filenamehint,
            String alttext
	        ){

	        int res = invalid(id);
			if(res < 0) return res;

			boolean bLink = link !=0;
			boolean bPara = newPara !=0; 
			
			String f = filenamehint;
			if(filenamehint.isEmpty()) f=null;
			String t = escapeXml(alttext) ;
			if(alttext.isEmpty()) t=null;

			int i ;
			
			i = docs[id].addImage(cx, cy,  bLink,  bPara, f, t );
	        		
			return i;
	        
	    }

 /**
  * File-less counterpart of the addImageToCell overloads above, with the same 1-based to 0-based
  * cell conversion and string preparation.
  */
 public static int addImageToCell(int id,  int tid, int row, int col, 
         int add,  int link, 
		int cx, int cy, 
		int newPara, 
        String filenamehint,
        String alttext
	                                ){
		int res = invalid(id);
		if(res < 0) return res;
		
		boolean badd = add != 0;
		boolean blink = link !=0;
		boolean bnewp = newPara !=0;
		
        String f = filenamehint;
        if(filenamehint.isEmpty()) f=null;
        String t = escapeXml(alttext) ;
        if(alttext.isEmpty()) t=null;

		return docs[id].addImageToCell(tid,  row-1, col-1, badd, blink,
		cx, cy,  bnewp, f, t );

    }

 /* keeps only the code points allowed in XML 1.0 */
 public static String removeInvalidXMLCharacters(String  s){

    // Walks by code point, not by char. For example, a character above 0xFFFF occupies two chars,
    // so i moves on by 2 and the pair is copied whole.
    StringBuilder out = new StringBuilder(); 
    int codePoint;
    for (int i = 0; i < s.length(); i += Character.charCount(codePoint)) {
        codePoint = s.codePointAt(i);
        if ((codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                (codePoint >= 0x20 && codePoint <= 0xD7FF) ||
                (codePoint >= 0xE000 && codePoint <= 0xFFFD) ||
                (codePoint >= 0x10000 && codePoint <= 0x10FFFF)) {
            out.append(Character.toChars(codePoint));
        }
    }
    return out.toString();

}

  /**
   * Row and column are forwarded unchanged, unlike setCellShd and most other cell setters, which
   * subtract one.
   */
  public static int setCellBorder(int id, int tid, int row, int col, String name, 
                            String val, String color, int sz){
    int res = invalid(id);
     if(res <  0) return res;
     
     int i;
     i = docs[id].setCellBorder(tid, row, col, name, val, color, sz);
     return i;                           
 }

 public static int setPSpacing(int id,   String pos, int s){
    int res = invalid(id);
     if(res <  0) return res;
     
     int i;
     i = docs[id].setPSpacing(pos, s);
     return i;
 }

 public static int setRUnderline(int id,  String pattern){
    int res = invalid(id);
     if(res <  0) return res;
     
     int i;
     i = docs[id].setRUnderline(pattern);
     return i;

 }

  public static int setRStrikeout(int id,   int strikeout){
    int res = invalid(id);
     if(res <  0) return res;
     
     boolean isstrike = false;
     if(strikeout !=0) isstrike =true;
     int i;
     i = docs[id].setRStrikeout(isstrike);
     return i;

 }

  public static int setCellUnderline(int id,   int tid,  int row, int col,  
                                      String pattern, int wholecell){
    int res = invalid(id);
     if(res <  0) return res;

     boolean wcell = wholecell !=0;

     int i;
     
     i = docs[id].setCellUnderline(tid, row-1, col-1, pattern, wcell);
     return i;
 }


  public static int setCellStrikeout(int id, int tid, int row, int col, int strikeout, int wholecell){
     int res = invalid(id);
     if(res <  0) return res; 
     boolean b = strikeout != 0;
     boolean wcell = wholecell !=0;
     int i = docs[id].setCellStrikeout(tid, row-1, col-1, b, wcell);
     return i;
 }


 /**
  * Forwards row, column and both spans without any index conversion.
  */
 public static int setCellSpan(int id, int tid, int row, int col, int rowSpan, int colSpan){
    int res = invalid(id);
     if(res <  0) return res;

    int i = docs[id].setCellSpan(tid, row, col, rowSpan, colSpan);
    return i;
 }

 public static int setTableName(int id, int tid, String name){
    int res = invalid(id);
     if(res <  0) return res;
     
     int i = docs[id].setTableName(tid, name);
     return i;
 }

 public static String getTableInfo(int id, String name){
    int res = invalid(id);
     // Reports an unusable id as null, whereas getMainDocPartObjectAsString returns an empty
     // string.
     if(res <  0)return null;
     String s = docs[id].getTableInfo(name);
     return s;
 }


 /**
  * Passes the source name and the four int options straight to Document.appendDoc; none are
  * converted to booleans here.
  */
 public static int appendDoc(int id, String s, int pgbreak, int hfsrc,  int pgrestart, int keepstyle ){

    int res = invalid(id);
     if(res <  0) return res;
     
     int i = docs[id].appendDoc(s, pgbreak, hfsrc, pgrestart, keepstyle);
     
     return i;
 }


 public static int modCellJc(int id,  int tid, int row , int col, String val){
    int res = invalid(id);
     if(res <  0) return res;
     
     int i = docs[id].modCellJc(tid, row-1, col-1, val);
     return i; 
 }

  /**
   * Works on file names only, so it touches no slot and does no id check. Only force is converted
   * to a boolean.
   */
  public static int mergeDoc( String src, String dest, 	int force, 
					int pgbreak, 	int hfsrc, int pgrestart, int keepstyle){

    int res = 0;
    boolean bforce = force !=0;
    res = Document.mergeDoc(src,  dest,  bforce, pgbreak,  hfsrc, pgrestart, keepstyle);
    return res;

 }

 /**
  * Row and column are forwarded unchanged; the same holds for addLinebreakToCell below.
  */
 public static int setCellNFormat(int id, int tid, int row, int col, String fmt){
     int res = invalid(id);
     if(res <  0) return res;
     
     int i = docs[id].setCellNFormat(tid, row,col, fmt);
     return i;
 }

 public static int addLinebreakToCell(int id, int tid, int row, int col) {
     int res = invalid(id);
     if(res <  0) return res;
     int i = docs[id].addLinebreakToCell(tid, row,col);
     return i;
 }

 public static int setRCaps(int id, String caps){

    int res = invalid(id);
     if(res <  0) return res;
     
     int i = docs[id].setRCaps(caps);
     return i;
 }

 public static int setCellCaps(int id, int tid,  int row, int col, 
                                      String caps, int wholecell){

    int res = invalid(id);
     if(res <  0) return res;

     boolean wcell = wholecell !=0;
     int i;
     
     i = docs[id].setCellCaps(tid, row-1, col-1, caps, wcell);
     return i;                                  

 }

 public static int addSectionBreak(int id){
     
     int res = invalid(id);
     if(res <  0) return res;
     
     int i = docs[id].addSectionBreak();
     return i;
 }

 public static int addTextFile(int id, String txtFile, String stops, int newpara){
     
     int res = invalid(id);
     if(res <  0) return res;
     
     // A non-zero newpara means true, and 0 means false.
     boolean bpara = true;
     if(newpara == 0) bpara = false;

     int i = docs[id].addTextFile(txtFile, stops, bpara);
     return i;

 }


public static int setSectionHeader(int id, String hname, int htype){
    int res = invalid(id);
    if(res <  0) return res;
    return docs[id].setSectionHeader(hname, htype);
}

public static int setSectionFooter(int id, String fname, int ftype){
    int res = invalid(id);
    if(res <  0) return res;
    return docs[id].setSectionFooter(fname, ftype);
}

 public static int setPageNumberFormat(int id, String format, int start, int style, String chapSep ){
     int res = invalid(id);
     if(res <  0) return res;
     // Each part is optional: an empty format, a start of -1, and a style of -1 with an empty
     // separator each mean "leave unchanged". For example, ("", 5, -1, "") only sets the start to
     // 5.
     if(format.equals("") == false){
         res = docs[id].setPageNumberFormat(format);
         if(res < 0 ) return res;
     }
     if(start != -1){
         res = docs[id].setPageNumberStart(start);
         if(res < 0 ) return res;
     }

     // The chapter call is made when either the style or the separator is given, and receives both
     // values. The first negative from any step is returned immediately.
     if((chapSep.equals("") == false)|| (style != -1)){
         res = docs[id].setPageNumberChapter(style, chapSep);
         if(res < 0 ) return res;
     }
     // Returns 0, not the last Document result, once every requested step has succeeded.
     return 0;
 }

public static int addPageNumber(int id, int useParaRPr, int addTotalPages){                 
     int res = invalid(id);
     if(res <  0) return res;
     boolean use = false;
     
     if(useParaRPr !=0) use = true;
     // Adds either the total page count or the current page number, never both in one call; any
     // non-zero addTotalPages selects the total.
     if(addTotalPages != 0 ){
         return docs[id].paraAddTotalPages(use);
     }
    return docs[id].paraAddPageNum(use);

 }


 /* addloc 2 checks the headers, 3 the footers */
 public static int validateHeaderFooterExists(int id, int addloc, String hfname){
    int res = invalid(id);
     if(res <  0) return res;
    // Returns 0 only when the named header (addloc 2) or footer (addloc 3) exists. Any other
    // addloc, including the body values 0 and 1, gives -ERR_GENERAL.
    if(addloc == 2){
        if(docs[id].headerExists(hfname) == false) return -ERR_GENERAL;
    }else if(addloc == 3){
        if(docs[id].footerExists(hfname) == false) return -ERR_GENERAL;
    }else{
        return -ERR_GENERAL;
    }
    return 0;
 }

 public static int validateExpectedHeaderFooterCounts(int id, int headerCount, int footerCount){
     int res = invalid(id);
      if(res <  0) return res;

     // Both counts must match exactly; a mismatch gives -1 instead of a negated ERR_ code.
     if(docs[id].headerSize() == headerCount &&  docs[id].footerSize() == footerCount) return 0;
     
     return -1;
        
 }


 public static int addPagenumberToCell(int id,  int tblid, int row , int col
        , int append , int newpara) {
     int res = invalid(id);
     if(res <  0) return res;
     boolean badd = append != 0;
     boolean bnewp = false;
     if(newpara !=0) bnewp = true;
    
     // The cell is converted to 0-based; append and newpara become booleans as in modCell.
     int i = docs[id].addPagenumToCell(tblid, row-1, col-1, badd, bnewp);
     return i;
    
 }

 public static int addTotalpagesToCell(int id,  int tblid, int row , int col
        , int append , int newpara) {
     int res = invalid(id);
     if(res <  0) return res;
     boolean badd = append != 0;
     boolean bnewp = false;
     if(newpara !=0) bnewp = true;
    
     int i = docs[id].addTotalpagesToCell(tblid, row-1, col-1, badd, bnewp);
     return i;
    
 }


 public static int modCellHyperlink(int id,  int tblid, int row , int col
        , int append , String val, String url, int newpara) {
     int res = invalid(id);
     if(res <  0) return res;
     
     boolean badd = append != 0;
     boolean bnewp = false;
     if(newpara !=0) bnewp = true;
    
     int i;
     // modCellHyperlink and modCellLinkToBookmark both call Document.modCellHyperlink and differ
     // only in the final flag: false here, true for the bookmark variant.
     i = docs[id].modCellHyperlink(tblid, row-1, col-1, badd,  val, url, bnewp, false);
        
     return i;
 }

 public static int modCellLinkToBookmark(int id,  int tblid, int row , int col
        , int append , String val, String url, int newpara) {
     int res = invalid(id);
     if(res <  0) return res;
     
     boolean badd = append != 0;
     boolean bnewp = false;
     if(newpara !=0) bnewp = true;
    
     int i;
     i = docs[id].modCellHyperlink(tblid, row-1, col-1, badd,  val, url, bnewp, true);
        
     return i;
 }

 
 public static int setMargin(int id,  String type, int margin) {
     int res = invalid(id);
     if(res <  0) return res;
        return docs[id].setMargin(type, margin);
 }

 public static int setCompactMode(int id,  String mode) {
     int res = invalid(id);
     if(res <  0) return res;
        return docs[id].setCompactMode(mode);
 }

 public static int paraAddBookmark(int id, String s, String name ){
     int res = invalid(id);
     if(res <  0) return res;
     
    return docs[id].paraAddBookmark(s, name);
 }

 public static int modCellBookmark(int id,  int tblid, int row , int col
        , int append , String val, String url, int newpara) {
     int res = invalid(id);
     if(res <  0) return res;
     
     boolean badd = append != 0;
     boolean bnewp = false;
     if(newpara !=0) bnewp = true;
    
     // Same argument conversion as modCellHyperlink, but it calls Document.modCellBookmark, which
     // takes no extra flag.
     int i = docs[id].modCellBookmark(tblid, row-1, col-1, badd,  val, url, bnewp);
        
     return i;
 }


}
