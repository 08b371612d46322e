/*
 * Builds and edits docx4j WordprocessingML tables. It creates tables on a fixed grid, adds and
 * removes rows and cells, fills them with text, numbers or nested tables, marks merged cells, and
 * sets table, row and cell properties such as borders, shading, widths, alignment, margins and
 * layout. Nearly every operation is a static method that takes the Tbl, paired with an instance
 * wrapper that applies it to the table held in the tbl field. Property setters create any missing
 * property containers (TblPr, TcPr, TblBorders, tblPrEx, TrPr) through the shared docx4j object
 * factory before writing, so they can be called in any order on a fresh table. Most methods return
 * 0 on success and a negated St2Docx error constant on failure; indices are 0-based except inside
 * the merge helpers, which work 1-based, and paragraph-level formatting is handed to TextTools.
 */
package com.fendanex.docx;

import java.math.BigInteger;
import java.util.IllegalFormatException;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.docx4j.XmlUtils;
import org.docx4j.jaxb.Context;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.CTBorder;
import org.docx4j.wml.CTShd;
import org.docx4j.wml.CTTblCellMar;
import org.docx4j.wml.CTTblLayoutType;
import org.docx4j.wml.CTTblPrBase;
import org.docx4j.wml.CTTblPrEx;
import org.docx4j.wml.CTVerticalJc;
import org.docx4j.wml.Jc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STShd;
import org.docx4j.wml.STTblLayoutType;
import org.docx4j.wml.STVerticalJc;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.TblBorders;
import org.docx4j.wml.TblGrid;
import org.docx4j.wml.TblGridCol;
import org.docx4j.wml.TblPr;
import org.docx4j.wml.TblWidth;
import org.docx4j.wml.Tc;
import org.docx4j.wml.TcPr;
import org.docx4j.wml.TcPrInner;
import org.docx4j.wml.Tr;
import org.docx4j.wml.TrPr;

/**
 * An instance holds one table in tbl; setTbl must be called before the instance methods, most of
 * which return ERR_GENERAL or do nothing while tbl is null.
 */
public class TableTools {
	private Tbl tbl;
	/**
	 * A label that is only stored and returned; no table operation reads it. It starts as the
	 * empty string.
	 */
	private String tname="";

	public void setTbl(Tbl t) {
		tbl=t;
	}
	public void setName(String n) {
		tname=n;
	}
	public String getName() {
		return tname;
	}
	public Tbl getTbl() {
		return tbl;
	}
	
	/**
	 * Sets the table-level horizontal alignment. The value is parsed before any TblPr is created,
	 * so an unknown value returns ERR_INVALID_PROP and leaves the table unchanged, while a null
	 * table counts as success (0).
	 */
	static public int setJc(Tbl t,String val) {
		if (t==null) return 0;
	    ObjectFactory factory = Context.getWmlObjectFactory();
		Jc jc = factory.createJc();
		// Invalid values for jc cause org.docx4j.wml.JcEnumeration.fromValue() to
		// throw an unchecked exception. Test for this in the try/catch block.
		// left, center, right, both, start, end
		try {
			jc.setVal(JcEnumeration.fromValue(val));
		} catch(IllegalArgumentException e) {
			return  -St2Docx.ERR_INVALID_PROP;// Invalid alignment
		}
	    TblPr tr=t.getTblPr();
	    // A table without properties gets a new TblPr attached here; the same create-if-missing
	    // step recurs in the other table-property setters so they work on a bare table.
	    if (tr==null) {
	    	tr=factory.createTblPr();
	    	t.setTblPr(tr);
	    }
	    tr.setJc(jc);
	    return 0;
	}
	/**
	 * The static result is not passed on, so an invalid alignment gives no signal through this
	 * wrapper.
	 */
	public void setJc(String val) {
		if (tbl==null) return;
		setJc(tbl,val);
	} 
	
	/**
	 * Sets table shading. The pattern in val is trimmed and parsed first, so a bad pattern returns
	 * ERR_INVALID_PROP before anything changes. fill, color and val must be non-null because trim
	 * and isEmpty are called on them.
	 */
	static public int setShd(Tbl t,String fill, String color, String val) {
		if (t==null) return 0;
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    STShd sd;
		try {
			// Try to set pattern
			sd=STShd.fromValue(val.trim());
		} catch(IllegalArgumentException e) {
			return -St2Docx.ERR_INVALID_PROP;//Invalid pattern
		}
	    TblPr tr=t.getTblPr();
	    if (tr==null) {
	    	tr=factory.createTblPr();
	    	t.setTblPr(tr);
	    }
	    // An existing shading element is reused: the pattern is always overwritten, but fill and
	    // color are written only when non-empty, so passing "" keeps their earlier values.
	    CTShd shd=tr.getShd();
	    if (shd==null) {
	    	shd=factory.createCTShd();
	    	tr.setShd(shd);
	    }
	    shd.setVal(sd);
	    if (!fill.isEmpty())
	    	shd.setFill(fill);
	    if (!color.isEmpty())
	    	shd.setColor(color);
	    return 0;
	}
	/**
	 * Sets the table indent. Only v > 0 is accepted, and this is checked before a TblPr is
	 * created; type is stored as given without validation, e.g. setInd(t,"dxa",720) stores w=720
	 * with type dxa.
	 */
	static public int setInd(Tbl t,String type, int v) {
		if (t==null) return 0;
	    ObjectFactory factory = Context.getWmlObjectFactory();
		if (v<=0) return  -St2Docx.ERR_INVALID_PROP;// Invalid indentation
	    TblPr tr=t.getTblPr();
	    if (tr==null) {
	    	tr=factory.createTblPr();
	    	t.setTblPr(tr);
	    }
	    TblWidth tw=tr.getTblInd();
	    if (tw==null) {
	    	tw=factory.createTblWidth();
	    	tr.setTblInd(tw);
	    }// type :auto dxa pct nil
	    tw.setW(BigInteger.valueOf(v));
	    tw.setType(type);
	    return 0;
	}
	/**
	 * tbl is passed even when null; the static method then returns 0.
	 */
	public int setInd(String type, int v) {
		int res=setInd(tbl,type,v);
		return res;
	}
	/**
	 * Accepts the six table border names case-insensitively; "start" and "end" are later mapped to
	 * the left and right border slots. name must not be null.
	 */
	static public boolean isBorder(String name) {
	    if (!name.equalsIgnoreCase("bottom")
	    		&& !name.equalsIgnoreCase("top")
	    		&& !name.equalsIgnoreCase("start")
	    		&& !name.equalsIgnoreCase("end")
	    		&& !name.equalsIgnoreCase("insideH")
	    		&& !name.equalsIgnoreCase("insideV")) {
	    	return false;// Invalid border name
	    }
	    return true;
	}
	/**
	 * A null table counts as an invalid border, which is how the Tbl-based border methods reject a
	 * null table.
	 */
	static public boolean isBorder(Tbl t,String name) {
		if (t==null) return false;
		boolean b=isBorder(name);
		return b;
	}
	
	/**
	 * Read-only lookup: returns null for an invalid name or null table, or when the TblPr, the
	 * border set or that border is missing. Unlike getTheBorder it never creates anything.
	 */
	static public CTBorder getBorder(Tbl t,String name) {
	    if (!isBorder(t,name)) {
	    	return null;// Invalid border name
	    }
	    TblPr tr=t.getTblPr();
	    if (tr==null) return null;
	    TblBorders tb=tr.getTblBorders();
	    if (tb==null) return null;
	    CTBorder cb=null;
	    if (name.equalsIgnoreCase("bottom")) {
	    	cb=tr.getTblBorders().getBottom();
	    }
	    if (name.equalsIgnoreCase("top")) {
	    	cb=tr.getTblBorders().getTop();
	    }
	    if (name.equalsIgnoreCase("Start")) {
	    	cb=tr.getTblBorders().getLeft();
	    }
	    if (name.equalsIgnoreCase("end")) {
	    	cb=tr.getTblBorders().getRight();
	    }
	    if (name.equalsIgnoreCase("insideH")) {
	    	cb=tr.getTblBorders().getInsideH();
	    }
	    if (name.equalsIgnoreCase("insideV")) {
	    	cb=tr.getTblBorders().getInsideV();
	    }
	    return cb;
	}
	/**
	 * Writes only the supplied attributes onto an existing border; name is not used. Sentinels
	 * that leave an attribute as it was: empty color, negative shadow or space, sz outside 2..96,
	 * blank val. Attributes are written in order, so an unparsable val returns ERR_INVALID_PROP
	 * after color, shadow, space and size have already been changed.
	 */
	static public int setTheBorder(CTBorder cb, String name, String color, int shadow, int space, int sz, String val) {
	    if (cb==null) {// something wrong
	    	return  -St2Docx.ERR_INVALID_PROP;
	    }
	    // Now set details
	    // pass -1 for unchanged ones
	    if (!color.isEmpty()) {
	    	cb.setColor(color);
	    }
	    // shadow 0 turns the shadow flag on and any positive value turns it off; e.g. shadow=1
	    // stores false.
	    if (shadow>=0) cb.setShadow(shadow==0?true:false);
	    if (space>=0) cb.setSpace(BigInteger.valueOf(space));
	    // Sizes outside 2..96 are ignored rather than rejected: sz=4 is stored, while sz=1 or
	    // sz=-1 keeps the previous size.
	    if (sz>=2 && sz<=96) cb.setSz(BigInteger.valueOf(sz));
	    if (!val.trim().isEmpty()) {
	    	try {
	    		cb.setVal(STBorder.fromValue(val));
	    	} catch(IllegalArgumentException e) {
				return  -St2Docx.ERR_INVALID_PROP;
			}
	    }
		return 0;
	}
	/**
	 * Finds the named slot in a border set, which can be table-level or row-level. When the slot
	 * is empty it creates and attaches a new CTBorder, then hands off to the CTBorder overload to
	 * write the attributes. ERR_INVALID_PROP is returned here only for a null border set or an
	 * unknown name.
	 */
	static public int setTheBorder(TblBorders tb, String name, String color, int shadow, int space, int sz, String val) {
	    if (tb==null) {// something wrong
	    	return  -St2Docx.ERR_INVALID_PROP;
	    }
	    if (!isBorder(name)) {
	    	return -St2Docx.ERR_INVALID_PROP;// Invalid border name
	    }
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    // Now check if border already exists
	    CTBorder cb=null;
	    // Lookup and creation below use separate if chains over the same names; both must list the
	    // same six names so a new border lands in the slot that was checked.
	    if (name.equalsIgnoreCase("bottom")) {
	    	cb=tb.getBottom();
	    }
	    if (name.equalsIgnoreCase("top")) {
	    	cb=tb.getTop();
	    }
	    if (name.equalsIgnoreCase("Start")) {
	    	cb=tb.getLeft();
	    }
	    if (name.equalsIgnoreCase("end")) {
	    	cb=tb.getRight();
	    }
	    if (name.equalsIgnoreCase("insideH")) {
	    	cb=tb.getInsideH();
	    }
	    if (name.equalsIgnoreCase("insideV")) {
	    	cb=tb.getInsideV();
	    }
	    if (cb==null) {
	    	cb=factory.createCTBorder();
			if (name.equalsIgnoreCase("bottom")) {
				tb.setBottom(cb);
			}
			if (name.equalsIgnoreCase("top")) {
				tb.setTop(cb);
			}
			if (name.equalsIgnoreCase("Start")) {
				tb.setLeft(cb);
			}
			if (name.equalsIgnoreCase("end")) {
				tb.setRight(cb);
			}
			if (name.equalsIgnoreCase("insideH")) {
				tb.setInsideH(cb);
			}
			if (name.equalsIgnoreCase("insideV")) {
				tb.setInsideV(cb);
			}
	    }
	    // Now set details
	    // pass -1 for unchanged ones
	    setTheBorder(cb,name,color,shadow,space,sz,val);
		return 0;
	}
	
	/**
	 * Get-or-create: when the slot is empty it attaches a new empty CTBorder to tb, so calling it
	 * changes the document. It returns null only for a null tb or an unknown name.
	 */
	static public CTBorder getTheBorder(TblBorders tb, String name) {
	    if (tb==null) {// something wrong
	    	return null;
	    }
	    if (!isBorder(name)) {
	    	return null;// Invalid border name
	    }
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    // Now check if border already exists
	    CTBorder cb=null;
	    if (name.equalsIgnoreCase("bottom")) {
	    	cb=tb.getBottom();
	    }
	    if (name.equalsIgnoreCase("top")) {
	    	cb=tb.getTop();
	    }
	    if (name.equalsIgnoreCase("Start")) {
	    	cb=tb.getLeft();
	    }
	    if (name.equalsIgnoreCase("end")) {
	    	cb=tb.getRight();
	    }
	    if (name.equalsIgnoreCase("insideH")) {
	    	cb=tb.getInsideH();
	    }
	    if (name.equalsIgnoreCase("insideV")) {
	    	cb=tb.getInsideV();
	    }
	    if (cb==null) {
	    	cb=factory.createCTBorder();
			if (name.equalsIgnoreCase("bottom")) {
				tb.setBottom(cb);
			}
			if (name.equalsIgnoreCase("top")) {
				tb.setTop(cb);
			}
			if (name.equalsIgnoreCase("Start")) {
				tb.setLeft(cb);
			}
			if (name.equalsIgnoreCase("end")) {
				tb.setRight(cb);
			}
			if (name.equalsIgnoreCase("insideH")) {
				tb.setInsideH(cb);
			}
			if (name.equalsIgnoreCase("insideV")) {
				tb.setInsideV(cb);
			}
	    }
		return cb;
	}
	/**
	 * Marks a border as nil, meaning no line, rather than removing the element. Because it goes
	 * through getTheBorder, a missing slot is first created and then set to nil.
	 */
	static public void clearTheBorder(TblBorders tb, String name) {
	    if (tb==null) {// something wrong
	    	return;
	    }
	    if (!isBorder(name)) {
	    	return;// Invalid border name
	    }
	    // Now check if border already exists
	    CTBorder cb=getTheBorder(tb,name);
	    if (cb==null) {
	    	return;
	    }
		try {
			// Try to get the nil border type
			cb.setVal(STBorder.fromValue("nil"));
		} catch(IllegalArgumentException e) {
			return;
		}
	    // getTheBorder has already attached cb to this slot, so these setters reassign the same
	    // object.
	    if (name.equalsIgnoreCase("bottom")) {
	    	tb.setBottom(cb);
	    }
	    if (name.equalsIgnoreCase("top")) {
	    	tb.setTop(cb);
	    }
	    if (name.equalsIgnoreCase("Start")) {
	    	tb.setLeft(cb);
	    }
	    if (name.equalsIgnoreCase("end")) {
	    	tb.setRight(cb);
	    }
	    if (name.equalsIgnoreCase("insideH")) {
	    	tb.setInsideH(cb);
	    }
	    if (name.equalsIgnoreCase("insideV")) {
	    	tb.setInsideV(cb);
	    }
	}	
	/**
	 * Ensures the named border exists without setting any attribute; the empty border is created
	 * by getTheBorder.
	 */
	static public int setTheBorder(TblBorders tb,String name) {
	    CTBorder cb=getTheBorder(tb,name);
	    if (cb==null) {
	    	return -St2Docx.ERR_INVALID_PROP; 
	    }
		return 0;
	}
	/// Sets border of a table. Creates one with default parameters or non specified parameters
	static public int setBorder(Tbl t,String name) {
	    // Rejects a null table or an unknown name with ERR_INVALID_PROP, then creates the TblPr,
	    // the TblBorders and the border slot as needed.
	    if (!isBorder(t,name)) {
	    	return -St2Docx.ERR_INVALID_PROP;// Invalid border name
	    }
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    TblPr tr=t.getTblPr();
	    if (tr==null) {
	    	tr=factory.createTblPr();
	    	t.setTblPr(tr);
	    }
	    TblBorders tb=tr.getTblBorders();
	    if (tb==null) {
	    	tb=factory.createTblBorders();
	    	tr.setTblBorders(tb);
	    }
	    int res=setTheBorder(tb,name);
		return res;
	}
	/// Clear border
	static public int clearBorder(Tbl t,String name) {
	    // Always returns 0: invalid names, a null table or a table without borders are ignored,
	    // and no TblPr or TblBorders is created here.
	    if (!isBorder(t,name)) {
	    	return 0;// Invalid border name
	    }
	    TblPr tr=t.getTblPr();
	    if (tr==null) {
	    	return 0;
	    }
	    TblBorders tb=tr.getTblBorders();
	    if (tb==null) {
	    	return 0;
	    }
	    clearTheBorder(tb, name);
	    return 0;
	}
	/// Creates and sets a table border
	static public int setBorder(Tbl t,String name, String color, int shadow, int space, int sz, String val) {
	    // Three steps in order: make sure the slot exists, read it back through getBorder (which
	    // cannot create), then write the attributes. The read-back is non-null because the first
	    // step created the slot.
	    if (setBorder(t,name)<0) {
	    	return -St2Docx.ERR_INVALID_PROP;
	    }
	    CTBorder cb=getBorder(t,name);
	    if (cb==null) {// something wrong
	    	return  -St2Docx.ERR_INVALID_PROP;
	    }
	    // Now set details
	    int i=setTheBorder(cb,name,color,shadow,space,sz,val);
	    return i;
	}
	public int setBorder(String name, String color, int shadow, int space, int sz, String val) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setBorder(tbl,name, color,shadow,space,sz,val);
		return res;
	}
	public int setBorder(String name, String val) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    // The no-change sentinels (empty color, -1 for shadow, space and size) mean only the style
	    // is applied; e.g. setBorder("top","single") leaves an existing top border's color and
	    // size unchanged.
	    int res=setBorder(tbl,name,"",-1,-1,-1,val);// only change style of border...
		return res;
	}
	// Set width
	static public boolean isWidth(String type,int w) {
	    // A case-sensitive check shared by table, cell, margin and spacing widths. type must be
	    // auto, dxa, pct or nil, and a non-positive width is allowed only with nil or auto.
	    // Examples: ("dxa",0) false, ("auto",0) true, ("pct",5000) true, ("DXA",100) false.
	    if (w<=0 && !type.equals("nil") && !type.equals("auto")) return false;
	    if (!type.equals("auto")
	    		&& !type.equals("dxa")
	    		&& !type.equals("pct")
	    		&& !type.equals("nil"))
	    	return false;
	    return true;
	}
	/**
	 * Only makes sure a TblPr and a table width element exist; it writes no values, and setW fills
	 * them in.
	 */
	static public int setWidth(Tbl t) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    TblPr tr=t.getTblPr();
	    if (tr==null) {
	    	tr=factory.createTblPr();
	    	t.setTblPr(tr);
	    }
	    TblWidth tw=tr.getTblW();
	    if (tw==null) {
	    	tw=factory.createTblWidth();
	    	tr.setTblW(tw);
	    }
	    return 0;
	}
	/**
	 * Returns the table width element or null; it creates nothing.
	 */
	static public TblWidth getWidth(Tbl t) {
	    if (t==null) return null;
	    TblPr tr=t.getTblPr();
	    if (tr==null) {
	    	return null;
	    }
	    TblWidth tw=tr.getTblW();
		return tw;
	}
	/**
	 * Validates the input, makes sure the width element exists, then writes w and type. Every
	 * content entry is cast to Tr, so table content other than rows makes the cast throw.
	 */
	static public int setW(Tbl t,String type,int w) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    if (!isWidth(type,w)) return  -St2Docx.ERR_INVALID_PROP;// Invalid
	    int res=setWidth(t);
	    if (res<0) return  -St2Docx.ERR_INVALID_PROP;// Invalid width settings
	    TblWidth tw=getWidth(t);
	    if (tw==null) {// something wrong
	    	return  -St2Docx.ERR_INVALID_PROP;// Invalid width settings
	    }
	    tw.setW(BigInteger.valueOf(w));
	    tw.setType(type);
	    // For "auto" every cell in every row also gets tcW auto with w 0; other types leave cell
	    // widths untouched.
	    if (type.equals("auto")) {
		    int nrow=t.getContent().size();
			for(int i=0;i<nrow;i++) {
				// Each row:
			    Tr tr=(Tr) t.getContent().get(i);
				if (tr==null) return -St2Docx.ERR_GENERAL;// row does not exist!??
				// Get each cell
				int ncol=tr.getContent().size();
				for(int j=0;j<ncol;j++) {
					Tc tc=getCell(t,i,j);
					setCellWidth(tc,"auto",0);
				}
		    }
	    }
		return 0;
	}
	public void setW(String type, int w) {
	    if (tbl==null) return;// table not set
	    // The static result is not passed on, so a rejected width gives no signal here.
	    setW(tbl,type,w);
	}

	/**
	 * Builds a rows x cols table with style TableGrid, a grid of cols columns each cellWidthTwips
	 * wide, and cells whose tcW holds the same width as type dxa. Each cell gets one empty
	 * paragraph so that it has content. Non-positive rows or cols produce no rows or no grid
	 * columns. Example: newTbl(2,3,2880) gives 2 rows of 3 cells, each 2880 twips (2 inches).
	 */
	static public Tbl newTbl(int rows, int cols, int cellWidthTwips) {// Create table
		// Create object for tbl
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    Tbl tbl = factory.createTbl();
	    TblPr tr=factory.createTblPr();
	    // <w:tblStyle w:val="TableGrid"/>
	    CTTblPrBase.TblStyle ts=factory.createCTTblPrBaseTblStyle();
	    ts.setVal(
	    "TableGrid");
	    tr.setTblStyle(ts);
	    tbl.setTblPr(tr);
	      
	    // <w:tblGrid> <w:gridCol w:w="2880"/>  <w:gridCol w:w="2880"/>  <w:gridCol w:w="2880"/>  </w:tblGrid>
	    TblGrid tblGrid = factory.createTblGrid();
	    tbl.setTblGrid(tblGrid);
	        
	    // widths
	    for (int i=1; i<=cols; i++) {
	    	TblGridCol gridCol = Context.getWmlObjectFactory().createTblGridCol();
	    	gridCol.setW(BigInteger.valueOf(cellWidthTwips));
	    	tblGrid.getGridCol().add(gridCol);
	    }
	      
	    	        
	    // rows
	   	for (int j=1; j<=rows; j++) {
	   		// Create a row object
		    Tr trow=factory.createTr();
		    // add row to table
			tbl.getContent().add(trow);
			// now one row
			for (int i=1; i<=cols; i++) {
				// cell
			    Tc tc=factory.createTc();
			    // add cell to row
			    trow.getContent().add(tc);
			    // tcpr
			    TcPr tcPr = factory.createTcPr();
			    // now add widths
			    tc.setTcPr(tcPr);
			    	              
			    // tcW
			    TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
			    tcPr.setTcW(cellWidth);
			    cellWidth.setType("dxa");
			    cellWidth.setW(BigInteger.valueOf(cellWidthTwips));
			    tc.getContent().add(factory.createP());
			}
		}
		return tbl;
	}
	/**
	 * Works like the three-argument newTbl but starts from the given TblPr, or a new one when
	 * null. Its tblStyle is overwritten with TableGrid, and that same object becomes the table's
	 * TblPr, so later changes through this table also appear wherever the passed TblPr is used.
	 */
	static public Tbl newTbl(TblPr tr,int rows, int cols, int cellWidthTwips) {// Create table
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    Tbl tbl = factory.createTbl();
	    if (tr==null) tr=factory.createTblPr();
	    // <w:tblStyle w:val="TableGrid"/>
	    CTTblPrBase.TblStyle ts=factory.createCTTblPrBaseTblStyle();
	    ts.setVal("TableGrid");
	    tr.setTblStyle(ts);
	    tbl.setTblPr(tr);
	      
	    // <w:tblGrid> <w:gridCol w:w="2880"/>  <w:gridCol w:w="2880"/>  <w:gridCol w:w="2880"/>  </w:tblGrid>
	    TblGrid tblGrid = factory.createTblGrid();
	    tbl.setTblGrid(tblGrid);
	        
	    // widths
	    for (int i=1; i<=cols; i++) {
	    	TblGridCol gridCol = Context.getWmlObjectFactory().createTblGridCol();
	    	gridCol.setW(BigInteger.valueOf(cellWidthTwips));
	    	tblGrid.getGridCol().add(gridCol);
	    }
	      
	    	        
	    // rows
	   	for (int j=1; j<=rows; j++) {
	   		// Create a row object
		    Tr trow=factory.createTr();
		    // add row to table
			tbl.getContent().add(trow);
			// now one row
			for (int i=1; i<=cols; i++) {
				// cell
			    Tc tc=factory.createTc();
			    // add cell to row
			    trow.getContent().add(tc);
			    // tcpr
			    TcPr tcPr = factory.createTcPr();
			    // now add widths
			    tc.setTcPr(tcPr);
			    	              
			    // tcW
			    TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
			    tcPr.setTcW(cellWidth);
			    cellWidth.setType("dxa");
			    cellWidth.setW(BigInteger.valueOf(cellWidthTwips));
			    tc.getContent().add(factory.createP());
			}
		}
		return tbl;
	}
	/// Row borders
	static public int setRowBorder(Tr mtr,String name, String color, int shadow, int space, int sz, String val) {
		// Row-level borders are kept in the row's table property exceptions (tblPrEx), not in the
		// table's TblPr. Both containers are created when missing, then the shared border-set
		// logic applies the attributes.
		if (mtr==null) return -St2Docx.ERR_INVALID_PROP;
		CTTblPrEx t=mtr.getTblPrEx();
		if (t==null) {
			t=Context.getWmlObjectFactory().createCTTblPrEx();
			mtr.setTblPrEx(t);
		}
		TblBorders tb=t.getTblBorders();
		if (tb==null) {
			tb=Context.getWmlObjectFactory().createTblBorders();
			t.setTblBorders(tb);
		}
	    int res=setTheBorder(tb,name,color,shadow,space,sz,val);
		return res;
	}
	static public int setRowBorder(Tbl t, int row,String name, String color, int shadow, int space, int sz, String val) {
		// row is 0-based; an out-of-range row or a null table returns ERR_INVALID_PROP.
		Tr tr=getRow(t,row);
		if (tr==null) return -St2Docx.ERR_INVALID_PROP;
	    int res=setRowBorder(tr,name,color,shadow,space,sz,val);
		return res;
	}
	public int setRowBorder(int row,String name, String color, int shadow, int space, int sz, String val) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setRowBorder(tbl,row, name, color,shadow,space,sz,val);
		return res;
	}
	static public int rmRowBorder(Tr tr,String name) {
		// Clears a row border by setting it to nil. tblPrEx and its border set are created if
		// missing, so a bare row ends up with an explicit nil border. The result is 0 for any
		// non-null row, even with an unknown name.
		if (tr==null) return -St2Docx.ERR_GENERAL;
		CTTblPrEx t=tr.getTblPrEx();
		if (t==null) {
			t=Context.getWmlObjectFactory().createCTTblPrEx();
			tr.setTblPrEx(t);
		}
		TblBorders tb=t.getTblBorders();
		if (tb==null) {
			tb=Context.getWmlObjectFactory().createTblBorders();
			t.setTblBorders(tb);
		}
		clearTheBorder(tb,name);
		return 0;
	}
	static public int rmRowBorder(Tbl t, int row,String name) {
		// A missing row gives ERR_GENERAL here, while setRowBorder reports ERR_INVALID_PROP for
		// the same case.
		Tr tr=getRow(t,row);
		if (tr==null) return -St2Docx.ERR_GENERAL;
	    int res=rmRowBorder(tr,name);
		return res;
	}
	public int rmRowBorder(int row,String name) {
	    int res=rmRowBorder(tbl,row, name);
		return res;
	}
	static public int setRowBorder(Tr mtr,String name) {
		// Makes sure a row-level border slot exists, with no attributes set.
		if (mtr==null) return -St2Docx.ERR_GENERAL;
		CTTblPrEx t=mtr.getTblPrEx();
		if (t==null) {
			t=Context.getWmlObjectFactory().createCTTblPrEx();
			mtr.setTblPrEx(t);
		}
		TblBorders tb=t.getTblBorders();
		if (tb==null) {
			tb=Context.getWmlObjectFactory().createTblBorders();
			t.setTblBorders(tb);
		}
	    int res=setTheBorder(tb,name);
		return res;
	}

	/// Merge function. col and row are 0-based
	static public int setCellColSpan(Tbl t, int row, int col, int colSpan) {
	    // convert
		row++;
		col++;
	    // The lines above shift row and col to the 1-based positions setCellMerge expects. The
	    // span must exceed 1 and is clipped to the row's end: with 4 cells, col 0 becomes 1 and
	    // colSpan 5 gives span 4, while col 3 becomes 4, clips to 1 and returns ERR_OUT_RANGE_COL.
	    // No cells are removed: the first gets hMerge restart and the rest hMerge continue.
	    if (colSpan<=1) return -St2Docx.ERR_GENERAL;
	    if (t==null) return -St2Docx.ERR_GENERAL;
	    int nrow=t.getContent().size();
	    if (nrow<=0) return -St2Docx.ERR_GENERAL;
	    if (row>nrow || row<1) return -St2Docx.ERR_OUT_RANGE_ROW; // row out
		// Now get row
	    Tr tr=(Tr) t.getContent().get(row-1);// ok (or typecast)
		if (tr==null) return -St2Docx.ERR_GENERAL;
	    int ncol=tr.getContent().size();
	    if (ncol<=0) return -St2Docx.ERR_GENERAL;
	    if (col>ncol || col<1) return -St2Docx.ERR_OUT_RANGE_COL; // col out 
	    int span=colSpan;
	    if (col+colSpan-1>ncol) {
	    	span=ncol-col+1;
	    }
	    if (span<=1) return -St2Docx.ERR_OUT_RANGE_COL; // too large span (cover col)
		// Now actual merging
	    for (int j=0;j<span;j++) {
			Tc tc=(Tc) tr.getContent().get(col+j-1);
			if (tc==null) return -St2Docx.ERR_GENERAL;
			setCellHMerge(tc,row,row,col+j,col,span);
	    }
	    return 0;
	}
	/**
	 * Takes 0-based indices; the static method converts them.
	 */
	public int setCellColSpan(int row, int col, int colSpan) {// 0-based
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellColSpan(tbl,row,col,colSpan);
		return res;
	}

	/// Merge function. col and row are 0-based
	static public int setCellRowSpan(Tbl t, int row, int col, int rowSpan) {
	    // Vertical counterpart. It shifts to 1-based and clips the span at the last row (5 rows,
	    // row 3 becomes 4, rowSpan 4 gives span 2), then marks the cell in column col of each
	    // spanned row: vMerge restart at the top, continue below. Each spanned row needs at least
	    // col cells, otherwise get throws IndexOutOfBoundsException.
	    row++;col++;
	    if (rowSpan<=1) return -St2Docx.ERR_GENERAL;
	    if (t==null) return -St2Docx.ERR_GENERAL;
	    int nrow=t.getContent().size();
	    if (nrow<=0) return -St2Docx.ERR_GENERAL;
	    if (row>nrow || row<1) return -St2Docx.ERR_OUT_RANGE_ROW;
		// Now get row
	    Tr tr=(Tr) t.getContent().get(row-1);
		if (tr==null) return -St2Docx.ERR_GENERAL;
	    int ncol=tr.getContent().size();
	    if (ncol<=0) return -St2Docx.ERR_GENERAL;
	    if (col>ncol || col<1) return -St2Docx.ERR_OUT_RANGE_COL; 
	    int span=rowSpan;
	    if (row+rowSpan-1>nrow) {
	    	span=nrow-row+1;
	    }
	    if (span<=1) return -St2Docx.ERR_OUT_RANGE_ROW;
		// Now actual merging
	    for (int j=0;j<span;j++) {
	    	// The row is fetched again on each pass because the merged cells sit in different
	    	// rows.
	    	tr=(Tr) t.getContent().get(row+j-1);
			Tc tc=(Tc) tr.getContent().get(col-1);
			if (tc==null) return -St2Docx.ERR_GENERAL;
			setCellVMerge(tc,row+j,row,span,col,col);
	    }
	    return 0;
	}
	public int setCellRowSpan(int row, int col, int rowSpan) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellRowSpan(tbl,row, col, rowSpan);
		return res;
	}
	// 1-based row and col 

	static public void setCellMerge(Tc tc, int currentRow, int startRow, int rowSpan, int currentCol, int startCol,int colSpan) {
	    ObjectFactory factory = Context.getWmlObjectFactory();

	    TcPr tcpr=tc.getTcPr();
	    if (tcpr==null) {
	    	tcpr=factory.createTcPr();
	    }
	    // Now set cells using counters
	    // do horizontal first
	    if (colSpan>1 && currentRow==startRow) {
	    	if (currentCol==startCol) {
	//<w:hMerge w:val="restart"/>
		    	TcPrInner.HMerge hm=factory.createTcPrInnerHMerge();
		    	hm.setVal("restart");
		    	tcpr.setHMerge(hm);
				tc.setTcPr(tcpr);
	    	} else if (currentCol>startCol && currentCol<=(startCol+colSpan-1)) {
	    		TcPrInner.HMerge hm=factory.createTcPrInnerHMerge();
				tcpr.setHMerge(hm);
				tc.setTcPr(tcpr);
	    	} 
	    }
	    // Now, the vertical merge!
	    if (rowSpan>1 && currentCol==startCol) {
	    	if (currentRow==startRow) {
	    		TcPrInner.VMerge vm=factory.createTcPrInnerVMerge();
				vm.setVal("restart");
				tcpr.setVMerge(vm);
				tc.setTcPr(tcpr);
	    	} else if (currentRow>startRow && currentRow<=(startRow+rowSpan-1)) {
	    		TcPrInner.VMerge vm=factory.createTcPrInnerVMerge();
				tcpr.setVMerge(vm);
				tc.setTcPr(tcpr);
	    	} 
	    }
	}
	/**
	 * rowSpan 1 turns off the vertical branch.
	 */
	static public void setCellHMerge(Tc tc, int currentRow, int startRow, int currentCol, int startCol,int colSpan) {
	      setCellMerge(tc,currentRow,startRow,1,currentCol,startCol,colSpan);
	}
	/**
	 * colSpan 1 turns off the horizontal branch.
	 */
	static public void setCellVMerge(Tc tc, int currentRow, int startRow, int rowSpan, int currentCol, int startCol) {
	      setCellMerge(tc,currentRow,startRow,rowSpan,currentCol,startCol,1);
	}
	  
	/**
	 * Returns the table's live content list, so changes to it change the table; returns null for a
	 * null table.
	 */
	static public List<Object> getRows(Tbl t) {
		  if (t==null) return null;
		  List<Object> trows=t.getContent();
		  return trows;
	}
	// No of rows in table
	static public int getRowCount(Tbl t) {
	    // Counts every content entry as a row; a null table gives a negative error, which callers
	    // separate from a count by its sign.
	    List<Object> trows=getRows(t);
	    if (trows==null) return -St2Docx.ERR_GENERAL;// Something wrong!
	    return trows.size();
	}
	// Get row object (index 0-based)
	static public Tr getRow(Tbl t,int index) {
	    // Returns null for a null table or an index outside 0..size-1; the entry is cast to Tr.
	    List<Object> trows=getRows(t);
	    if (trows==null) return null;// Something wrong!
	    if (index<0 || index>=trows.size()) return null;
	    Tr arow=(Tr) trows.get(index);
	    return arow;
	}
	// No of cells in a row (index 0-based)
	static public int getColCount(Tbl t,int row) {
	    // Returns a negative error when the row does not exist.
	    List<Object> tcells=getRowCells(t,row);
	    if (tcells==null) return -St2Docx.ERR_GENERAL;// Something wrong!
	    return tcells.size();
	}
	// Get cell's object (index 0-based)
	static public List<Object> getRowCells(Tbl t,int index) {
		  // The live cell list of the row, or null when the row is missing.
		  Tr arow=getRow(t,index);
		  if (arow==null) return null;
	      List<Object> tcells=arow.getContent();
	      return tcells;
	}
	// Get a cell's object (row and col 0-based)
	static public Tc getCell(Tbl t,int row,int col) {
	    // Bad indices give null rather than an exception.
	    List<Object> tcells=getRowCells(t,row);
	    if (tcells==null) return null;// Something wrong!
	    if (col<0 || col>=tcells.size()) return null;
	    return (Tc)(tcells.get(col));
	}
	// Get cell's width (0-based row and col)
	static public int getCellWidth(Tbl t,int row, int col) {
	    // Reads tcW as an int. A missing cell, TcPr or tcW gives ERR_GENERAL, so a width and an
	    // error differ only by sign.
	    Tc tc=getCell(t,row,col);
	    if (tc==null) return -St2Docx.ERR_GENERAL;// Something wrong
	    TcPr tcpr=tc.getTcPr();
	    if (tcpr==null) return -St2Docx.ERR_GENERAL;// Something wrong
	    TblWidth tw=tcpr.getTcW();
	    if (tw==null) return -St2Docx.ERR_GENERAL;// Something wrong!
	    int w=tw.getW().intValue();
	    return w;
	}
	public int getCellWidth(int row, int col) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int i=getCellWidth(tbl, row,col);
	    return i;
	}
	
	// Modify cells:
	static public int modCell(Tbl t,int row,int col,WordprocessingMLPackage wml, String val, boolean append) {
	    // With append, a new paragraph built from val is added after the existing content.
	    // Otherwise the first content element is treated as a paragraph, edited in place by
	    // TextTools.modP, and becomes the cell's only content, so any further paragraphs or tables
	    // are dropped. The first element must be a P or the cast throws, and on an empty cell
	    // get(0) throws.
	    Tc tc=getCell(t,row,col);
	    if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    P p;
	    if (append) {
		    p=TextTools.getP(val);
	    } else {
	    	p=(P)(tc.getContent().get(0));// should be para, or is it declared?!?
	    	TextTools.modP(p,val);// just a run of P (rest of paras?!?)
		    // p was taken before the clear, so it survives and is added back below as the cell's
		    // only child.
		    tc.getContent().clear();// Needed, otherwise it just append it!
	    }
	    tc.getContent().add(p);
		return 0;
	}
	static public int modCell(Tbl t,int row,int col,WordprocessingMLPackage wml, P p, boolean append) {
	    // The range checks give specific out-of-range codes before the cell is fetched. p is added
	    // without copying, and replacing clears all earlier content.
	    int rows=getRowCount(t);
	    if (row<0 || row>=rows) return -St2Docx.ERR_OUT_RANGE_ROW;
	    int cols=getColCount(t,row);
	    if (col<0 || col>=cols) return -St2Docx.ERR_OUT_RANGE_COL;
	    Tc tc=getCell(t,row,col);
	    if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    if (!append)
	    	tc.getContent().clear();// Needed, otherwise it just append it!
	    tc.getContent().add(p);
		return 0;
	}
	public int modCell(int row,int col,WordprocessingMLPackage wml, P p, boolean append) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    return modCell(tbl,row,col,wml,p,append);
	}
	// copy specifies if the table will be copied or moved
	static public int modCell(Tbl t,int row,int col,WordprocessingMLPackage wml, Tbl tsrc, boolean append, int copy) {
		// Nests tsrc inside a cell. Nesting t inside itself returns ERR_GENERAL. With copy nonzero
		// the cell receives an independent deep copy, and with copy 0 the tsrc object itself is
		// added, so later changes to tsrc show in the cell. An empty paragraph is always added
		// after the nested table so the cell ends in a paragraph.
		if (tsrc==t) return -St2Docx.ERR_GENERAL;// Recursively add in the same cell, no!!
	    int rows=getRowCount(t);
	    if (row<0 || row>=rows) return -St2Docx.ERR_OUT_RANGE_ROW;
	    int cols=getColCount(t,row);
	    if (col<0 || col>=cols) return -St2Docx.ERR_OUT_RANGE_COL;
	    Tc tc=getCell(t,row,col);
	    if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    if (!append)
	    	tc.getContent().clear();// Needed, otherwise it just append it!
	    if (copy!=0) {
	    	// The deep copy is a marshal-to-XML and unmarshal round trip; a JAXB failure returns
	    	// ERR_GENERAL, and if append is false the cell has already been cleared by then.
	    	String s=XmlUtils.marshaltoString(tsrc, false);
	    	Tbl tnew;
			try {
				tnew=(Tbl)XmlUtils.unmarshalString(s);
			} catch (JAXBException e) {
				return -St2Docx.ERR_GENERAL;
			}
		    tc.getContent().add(tnew);
	    } else {
		    tc.getContent().add(tsrc);
	    }
		// Now paste an empty paragraph, nice and simple!
		tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(""));
		return 0;
	}
	
	public int modCell(int row,int col,WordprocessingMLPackage wml, Tbl tsrc, boolean append, int copy) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    return modCell(tbl,row,col,wml,tsrc,append,copy);
	}
	
	// Add and remove cell
	// Note below, before=the index of cell to be before added index!
	static public int addCell(Tbl t, int row, int after, WordprocessingMLPackage wml, String val) {
	    // after is the insertion index within the row: 0 puts the new cell first, tcs.size()
	    // appends it, and the cell already at that index moves right. E.g. in a 3-cell row, after
	    // 1 puts the new cell at index 1 and the old cells 1 and 2 become 2 and 3. The new cell
	    // holds one paragraph with val, null becoming "", and has no TcPr, so it carries no width.
	    int rows=getRowCount(t);
	    if (row<0 || row>=rows) return -St2Docx.ERR_OUT_RANGE_ROW;
	    List<Object> tcs=getRowCells(t, row);
	    if (tcs==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    if (after<0 || after>tcs.size()) return -St2Docx.ERR_OUT_RANGE_COL;// Invalid column
	    // 63 is the same cell-count ceiling that addRow applies.
	    if (tcs.size()==63) return -St2Docx.ERR_TOOMANY_COL;// columns limit exceeded
	    Tc tc=Context.getWmlObjectFactory().createTc();
	    tc.getContent().clear();
	    if (val==null) val="";
	    tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(val));
	    tcs.add(after,tc);
		return 0;
	}
	/**
	 * before is passed through as the static method's insertion index.
	 */
	public int addCell(int row, int before, WordprocessingMLPackage wml, String val) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=addCell(tbl,row,before,wml,val);
		return res;
	}

	// Remove the cell at the given column
	static public int rmCell(Tbl t, int row,int atcol, WordprocessingMLPackage wml) {
	    // Removes the cell at atcol and shifts later cells left. A row's only cell cannot be
	    // removed (ERR_DEL_LASTCOL). Grid columns and merge markers are not adjusted.
	    int rows=getRowCount(t);
	    if (row<0 || row>=rows) return -St2Docx.ERR_OUT_RANGE_ROW;
	    List<Object> tcs=getRowCells(t, row);
	    if (tcs==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    if (atcol<0 || atcol>=tcs.size()) return -St2Docx.ERR_OUT_RANGE_COL;// Invalid column
	    if (tcs.size()==1) return -St2Docx.ERR_DEL_LASTCOL;// cols=1 limit
	    tcs.remove(atcol);
		return 0;
	}
	public int rmCell(int row,int atcol, WordprocessingMLPackage wml) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=rmCell(tbl,row,atcol,wml);
		return res;
	}
	
	// Remove the last cell of a row
	static public void rmLastCell(Tbl t, int row, WordprocessingMLPackage wml) {
	    // Does nothing for a missing row or a row with at most one cell, so this never leaves a
	    // row empty.
	    List<Object> tcs=getRowCells(t,row);
	    if (tcs==null) return;// something wrong!
	    int last=tcs.size()-1;
	    if (last<=0) return;// Invalid column number or only 1 column
	    tcs.remove(last);
		return;
	}
	public void rmLastCell(int row, WordprocessingMLPackage wml) {
	    if (tbl==null) return;// table not set
	    rmLastCell(tbl,row,wml);
	}
	// Remove the first cell of a row
	static public void rmFirstCell(Tbl t, int row, WordprocessingMLPackage wml) {
	    // Does nothing for a missing row or a row with at most one cell; otherwise the remaining
	    // cells shift left by one.
	    List<Object> tcs=getRowCells(t, row);
	    if (tcs==null) return;// something wrong!
	    if (tcs.size()<=1) return;// no cells or less than 1
	    tcs.remove(0);
		return;
	}
	public void rmFirstCell(int row, WordprocessingMLPackage wml) {
	    if (tbl==null) return;// table not set
	    rmFirstCell(tbl,row,wml);
	}

	/// Add/remove row
	static public int rmRow(Tbl t, int row) {
	    // The single-row check comes before the range check, so a one-row table returns
	    // ERR_DEL_LASTROW for any index, and this method never removes the last row.
	    List<Object> tcs=getRows(t);
	    if (tcs==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    if (tcs.size()<=0) return -St2Docx.ERR_GENERAL;// no rows
	    if (tcs.size()==1) return -St2Docx.ERR_DEL_LASTROW;// rows=1 limit
	    if (row<0 || row>=tcs.size()) return -St2Docx.ERR_OUT_RANGE_ROW;// Invalid row
	    tcs.remove(row);
		return 0;
	}
	public int rmRow(int row) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=rmRow(tbl,row);
		return res;
	}

	// Add row with the given number of cells
	static public int addRow(Tbl t, int row, WordprocessingMLPackage wml, int size) {
	    // Inserts a new row at index row, where 0 puts it first and the current row count appends
	    // it. It has size cells, each holding one empty paragraph and no TcPr. size must be 1..63.
	    // The table grid is not changed.
	    if (t==null) return -St2Docx.ERR_GENERAL;// not a table object!
	    List<Object> trows=t.getContent();
	    if (row<0 || row>trows.size()) return -St2Docx.ERR_OUT_RANGE_ROW;
	    int cols=size;
	    if (cols<=0) return -St2Docx.ERR_OUT_RANGE_COL;// something wrong
	    if (cols>63) return -St2Docx.ERR_TOOMANY_COL;// columns limit exceeded
	    Tr tr=Context.getWmlObjectFactory().createTr();
	    if (row==trows.size())
	    	trows.add(tr);
	    else
	    	trows.add(row,tr);
	    for (int i=0;i<cols;i++) {
	    	Tc tc=Context.getWmlObjectFactory().createTc();
	    	tr.getContent().add(tc);
		    tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(""));
	    }
		return 0;
	}
	// populate vals
	static public int addRow(Tbl t, int row, WordprocessingMLPackage wml, int size, String[] vals) {
	    // Adds the row, then reads it back at the same index and overwrites the first
	    // min(vals.length, size) cells with text. E.g. size 4 with {"a","b"} leaves cells 2 and 3
	    // empty, and values beyond size are ignored. A null vals keeps every cell empty and still
	    // returns 0.
	    int res=addRow(t,row,wml,size); 
	    if (res<0) return res;
	    Tr tr=getRow(t,row);
	    if (tr==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    // Checks that the row read back has the cell count just requested.
	    if (tr.getContent().size()!=size) return -St2Docx.ERR_GENERAL;// something wrong!
	    if (vals==null) return 0;// no strings, empty cells added
	    int vsize=vals.length;
	    if (vsize>size) vsize=size;
	    for (int i=0;i<vsize;i++) {
	    	Tc tc=(Tc) tr.getContent().get(i);
		    tc.getContent().clear();// only one paragraph now
		    tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(vals[i]));
	    }
		return 0;
	}
	public int addRow(int row, WordprocessingMLPackage wml, int size,String[] vals) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;
	    return addRow(tbl,row,wml,size,vals);
	}
	/// Fill cells
	static public int fillCells(List<Object> tcs, double vals[], int offset,int size, WordprocessingMLPackage wml, String fmt) {
		   // Writes vals[offset..offset+size-1] into cells 0..size-1 of the list, each formatted
		   // with fmt and replacing the cell's content with one paragraph. The range must fit in
		   // vals (else ERR_GENERAL), and positions past the list's end are skipped. Example:
		   // offset 2, size 3 and five values put vals[2], vals[3], vals[4] into cells 0, 1, 2.
		   if (offset+size>vals.length) return -St2Docx.ERR_GENERAL;
		   String val;
		   // fmt is tried once on 0.0 before any cell is touched, so an unusable format returns
		   // with the cells unchanged. String.format uses the default locale, so the decimal
		   // separator can vary.
		   try {
			   val=String.format(fmt, 0.0d);// Test default format
		   } catch(IllegalFormatException e) {
			   // A plain -2, not one of the St2Docx constants.
			   return -2;// standard!
		   }
		   Tc tc;
		   for(int j=offset;j<offset+size;j++) {
			   int i=j-offset;
			   if (i<tcs.size()) {
				   tc=(Tc)(tcs.get(i));// get cell
				   val=String.format(fmt,vals[j]);
			   	   tc.getContent().clear();// clears the cell content
			   	   tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(val));
			   }
		   }
		   return 0;
	}
	static public int fillCells(List<Object> tcs, double vals[], int offset,int size, WordprocessingMLPackage wml) {
		   // Default format %.4f; e.g. 3.14159 becomes "3.1416".
		   int res=fillCells(tcs,vals,offset,size,wml,"%.4f");
		   return res;
	}
	static public int fillCells(List<Object> tcs, double vals[], WordprocessingMLPackage wml,String fmt) {
		   // Fills from index 0, as many cells as both the list and the array allow.
		   int size=Math.min(tcs.size(), vals.length);
		   int res=fillCells(tcs,vals,0,size,wml,fmt);
		   return res;
	}
	static public int fillCells(List<Object> tcs, double vals[], WordprocessingMLPackage wml) {
		   int size=Math.min(tcs.size(), vals.length);
		   int res=fillCells(tcs,vals,0,size,wml);
		   return res;
	}
	/**
	 * Text counterpart with the same index mapping as the numeric version; values are used as
	 * given.
	 */
	static public int fillCells(List<Object> tcs, String vals[], int offset,int size, WordprocessingMLPackage wml) {
		   if (offset+size>vals.length) return -St2Docx.ERR_GENERAL;
		   Tc tc;
		   for(int j=offset;j<offset+size;j++) {
			   int i=j-offset;
			   if (i<tcs.size()) {
				   tc=(Tc)(tcs.get(i));// get cell
			   	   tc.getContent().clear();// clears the cell content
			   	   tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(vals[j]));
			   }
		   }
		   return 0;
	}
	static public int fillCells(List<Object> tcs, String vals[], WordprocessingMLPackage wml) {
		   int size=Math.min(tcs.size(), vals.length);
		   int res=fillCells(tcs,vals,0,size,wml);
		   return res;
	}
		
	/**
	 * These accessors pass tbl straight through; the static methods turn a null table into a
	 * negative result or null.
	 */
	public int getRowCount() {
	    return getRowCount(tbl);
	}
	public int getColCount(int row) {
	    return getColCount(tbl,row);
	}
	public Tc getCell(int row, int col) {
	    return getCell(tbl,row,col);
	}
	public int modCell(int row, int col, WordprocessingMLPackage wml, String val,
			boolean append) {
	    return modCell(tbl,row,col,wml, val, append);	
	}

	/// Background
	static public CTShd getShd(String fill, String color, String val) {
		STShd sd;
		try {
			// Try to set pattern
			sd=STShd.fromValue(val.trim());
		} catch(IllegalArgumentException e) {
			sd=null;
		}
	    CTShd shd=Context.getWmlObjectFactory().createCTShd();
	    shd.setVal(sd);
	    if (!fill.isEmpty())
	    	shd.setFill(fill);
	    if (!color.isEmpty())
	    	shd.setColor(color);
		return shd;
	}
	/**
	 * Replaces the cell's shading with a new element on each call, so earlier fill or color are
	 * lost when empty strings are passed. TcPr is created if missing, and the result is 0 once the
	 * cell is found.
	 */
	static public int setCellShd(Tbl t,int row, int col, String fill, String color, String val) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
		Tc tc=getCell(t,row,col);
		if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    TcPr tcpr=tc.getTcPr();
	    if (tcpr==null) {
	    	tcpr=Context.getWmlObjectFactory().createTcPr();
	    }
	    tc.setTcPr(tcpr);
	    // foreground:
	    CTShd shd=getShd(fill,color,val);
	    tcpr.setShd(shd);
		return 0;
	}
	public int setCellShd(int row, int col, String fill, String color, String val) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellShd(tbl,row,col,fill,color,val);
		return res;
	}

	/**
	 * Validates with isWidth, creates TcPr and tcW when missing, then overwrites type and w. In
	 * WordprocessingML pct is in fiftieths of a percent, so ("pct",2500) means half the available
	 * width.
	 */
	static public int setCellWidth(Tc tc,String type, int w) {
	    if (tc==null) return -St2Docx.ERR_GENERAL;// Something wrong!
	    if (!isWidth(type,w)) return -St2Docx.ERR_INVALID_PROP;// Invalid
	    // Set width
	    TcPr tcPr=tc.getTcPr();
	    if (tcPr==null) {
		    tcPr=Context.getWmlObjectFactory().createTcPr();
		    tc.setTcPr(tcPr);
	    }
	    // Set cell width
	    TblWidth cellWidth = tcPr.getTcW();
	    if (cellWidth==null) {
	    	cellWidth=Context.getWmlObjectFactory().createTblWidth();
	    	tcPr.setTcW(cellWidth);	    	
	    }
	    cellWidth.setType(type);
	    cellWidth.setW(BigInteger.valueOf(w));
		return 0;
	}
	/**
	 * Takes 0-based row and col; a missing cell gives ERR_GENERAL.
	 */
	static public int setCellWidth(Tbl t,int row, int col,String type, int w) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
	    if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    int res=setCellWidth(tc,type,w);
		return res;
	}
	public int setCellWidth(int row, int col,String type, int w) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellWidth(tbl, row, col, type, w);
		return res;
	}
	
	// Set font name
	static public int setCellFont(Tbl t,int row, int col, String font) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
		if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
		List<Object> to=tc.getContent();
		for(Object o : to) {
			if (o instanceof org.docx4j.wml.P) {
				int res=TextTools.setParaFont((P)o, font);
				if (res<0) return res;
			}
		}
		return 0;
	}
	public int setCellFont(int row, int col, String font) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellFont(tbl,row,col,font);
		return res;
	}
	// Set color
	static public int setCellColor(Tbl t,int row, int col, String color) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
		if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
		List<Object> to=tc.getContent();
		for(Object o : to) {
			if (o instanceof org.docx4j.wml.P) {
				int res=TextTools.setParaColor((P)o, color);
				if (res<0) return res;
			}
		}
		return 0;
	}
	public int setCellColor(int row, int col, String color) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellColor(tbl,row,col,color);
		return res;
	}
	// Set size of the cell's paragraphs
	static public int setCellSize(Tbl t,int row, int col, int sz) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
		if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
		List<Object> to=tc.getContent();
		for(Object o:to) {
			if (o instanceof org.docx4j.wml.P) {
				int res=TextTools.setParaSz((P)o, sz);
				if (res<0) return res;
			}
		}
		return 0;
	}
	public int setCellSize(int row, int col, int sz) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellSize(tbl,row,col,sz);
		return res;
	}
	// Set bold (for cell)
	static public int setCellBold(Tbl t,int row, int col, boolean b) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
		if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
		List<Object> to=tc.getContent();
		for(Object o:to) {
			if (o instanceof org.docx4j.wml.P) {
				int res=TextTools.setParaBold((P)o, b);
				if (res<0) return res;
			}
		}
		return 0;
	}
	public int setCellBold(int row, int col, boolean b) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellBold(tbl,row,col,b);
		return res;
	}
	// Set italic
	static public int setCellItalic(Tbl t,int row, int col, boolean i) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
		if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
		List<Object> to=tc.getContent();
		for(Object o:to) {
			if (o instanceof org.docx4j.wml.P) {
				int res=TextTools.setParaItalic((P)o, i);
				if (res<0) return res;
			}
		}
		return 0;
	}
	public int setCellItalic(int row, int col, boolean i) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellItalic(tbl,row,col,i);
		return res;
	}	
	/**
	 * Same paragraph walk, applying a vertical alignment through TextTools.setPValign, which is
	 * separate from the cell-level vAlign set by setCellValign.
	 */
	static public int setCellTextValign(Tbl t,int row, int col, String val) {
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
		if (tc==null) return -St2Docx.ERR_GENERAL;// something wrong!
		List<Object> to=tc.getContent();
		for(Object o:to) {
			if (o instanceof org.docx4j.wml.P) {
				int res=TextTools.setPValign((P)o, val);
				if (res<0) return res;
			}
		}
		return 0;
	}
	public int setCellTextValign(int row, int col, String val) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellTextValign(tbl,row,col, val);
		return res;
	}	

	
	// Cell alignment (0-based here).
	static public int setCellValign(Tbl t,int row, int col, String val) {
		// Cell-level vertical alignment accepting top, center or bottom, case-sensitive. val is
		// checked before the cell lookup, and a missing cell also returns ERR_INVALID_PROP. TcPr
		// and the vAlign element are created if absent and attached at the end.
		if (t==null) return -St2Docx.ERR_GENERAL;
		ObjectFactory factory = Context.getWmlObjectFactory();
		STVerticalJc sjc=null;
		if (val.equals("top"))
			sjc=STVerticalJc.TOP;
		else if (val.equals("center"))
			sjc=STVerticalJc.CENTER;
		else if (val.equals("bottom"))
			sjc=STVerticalJc.BOTTOM;
		else return -St2Docx.ERR_INVALID_PROP;//invalid
	    Tc tc=getCell(t,row,col);
	    if (tc==null) return -St2Docx.ERR_INVALID_PROP;
	    TcPr tcpr=tc.getTcPr();
	    if (tcpr==null) {
	    	tcpr=factory.createTcPr();
	    }
	    CTVerticalJc vjc=tcpr.getVAlign();
	    if (vjc==null) {
	    	vjc=factory.createCTVerticalJc();
	    }
	    vjc.setVal(sjc);
	    tcpr.setVAlign(vjc);
	    tc.setTcPr(tcpr);
		return 0;
	}
	public int setCellValign(int row, int col, String val) {
	    // A null tbl reaches the static method, which returns ERR_GENERAL.
	    int res=setCellValign(tbl,row,col, val);
		return res;
	}	
	
	// Cell Horizontal alignment of paragraph .jc! (row and col are 0-based here)
	// left, center, right
	static public int modCellPjc(Tbl t,int row, int col, String val) {
	    // Sets the alignment of each paragraph directly in the cell; the method returns 0 whenever
	    // the cell exists, whatever val is.
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
    	// OK get the cell
	    Tc tc=getCell(t,row,col);
	    if (tc==null) return -St2Docx.ERR_GENERAL;
	    // Check the content
		// At this stage, it should be just one row, one paragraph... but lets try all
		List<Object> to=tc.getContent();
		for(Object o : to) {
			if (o instanceof org.docx4j.wml.P) {
				TextTools.setPJc((P)o, val);
			}
		}
		return 0;
	}
	public int modCellPjc(int row, int col, String val) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=modCellPjc(tbl, row, col,val);
		return res;
	}
	
	// Fill a row (partially)
	static public int tblFillRow(Tbl t,int row, int startcol, WordprocessingMLPackage wml,String[] vals, boolean rep) {// fill row
	    // Writes vals into consecutive cells of one row, starting at startcol and stopping at the
	    // row's end or when vals run out. With rep each target cell is cleared first; otherwise
	    // the new paragraph is appended. Example: a 5-cell row, startcol 3 and four values put
	    // vals[0] and vals[1] into cells 3 and 4. A startcol past the row's end changes nothing
	    // and returns 0.
	    if (vals==null) return -St2Docx.ERR_GENERAL;// no values
	    // Better populate needed cells
	    int cols=vals.length;// Need 1 or more
	    if (cols<=0) return -St2Docx.ERR_OUT_RANGE_COL;
	    if (t==null) return -St2Docx.ERR_INVALID_TBL;
	    if (startcol<0) return -St2Docx.ERR_OUT_RANGE_COL;
	    List<Object> trows=t.getContent();
	    if (trows==null) return -St2Docx.ERR_GENERAL;// something wrong!
	    if (trows.isEmpty()) return -St2Docx.ERR_GENERAL;
	    if (row<0 || row>=trows.size()) return -St2Docx.ERR_OUT_RANGE_ROW;
	    Tr arow=(Tr) trows.get(row);
	    List<Object> tcells=arow.getContent();
	    if (tcells==null) return -St2Docx.ERR_GENERAL;
	    int tcols=tcells.size();
	    Tc tc;
	    for(int i=startcol; i<tcols; i++) {
	    	int idx=i-startcol;
	    	if (idx<cols) { 
	    		tc=(Tc)(tcells.get(i));// get cell
	    		if (rep) tc.getContent().clear();// clears the cell content
    			tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(vals[idx]));
	    	}
	    }
		return 0;
	}
	
	/// Cell margins
	static public int setCellMargin(Tbl t,String name, String type, int w) {
	    // Sets the table-wide default cell margin for one side, named top, bottom, left or right
	    // (case-sensitive, unlike the start and end used for borders). A new width element
	    // replaces any earlier one for that side. TblPr and the margin container are attached only
	    // after the side name is accepted, so an unknown name leaves the table unchanged.
	    if (t==null) return -St2Docx.ERR_GENERAL;
	    if (!isWidth(type,w)) return -St2Docx.ERR_INVALID_PROP;// invalid
	    // as before sort out the tblpr part first
	    TblPr tpr=t.getTblPr();
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    if (tpr==null) {
		    tpr=factory.createTblPr();
	    }
	    CTTblCellMar tcmar=tpr.getTblCellMar();
	    if (tcmar==null) {
	    	tcmar=factory.createCTTblCellMar();
	    }
	    TblWidth tw=factory.createTblWidth();
	    tw.setType(type);
	    tw.setW(BigInteger.valueOf(w));
	    if (name.equals("top")) {
	    	tcmar.setTop(tw);
	    } else if (name.equals("bottom")) {
	    	tcmar.setBottom(tw);
	    } else if (name.equals("left")) {
	    	tcmar.setLeft(tw);
	    } else if (name.equals("right")) {
	    	tcmar.setRight(tw);
	    } else return -St2Docx.ERR_INVALID_PROP;
	    tpr.setTblCellMar(tcmar);
	    t.setTblPr(tpr);
		return 0;
	}
	public int setCellMargin(String name, String type, int w) {
	    int res=setCellMargin(tbl,name,type,w);
		return res;
	}
	// Cell spacing
	static public int setCellSpacing(Tbl t,String type, int w) {
	    // Table-wide cell spacing: after the isWidth check it reuses an existing spacing element
	    // or creates one, then writes type and w.
	    if (t==null) return -St2Docx.ERR_GENERAL;
	    if (!isWidth(type,w)) return -St2Docx.ERR_INVALID_PROP;// invalid
	    // as before sort out the tblpr part first
	    TblPr tpr=t.getTblPr();
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    if (tpr==null) {
		    tpr=factory.createTblPr();
	    }
	    TblWidth tw=tpr.getTblCellSpacing();
	    if (tw==null) {
	    	tw=factory.createTblWidth();
	    }
	    tw.setType(type);
	    tw.setW(BigInteger.valueOf(w));
	    tpr.setTblCellSpacing(tw);
	    t.setTblPr(tpr);
		return 0;
	}
	public int setCellSpacing(String type, int w) {
	    int res=setCellSpacing(tbl,type,w);
		return res;
	}	
	// Table layout: fixed or autofit
	static public int setLayout(Tbl t,String type) {
	    // Accepts only fixed or autofit, case-sensitive; the keyword is checked before any element
	    // is created.
	    if (t==null) return -St2Docx.ERR_GENERAL;
	    STTblLayoutType sl=null;
	    if (type.equals("fixed"))
	    	sl=STTblLayoutType.FIXED;
	    else if (type.equals("autofit"))
	    	sl=STTblLayoutType.AUTOFIT;
	    else return -St2Docx.ERR_INVALID_PROP;// invalid
	    // as before sort out the tblpr part first
	    TblPr tpr=t.getTblPr();
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    if (tpr==null) {
		    tpr=factory.createTblPr();
	    }
	    CTTblLayoutType tl=tpr.getTblLayout();
	    if (tl==null) {
	    	tl=factory.createCTTblLayoutType();
	    }
	    tl.setType(sl);
	    tpr.setTblLayout(tl);
	    t.setTblPr(tpr);
		return 0;
	}
	public int setLayout(String type) {
	    int res=setLayout(tbl,type);
		return res;
	}	
	// note below row is 0-based!
	static public int setRowCantSplit(Tbl t, int row,boolean bSplit) {
		// Adds a cantSplit flag with value bSplit to the row properties, creating TrPr if needed;
		// a true flag keeps the row from breaking across pages. The flag goes into TrPr's mixed
		// element list by qualified name, so each call appends another element instead of
		// replacing an earlier one.
		Tr tr=getRow(t,row);
		if (tr==null) return -St2Docx.ERR_GENERAL;
		TrPr trpr=tr.getTrPr();
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    if (trpr==null) {
		    trpr=factory.createTrPr();
	    }
	    // Now the cantsplit
	    //    		    <w:cantSplit w:val="true"/> <w:prevent row from from splitting
	    //    		    <w:tblHeader w:val="true"/> <w:row is a table header
	    BooleanDefaultTrue bt=factory.createBooleanDefaultTrue();
	    bt.setVal(bSplit);
	    JAXBElement<BooleanDefaultTrue> jsplit
	    = new JAXBElement<BooleanDefaultTrue>(
	    		new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main",
	    					"cantSplit"),
	    					BooleanDefaultTrue.class,
	    					bt);
	    trpr.getCnfStyleOrDivIdOrGridBefore(). add(jsplit);
	    tr.setTrPr(trpr);
		return 0;
	}	
	public int setRowCantSplit(int row,boolean bSplit) {
	    int res=setRowCantSplit(tbl, row,bSplit);
		return res;
	}	
	// table header row (note row is 0-based)
	static public int setRowHeader(Tbl t, int row,boolean bheader) {
		// Same mechanism with tblHeader, the WordprocessingML flag for a header row repeated at
		// the top of each page; each call appends another element.
		Tr tr=getRow(t,row);
		if (tr==null) return -St2Docx.ERR_GENERAL;
		TrPr trpr=tr.getTrPr();
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    if (trpr==null) {
		    trpr=factory.createTrPr();
	    }
	    BooleanDefaultTrue bt=factory.createBooleanDefaultTrue();
	    bt.setVal(bheader);
	    JAXBElement<BooleanDefaultTrue> jhead
	    = new JAXBElement<BooleanDefaultTrue>(
	    		new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main",
	    					"tblHeader"),
	    					BooleanDefaultTrue.class,
	    					bt);
	    trpr.getCnfStyleOrDivIdOrGridBefore(). add(jhead);
	    tr.setTrPr(trpr);
		return 0;
	}	
	public int setRowHeader(int row,boolean bhead) {
	    int res=setRowHeader(tbl, row,bhead);
		return res;
	}	
	// table alignment of a row (0-based)
	static public int setRowJc(Tbl t, int row, String type) {
		// Row-level alignment accepting only left, right or center. It is written into TrPr's
		// element list as a jc element, appended on each call, and an unknown type returns before
		// TrPr is attached.
		Tr tr=getRow(t,row);
		if (tr==null) return -St2Docx.ERR_GENERAL;
		TrPr trpr=tr.getTrPr();
	    ObjectFactory factory = Context.getWmlObjectFactory();
	    if (trpr==null) {
		    trpr=factory.createTrPr();
	    }
	    Jc rjc=factory.createJc();
	    if (type.equals("left"))
	    	rjc.setVal(JcEnumeration.LEFT);
	    else if (type.equals("right"))
	    	rjc.setVal(JcEnumeration.RIGHT);
	    else if (type.equals("center"))
	    	rjc.setVal(JcEnumeration.CENTER);
	    else
	    	return -St2Docx.ERR_INVALID_PROP;
	    JAXBElement<Jc> jJc
	    = new JAXBElement<Jc>(
	    		new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main",
	    					"jc"),
	    					Jc.class,
	    					rjc);
	    trpr.getCnfStyleOrDivIdOrGridBefore(). add(jJc);
	    tr.setTrPr(trpr);
		return 0;
	}	
	public int setRowJc(int row, String type) {
	    int res=setRowJc(tbl, row, type);
		return res;
	}	
	// List of borders for a cell incl. 2 diags
	// Note row and col are 0-based here
	static public int setCellBorder(Tbl t, int row, int col, String type, String val,String color) {
	    // Sets one border of a cell: bottom, top, start, end, or one of the diagonals tl2br and
	    // tr2bl (case-insensitive). Only color and style are set, and an empty color or blank val
	    // keeps the old value. For the four edges, the touching edge of the neighbouring cell is
	    // set to the same values so both cells draw the shared line alike; e.g. bottom on (1,2)
	    // also sets top on (2,2).
	    if (t==null) return -St2Docx.ERR_GENERAL;// table not set
	    Tc tc=getCell(t,row,col);
	    ObjectFactory factory = Context.getWmlObjectFactory();
		if (tc==null)
			return -St2Docx.ERR_GENERAL;
	    TcPr tcpr=tc.getTcPr();
	    if (tcpr==null){
	    	tcpr=factory.createTcPr();
	    }
	    // TcPr and its border set are attached before the type is checked, so an unknown type
	    // still leaves an empty border set on the cell.
	    tc.setTcPr(tcpr);
	    CTBorder cb=null;
	    TcPrInner.TcBorders tcb=null;
	    tcb=tcpr.getTcBorders();
	    if (tcb==null) {
	    	tcb=factory.createTcPrInnerTcBorders();
			tcpr.setTcBorders(tcb);
		}
	    if (type.equalsIgnoreCase("bottom")) {
	    	cb=tcb.getBottom();
	    } else if (type.equalsIgnoreCase("top")) {
	    	cb=tcb.getTop();
	    } else if (type.equalsIgnoreCase("start")) {
	    	cb=tcb.getLeft();
	    } else if (type.equalsIgnoreCase("end")) {
	    	cb=tcb.getRight();
	    } else if (type.equalsIgnoreCase("tl2br")) {// top-left to bottom-right diag
	    	cb=tcb.getTl2Br();
	    } else if (type.equalsIgnoreCase("tr2bl")) {// top-right to bottom-left diag
	    	cb=tcb.getTr2Bl();
	    } else return -St2Docx.ERR_INVALID_PROP;// Invalid border type
	    // Set border type
	    if (cb==null) {
	    	cb=factory.createCTBorder();
	    }
	    if (!color.isEmpty()) {
	    	cb.setColor(color);
	    }
	    if (!val.trim().isEmpty()) {
	    	try {
		    	cb.setVal(STBorder.fromValue(val));
		    	} catch(IllegalArgumentException e) {
					return  -St2Docx.ERR_INVALID_PROP;
				}
	    }
	    // Now set the border
	    if (type.equalsIgnoreCase("bottom")) {
			tcb.setBottom(cb);
			// Neighbour below; past the last row getCell returns null, and the method ends with
			// success after setting only this cell.
			tc=getCell(t, row+1, col);
			if (tc==null) return 0;
			tcpr=tc.getTcPr();
		    if (tcpr==null){
		    	tcpr=factory.createTcPr();
		    }
		    tc.setTcPr(tcpr);
				// dont really use the previous tcb!
		    cb=null;
		    tcb=null;			    
		    tcb=tcpr.getTcBorders();
		    if (tcb==null) {
		    	tcb=factory.createTcPrInnerTcBorders();
				tcpr.setTcBorders(tcb);
			}
		    cb=tcb.getTop();
		    if (cb==null) {
		    	cb=factory.createCTBorder();
		    }
		    if (!color.isEmpty()) {
		    	cb.setColor(color);
		    }
		    if (!val.trim().isEmpty()) {
		    	try {
			    	cb.setVal(STBorder.fromValue(val));
			    	} catch(IllegalArgumentException e) {
						return  -St2Docx.ERR_INVALID_PROP;
					}
		    }
			tcb.setTop(cb);
	    }  
	    if (type.equalsIgnoreCase("top")) {
			tcb.setTop(cb);
			// Neighbour above; for row 0 the index -1 makes getCell return null.
			tc=getCell(t, row-1, col);
			if (tc==null) return 0;
			tcpr=tc.getTcPr();
		    if (tcpr==null){
		    	tcpr=factory.createTcPr();
		    }
		    tc.setTcPr(tcpr);
				// dont really use the previous tcb!
		    cb=null;
		    tcb=null;			    
		    tcb=tcpr.getTcBorders();
		    if (tcb==null) {
		    	tcb=factory.createTcPrInnerTcBorders();
				tcpr.setTcBorders(tcb);
			}
		    cb=tcb.getBottom();
		    if (cb==null) {
		    	cb=factory.createCTBorder();
		    }
		    if (!color.isEmpty()) {
		    	cb.setColor(color);
		    }
		    if (!val.trim().isEmpty()) {
		    	try {
			    	cb.setVal(STBorder.fromValue(val));
			    	} catch(IllegalArgumentException e) {
						return  -St2Docx.ERR_INVALID_PROP;
					}
		    }
			tcb.setBottom(cb);
	    }
	    if (type.equalsIgnoreCase("start")) {
			tcb.setLeft(cb);
			// Neighbour to the left, matched by cell index in the same row rather than by grid
			// position, so rows with merged or missing cells pair up by index.
			tc=getCell(t, row, col-1);
			if (tc==null) return 0;
			tcpr=tc.getTcPr();
		    if (tcpr==null){
		    	tcpr=factory.createTcPr();
		    }
		    tc.setTcPr(tcpr);
				// dont really use the previous tcb!
		    cb=null;
		    tcb=null;			    
		    tcb=tcpr.getTcBorders();
		    if (tcb==null) {
		    	tcb=factory.createTcPrInnerTcBorders();
				tcpr.setTcBorders(tcb);
			}
		    cb=tcb.getRight();
		    if (cb==null) {
		    	cb=factory.createCTBorder();
		    }
		    if (!color.isEmpty()) {
		    	cb.setColor(color);
		    }
		    if (!val.trim().isEmpty()) {
		    	try {
			    	cb.setVal(STBorder.fromValue(val));
			    	} catch(IllegalArgumentException e) {
						return  -St2Docx.ERR_INVALID_PROP;
					}
		    }
			tcb.setRight(cb);
	    }
	    if (type.equalsIgnoreCase("end")) {
			tcb.setRight(cb);
			// Neighbour to the right; past the last cell getCell returns null and only this cell
			// is changed.
			tc=getCell(t, row, col+1);
			if (tc==null) return 0;
			tcpr=tc.getTcPr();
		    if (tcpr==null){
		    	tcpr=factory.createTcPr();
		    }
		    tc.setTcPr(tcpr);
				// dont really use the previous tcb!
		    cb=null;
		    tcb=null;			    
		    tcb=tcpr.getTcBorders();
		    if (tcb==null) {
		    	tcb=factory.createTcPrInnerTcBorders();
				tcpr.setTcBorders(tcb);
			}
		    cb=tcb.getLeft();
		    if (cb==null) {
		    	cb=factory.createCTBorder();
		    }
		    if (!color.isEmpty()) {
		    	cb.setColor(color);
		    }
		    if (!val.trim().isEmpty()) {
		    	try {
			    	cb.setVal(STBorder.fromValue(val));
			    	} catch(IllegalArgumentException e) {
						return  -St2Docx.ERR_INVALID_PROP;
					}
		    }
			tcb.setLeft(cb);
	    }
	    // The diagonals have no neighbouring edge, so only this cell is set.
	    if (type.equalsIgnoreCase("tl2br")) {// top-left to bottom-right diag
	    	tcb.setTl2Br(cb);
	    }
	    if (type.equalsIgnoreCase("tr2bl")) {// top-right to bottom-left diag
	    	tcb.setTr2Bl(cb);
	    }

		return 0;
	}	
	public int setCellBorder(int row, int col, String type, String val,String color) {
	    if (tbl==null) return -St2Docx.ERR_GENERAL;// table not set
	    int res=setCellBorder(tbl, row,col,type,val,color);
		return res;
	}	
}
