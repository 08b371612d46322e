/*
 * Edits docx4j WordprocessingML table trees, in which a Tbl holds Tr rows, each row holds Tc
 * cells, and each cell holds paragraphs (P) with runs (R) or nested tables. The methods set table
 * properties (justification, shading, indent, width, borders, cell margins and spacing, layout)
 * and row properties, merge cells horizontally and vertically, insert and delete cells, rows and
 * columns, and style cell text through TextTools. Most operations come as a static method taking a
 * Tbl plus an instance method that applies it to the table stored with setTbl. Missing property
 * containers such as TblPr, TcPr or TblBorders are created on demand through the shared docx4j
 * ObjectFactory. Results are mostly 0 on success or a negated St2Docx error code. Row and column
 * indexes are 0-based unless a method converts them: the span methods take 0-based input and shift
 * it internally, while the setCellNFormat and addLinebreakToCell instance methods take 1-based
 * input.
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
import org.docx4j.wml.R;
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
 * Utility class that provides several method to manipulate Word Table objects.
 */
public class TableTools {

  /**
   * The table that every instance method works on. It stays null until setTbl is called, and most
   * instance methods then return an error code or do nothing.
   */
  private Tbl tbl;
  /**
   * Free-form label, empty by default; within this class it is only stored and returned, never
   * written into the document.
   */
  private String tname = "";
  /**
   * Column count kept for callers; no method here reads it for table work or updates it when cells
   * or columns are added or removed.
   */
  private int tcols;

  /** use this class as a wrapper of docx4j Tbl object **/
  public void setTbl(Tbl t) {
      // Keeps the caller's reference, so every later edit through this wrapper changes that same
      // Tbl object.
      tbl = t;
    }
  
  public void setName(String n) {
      tname = n;
  }
  
  public String getName() {
      return tname;
  }
  
  public void setTableCols(int cols) {
      tcols = cols;
  }
  
  public int getTableCols() {
      return tcols;
  }

  public Tbl getTbl() {
      return tbl;
    }
  
  /** set justification for an existing table **/
  public static int setJc(Tbl t, String val) {

    // A null table is ignored and reported as 0.
    if (t == null) return 0;
    ObjectFactory factory = Context.getWmlObjectFactory();
    Jc jc = factory.createJc();
    // The justification string is parsed before any TblPr is created, so a value JcEnumeration
    // does not recognise returns the invalid-property error and leaves the table untouched. A
    // valid value replaces any earlier Jc on the table properties.
    try { jc.setVal(JcEnumeration.fromValue(val)); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
    TblPr tr = t.getTblPr();
    if (tr == null) {
      tr = factory.createTblPr();
      t.setTblPr(tr);
    }
    tr.setJc(jc);
    return 0;
  }
  
  /** set Jc for this table **/  
  public void setJc(String val) {
      // The status code of the static call is dropped, so an unknown value is ignored here without
      // any signal.
      if (tbl == null) return;
      setJc(tbl,val);
  }
  
  /** set shade for an existing table **/
  public static int setShd(Tbl t, String fill, String color, String val) {

    // Same null rule as setJc: nothing happens and 0 is returned.
    if (t == null) return 0;
    
    ObjectFactory factory = Context.getWmlObjectFactory();
    
    STShd sd;
    // val must be non-null because it is trimmed before parsing. An unrecognised pattern returns
    // the invalid-property error before the table is modified.
    try { sd = STShd.fromValue(val.trim()); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
    TblPr tr = t.getTblPr();
    if (tr == null) {
      tr = factory.createTblPr();
      t.setTblPr(tr);
    }
    // An existing shading element is reused, so an empty fill or color keeps whatever value it
    // already had, while the pattern is overwritten on every successful call.
    CTShd shd = tr.getShd();
    if (shd == null) {
      shd = factory.createCTShd();
      tr.setShd(shd);
    }
    shd.setVal(sd);
    if (!fill.isEmpty()) {shd.setFill(fill);}
    if (!color.isEmpty()) {shd.setColor(color);}
    return 0;
  }
  
  public static int setInd(Tbl t, String type, int v) {
      if (t == null) return 0;
    ObjectFactory factory = Context.getWmlObjectFactory();
    // Only v is checked, and zero or negative values are rejected; the type string is written as
    // given. For example, setInd(t, "dxa", 720) stores an indent of 720 twentieths of a point,
    // which is half an inch.
    if (v <= 0) return -St2Docx.ERR_INVALID_PROP;
    TblPr tr = t.getTblPr();
    if (tr == null) {
      tr = factory.createTblPr();
      t.setTblPr(tr);
    }
    // An existing indent object is reused and both its width and type are overwritten.
    TblWidth tw = tr.getTblInd(); 
    if (tw == null) {
        tw = factory.createTblWidth();
        tr.setTblInd(tw);
    }
    tw.setW(BigInteger.valueOf(v));
    tw.setType(type);
    return 0;
  }
  
  public int setInd(String type, int v) {
      int res = setInd(tbl,type,v);
      return res;
  }
  
  public static boolean isBorder(String name) {
      // Names are matched case-insensitively against six edges, with "start" and "end" standing
      // for the left and right edges. "left", "right" and "all" are rejected here, and a null name
      // throws NullPointerException.
      if (!(name.equalsIgnoreCase("bottom") || name.equalsIgnoreCase("top") || 
              name.equalsIgnoreCase("start") || name.equalsIgnoreCase("end") ||
              name.equalsIgnoreCase("insideH") || name.equalsIgnoreCase("insideV"))) return false;
      return true;
  }
  
  public static boolean isBorder(Tbl t, String name) {
      // Adds a null-table check; the table's content is not inspected.
      if (t == null) return false;
      boolean b = isBorder(name);
      return b;
  }
  
  public static CTBorder getBorder(Tbl t, String name) {
      // Read-only lookup: unlike getTheBorder it never creates TblPr, TblBorders or the edge
      // element, and it returns null if any of them is missing.
      if (!isBorder(t,name)) return null;
      TblPr tr = t.getTblPr();
      if (tr == null) return null;
      TblBorders tb = tr.getTblBorders();
      if (tb == null) return null;
      CTBorder cb = null;
      if (name.equalsIgnoreCase("bottom")) cb = tr.getTblBorders().getBottom();
      if (name.equalsIgnoreCase("top")) cb = tr.getTblBorders().getTop();
      if (name.equalsIgnoreCase("Start")) cb = tr.getTblBorders().getLeft();
      if (name.equalsIgnoreCase("end")) cb = tr.getTblBorders().getRight();
      if (name.equalsIgnoreCase("insideH")) cb = tr.getTblBorders().getInsideH();
      if (name.equalsIgnoreCase("insideV")) cb = tr.getTblBorders().getInsideV();
      return cb;
  }
  
  public static int setTheBorder(CTBorder cb, String name, String color, int shadow, int space, int sz , String val) {
      // The arguments use skip values. A negative shadow or space leaves that attribute unchanged,
      // as do an sz outside 2..96, an empty color and a blank val. Any non-zero shadow turns the
      // shadow on. Border sz is in eighths of a point, so 2..96 covers 0.25 to 12 points; for
      // example, sz 4 is a half-point line.
      if (cb == null) return -St2Docx.ERR_INVALID_PROP;
      if (!color.isEmpty())  cb.setColor(color);
      if (shadow >= 0) cb.setShadow((shadow != 0));
      if (space >= 0) cb.setSpace(BigInteger.valueOf(space));
      if (sz >= 2 && sz <= 96) cb.setSz(BigInteger.valueOf(sz));
      if (!val.trim().isEmpty()) {
          // The attributes set above are already applied when the style name is rejected, so an
          // invalid val still leaves color, shadow, space and size updated.
          try { cb.setVal(STBorder.fromValue(val)); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
      }
      return 0;
  }
          
  public static int setTheBorder(TblBorders tb, String name, String color, int shadow, int space, int sz , String val) {
      if (tb == null) return -St2Docx.ERR_INVALID_PROP;
      // Unknown edge names fail before anything is created.
      if (!isBorder(name)) return -St2Docx.ERR_INVALID_PROP;
      ObjectFactory factory = Context.getWmlObjectFactory(); 
      CTBorder cb = null;
      if (name.equalsIgnoreCase("bottom")) cb = tb.getBottom();
      if (name.equalsIgnoreCase("top")) cb = tb.getTop();
      if (name.equalsIgnoreCase("Start")) cb = tb.getLeft();
      if (name.equalsIgnoreCase("end")) cb = tb.getRight();
      if (name.equalsIgnoreCase("insideH")) cb = tb.getInsideH();
      if (name.equalsIgnoreCase("insideV")) cb = tb.getInsideV();
      // The edge element is created and attached under the matching edge before its attributes are
      // applied, so the border exists in the tree even if the attribute update then fails.
      if (cb == null) {
          cb = factory.createCTBorder();
          if (name.equalsIgnoreCase("bottom")) tb.setBottom(cb);
          if (name.equalsIgnoreCase("top")) tb.setTop(cb);
          if (name.equalsIgnoreCase("Start")) tb.setLeft(cb);
          if (name.equalsIgnoreCase("end")) tb.setRight(cb);
          if (name.equalsIgnoreCase("insideH")) tb.setInsideH(cb);
          if (name.equalsIgnoreCase("insideV")) tb.setInsideV(cb);    
      }
      setTheBorder(cb,name,color,shadow,space,sz,val);
      return 0;
  }
  
  /**
   * Get-or-create lookup that mutates tb: a missing edge element is created, attached and
   * returned. The result is null only for a null tb or an unknown name.
   */
  public static CTBorder getTheBorder(TblBorders tb, String name) {
      if (tb == null) return null;
      if (!isBorder(name)) return null;
      ObjectFactory factory = Context.getWmlObjectFactory(); 
      CTBorder cb = null;
      if (name.equalsIgnoreCase("bottom")) cb = tb.getBottom();
      if (name.equalsIgnoreCase("top")) cb = tb.getTop();
      if (name.equalsIgnoreCase("Start")) cb = tb.getLeft();
      if (name.equalsIgnoreCase("end")) cb = tb.getRight();
      if (name.equalsIgnoreCase("insideH")) cb = tb.getInsideH();
      if (name.equalsIgnoreCase("insideV")) cb = tb.getInsideV();
      if (cb == null) {
          cb = factory.createCTBorder();
          if (name.equalsIgnoreCase("bottom")) tb.setBottom(cb);
          if (name.equalsIgnoreCase("top")) tb.setTop(cb);
          if (name.equalsIgnoreCase("Start")) tb.setLeft(cb);
          if (name.equalsIgnoreCase("end")) tb.setRight(cb);
          if (name.equalsIgnoreCase("insideH")) tb.setInsideH(cb);
          if (name.equalsIgnoreCase("insideV")) tb.setInsideV(cb);    
      }
      return cb;
  }
  
  public static void clearTheBorder(TblBorders tb, String name) {
    if (tb == null) return;
    if (!isBorder(name)) return;
    CTBorder cb = getTheBorder(tb, name);
    if (cb == null) return;
    // The edge style is set to nil rather than the element being removed, so the border stays
    // present but draws no line. getTheBorder has already created the element when it was absent.
    try { cb.setVal(STBorder.fromValue("nil")); } catch (IllegalArgumentException e) {
        return; 
    } 
    if (name.equalsIgnoreCase("bottom")) tb.setBottom(cb);
    if (name.equalsIgnoreCase("top")) tb.setTop(cb);
    if (name.equalsIgnoreCase("Start")) tb.setLeft(cb);
    if (name.equalsIgnoreCase("end")) tb.setRight(cb);
    if (name.equalsIgnoreCase("insideH")) tb.setInsideH(cb);
    if (name.equalsIgnoreCase("insideV")) tb.setInsideV(cb);
    return;
}
  
  public static int setTheBorder(TblBorders tb, String name ) {
      // Only guarantees that an empty edge element exists; no attributes are set. The error code
      // appears only for a null tb or an unknown name.
      CTBorder cb = getTheBorder(tb,name);
      if (cb == null)  return -St2Docx.ERR_INVALID_PROP;
      return 0;
  }
  
  public static int setBorder(Tbl t, String name ) {
      // Builds the TblPr and TblBorders chain when it is missing, then makes sure the named edge
      // element exists, so a following getBorder on the same name finds it.
      if (!isBorder(t,name)) return -St2Docx.ERR_INVALID_PROP;
      ObjectFactory factory = Context.getWmlObjectFactory();
      TblPr tr = t.getTblPr();
      if (tr == null) {tr = factory.createTblPr(); t.setTblPr(tr);}
      TblBorders tb = tr.getTblBorders();
      if (tb == null) {tb = factory.createTblBorders();  tr.setTblBorders(tb);}
      int res = setTheBorder(tb,name);
      return res;
  }
  
  public static int clearBorder(Tbl t, String name) {
      // Returns 0 for unknown names and for tables without TblPr or TblBorders, and creates
      // nothing in those cases. Otherwise the edge ends up with style nil.
      if (!isBorder(t,name)) return 0;
      TblPr tr = t.getTblPr();
      if (tr == null) return 0;
      TblBorders tb = tr.getTblBorders();
      if (tb == null) return 0;
      clearTheBorder(tb,name);
      return 0;
  }

  
  /** set border for existing table **/
  public static int setBorder(Tbl t, String name, String color, int shadow, int space, int sz,  String val) {
   
      // Two steps are needed because the CTBorder overload of setTheBorder works only on an
      // existing element. setBorder(t, name) creates the chain, then getBorder retrieves the
      // element to update.
      if (setBorder(t,name) < 0) return -St2Docx.ERR_INVALID_PROP;
      CTBorder cb = getBorder(t,name);
      if (cb == null) return -St2Docx.ERR_INVALID_PROP;
      int i = setTheBorder(cb, name, color, shadow, space, sz, val);
      return i;
  }
  
  public int setBorder(String name, String color, int shadow, int space, int sz, String val) {
      
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = 0;
      
      // "all" fans out to the six edges. Each call returns 0 or a negative code, so the sum is
      // non-zero exactly when some edge failed, and that is collapsed into one invalid-property
      // error. Edges updated before a failure keep their changes.
      if (name.equalsIgnoreCase("all")) {
          res = setBorder(tbl,"bottom",color,shadow,space,sz,val);
                  res += setBorder(tbl,"top",color,shadow,space,sz,val);
                  res += setBorder(tbl,"Start",color,shadow,space,sz,val);
                  res += setBorder(tbl,"end",color,shadow,space,sz,val);
                  res += setBorder(tbl,"insideH",color,shadow,space,sz,val);
                  res += setBorder(tbl,"insideV",color,shadow,space,sz,val);
      if (res != 0) {return -St2Docx.ERR_INVALID_PROP;}
      } else {
          res = setBorder(tbl,name,color,shadow,space,sz,val);
      }
          return res;
  }
  
  public int setBorder(String name, String val) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      // Only the style changes: the -1 skip values and the empty color leave the other attributes
      // as they are. "all" is not expanded here, so it fails the edge-name check.
      int res = setBorder(tbl,name,"",-1,-1,-1,val);
      return res;
  }
  
  /** check if sintax for type and width is validate **/
  public static boolean isWidth(String type, int w) {
      // w must be positive unless the type is nil or auto, and the type must match auto, dxa, pct
      // or nil exactly, including case. For example, ("auto", 0) and ("pct", 5000) pass, while
      // ("dxa", 0) and ("DXA", 100) fail.
      if (w <= 0 && !type.equals("nil") && !type.equals("auto")) return false;
      if (type.equals("auto") || type.equals("dxa") || type.equals("pct") || type.equals("nil")) return true;
      return false;
  }
  
  /** make sure the table has properties and a width object **/
  public static int setWidth(Tbl t) {
    // Only makes sure TblPr and its width element exist. The width's value and type are left as
    // they were, so callers such as setW set them afterwards.
    if (t == null) return -St2Docx.ERR_GENERAL;
    ObjectFactory factory = Context.getWmlObjectFactory();
    TblPr tr = t.getTblPr();
    if (tr == null) {
      tr = factory.createTblPr();
      t.setTblPr(tr);
    }
    TblWidth tw = tr.getTblW();
    if (tw == null) {
      tw = factory.createTblWidth();
      tr.setTblW(tw);
    }
    return 0;
  }

  /** get tbl width **/
  public static TblWidth getWidth(Tbl t) {

    // Returns the live width object, or null when the table or its properties are missing; nothing
    // is created.
    if (t == null) return null;
    TblPr tr = t.getTblPr();
    if (tr == null)  return null;
    TblWidth tw = tr.getTblW();
    return tw;
  }

  public static int setW(Tbl t,  String type, int w) {
    if (t == null) return -St2Docx.ERR_GENERAL;
    // Validation runs before any container is created, so a rejected type or width leaves the
    // table untouched.
    if (!isWidth(type, w)) return -St2Docx.ERR_INVALID_PROP;
    if (setWidth(t) < 0) return -St2Docx.ERR_INVALID_PROP; 
    TblWidth tw = getWidth(t);
    if (tw == null) return -St2Docx.ERR_INVALID_PROP;
    tw.setW(BigInteger.valueOf(w));
    tw.setType(type);
    // With auto, the table width is stored as 0 and every cell's width is switched to auto 0 as
    // well. Rows are read by casting each content item to Tr, so the table must contain rows only.
    // The cells are then reached through getCell with the same row and cell indexes.
    if (type.equals("auto")) { // set each cell on auto
      int nrow = t.getContent().size();
      for (int i = 0; i < nrow; i++) { // ROWS
        Tr tr = (Tr) t.getContent().get(i);
        int ncol = tr.getContent().size();
        for (int j = 0; j < ncol; j++) { // COLUMNS
          Tc tc = getCell(t,i,j);
          setCellWidth(tc, "auto", 0);
        }
      }
    }
    return 0;
  }
  
  /** set table width **/
  public void setW(String type, int w) {
      // The status code is discarded, so invalid input leaves the width unchanged without any
      // signal.
      if (tbl == null) return;
      setW(tbl, type, w);
   }

  /** set a table with a determined cell width and number of rows/columns **/ 
  public static Tbl newTbl(int rows, int cols, int cellWidthTwips) {

    // Every column gets the same width, both in the grid and in each cell's tcW as dxa. For
    // example, newTbl(2, 3, 2000) yields three grid columns of 2000 twips and six cells, making
    // the table 6000 twips (about 4.17 inches) wide. Zero or negative rows or cols produce an
    // empty grid or no rows.
    ObjectFactory factory = Context.getWmlObjectFactory();
    Tbl tbl = factory.createTbl();
    TblPr tr = factory.createTblPr();
    CTTblPrBase.TblStyle ts = factory.createCTTblPrBaseTblStyle();
    ts.setVal("TableGrid"); // USE TABLE GRID STYLE
    tr.setTblStyle(ts);
    tbl.setTblPr(tr);

    TblGrid tblGrid = factory.createTblGrid();
    tbl.setTblGrid(tblGrid);
    for (int i = 1; i <= cols; i++) {
      TblGridCol gridCol = Context.getWmlObjectFactory().createTblGridCol();
      gridCol.setW(BigInteger.valueOf(cellWidthTwips));
      tblGrid.getGridCol().add(gridCol);
    }

    for (int j = 1; j <= rows; j++) {
      Tr trow = factory.createTr();
      tbl.getContent().add(trow);
      for (int i = 1; i <= cols; i++) {
        Tc tc = factory.createTc();
        trow.getContent().add(tc);
        TcPr tcPr = factory.createTcPr();
        tc.setTcPr(tcPr);
        TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
        tcPr.setTcW(cellWidth);
        cellWidth.setType("dxa");
        cellWidth.setW(BigInteger.valueOf(cellWidthTwips));
        P p = factory.createP();
        // Each cell starts with one paragraph with zero after-spacing. This gives modCell(String),
        // getLastInCell and the run-styling methods a paragraph to find.
        TextTools.setPSpacing(p, "After", 0, true);
        tc.getContent().add(p);
      }
    }

    return tbl;
  }
  
  /** set a table with a determined cell width, number of rows/columns and preserving TblPr **/ 
  public static Tbl newTbl(TblPr tr, int rows, int cols, int cellWidthTwips) {

    ObjectFactory factory = Context.getWmlObjectFactory();
    Tbl tbl = factory.createTbl();
    // The given TblPr object itself is attached, not a copy, so if it still belongs to another
    // table, both tables share it. Its style is overwritten with TableGrid. Unlike the other
    // overload, the cell paragraphs keep default spacing.
    if (tr == null) tr = factory.createTblPr();
    
    CTTblPrBase.TblStyle ts = factory.createCTTblPrBaseTblStyle();
    ts.setVal("TableGrid"); // USE TABLE GRID STYLE
    tr.setTblStyle(ts);
    tbl.setTblPr(tr);

    TblGrid tblGrid = factory.createTblGrid();
    tbl.setTblGrid(tblGrid);
    for (int i = 1; i <= cols; i++) {
      TblGridCol gridCol = Context.getWmlObjectFactory().createTblGridCol();
      gridCol.setW(BigInteger.valueOf(cellWidthTwips));
      tblGrid.getGridCol().add(gridCol);
    }

    for (int j = 1; j <= rows; j++) {
      Tr trow = factory.createTr();
      tbl.getContent().add(trow);
      for (int i = 1; i <= cols; i++) {
        Tc tc = factory.createTc();
        trow.getContent().add(tc);
        TcPr tcPr = factory.createTcPr();
        tc.setTcPr(tcPr);
        TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
        tcPr.setTcW(cellWidth);
        cellWidth.setType("dxa");
        cellWidth.setW(BigInteger.valueOf(cellWidthTwips));
        tc.getContent().add(factory.createP());
      }
    }

    return tbl;
  }
  
  /**set row borders **/
  public static int setRowBorder(Tr mtr, String name, String color, int shadow, int space, int sz, String val) {
      // Row borders are stored in the row's tblPrEx, the table property exceptions for that row,
      // and its containers are created on demand. Edge names and attribute rules are those of
      // setTheBorder on TblBorders.
      if (mtr == null) return -St2Docx.ERR_INVALID_PROP;
      CTTblPrEx t = mtr.getTblPrEx();
      if (t == null) {
          t = Context.getWmlObjectFactory().createCTTblPrEx();
          mtr.setTblPrEx(t);
             }
      TblBorders tb = t.getTblBorders(); 
      if (tb == null) {
          tb = Context.getWmlObjectFactory().createTblBorders();
          t.setTblBorders(tb);
      }
      int res = setTheBorder(tb, name, color, shadow,  space,  sz,  val);
      return res;
  }
  
  public static int setRowBorder(Tbl t, int row, String name, String color, int shadow, int space, int sz, String val) {
      // The row index is 0-based; a missing row or table gives the invalid-property error.
      Tr tr = getRow(t,row);
      if (tr == null) return -St2Docx.ERR_INVALID_PROP;
      int res = setRowBorder(tr, name, color, shadow,  space,  sz,  val);
      return res;
  }
  
  public int setRowBorder(int row, String name, String color, int shadow, int space, int sz, String val) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setRowBorder(tbl,row,name,color, shadow,  space,  sz,  val);
      return res;
  }
  
  public static int rmRowBorder(Tr tr, String name) {
      if (tr == null) return -St2Docx.ERR_GENERAL;
      CTTblPrEx t = tr.getTblPrEx();
      // Removing goes through creation: a row with no exceptions gains tblPrEx and TblBorders
      // holding an edge with style nil, rather than staying unchanged. An unknown name leaves only
      // the empty containers behind.
      if (t == null) {
          t = Context.getWmlObjectFactory().createCTTblPrEx();
          tr.setTblPrEx(t);
             }
      TblBorders tb = t.getTblBorders(); 
      if (tb == null) {
          tb = Context.getWmlObjectFactory().createTblBorders();
          t.setTblBorders(tb);
      }
      clearTheBorder(tb,name);
      return 0;
  }
  
  public static int rmRowBorder(Tbl t, int row, String name) {
      Tr tr = getRow(t,row);
      if (tr == null) return -St2Docx.ERR_GENERAL;
      int res = rmRowBorder(tr,name);
      return res;
  }
  
  public int rmRowBorder(int row, String name) {
      // There is no null check on tbl; a null table reaches getRows and comes back as the general
      // error.
      int res = rmRowBorder(tbl,row,name);
      return res;
  }
  
  public static int setRowBorder(Tr mtr, String name) {
      // Like setRowBorder with attributes, but it only ensures that an empty edge element exists
      // in the row's exceptions.
      if (mtr == null) return -St2Docx.ERR_GENERAL;
      CTTblPrEx t = mtr.getTblPrEx();
      if (t == null) {
          t = Context.getWmlObjectFactory().createCTTblPrEx();
          mtr.setTblPrEx(t);
             }
      TblBorders tb = t.getTblBorders(); 
      if (tb == null) {
          tb = Context.getWmlObjectFactory().createTblBorders();
          t.setTblBorders(tb);
      }
      int res = setTheBorder(tb,name);
      return res;
  }
  
  /**set cell column span **/
  
  public static int setCellColSpan(Tbl t, int row, int col, int colSpan, int mode) {
      // Indexes arrive 0-based and are shifted to 1-based here; from this point row and col are
      // 1-based. The span is clipped at the end of the row. With 4 cells, 0-based col 2 and
      // colSpan 5 give span 4 - 3 + 1 = 2. Starting on the last cell clips the span to 1, which
      // fails as out of range.
      row++;col++;
      if (colSpan <= 1) return -St2Docx.ERR_GENERAL;
      if (t == null) return -St2Docx.ERR_GENERAL;
      int nrow = t.getContent().size(); // ROWS
          if (nrow <= 0) return -St2Docx.ERR_GENERAL;
          if (row > nrow || row < 1) return -St2Docx.ERR_OUT_RANGE_ROW;
              Tr tr = (Tr) t.getContent().get(row-1);
              if (tr == null) return -St2Docx.ERR_GENERAL;
              int ncol = tr.getContent().size();
              if (ncol <= 0) return -St2Docx.ERR_GENERAL;
              if (col > ncol || col < 1) return -St2Docx.ERR_OUT_RANGE_COL;
              int span = colSpan;
              if (col + colSpan-1 > ncol) span = ncol-col+1;
              if (span <= 1) return -St2Docx.ERR_OUT_RANGE_COL;
              // Any mode other than 2 keeps every cell and marks them with hMerge: the first as
              // restart, the rest as continuation. Mode 2 uses gridSpan instead.
              if (mode != 2) {
                      for (int j = 0; j < span; j++) {
                          // setCellHMerge passes rowSpan 1, so only the horizontal branch of
                          // setCellMerge runs. The same 1-based row is passed as both current and
                          // start row so that the branch applies.
                          Tc tc = (Tc) tr.getContent().get(col+j-1);
                          if (tc == null) return -St2Docx.ERR_GENERAL;
                          setCellHMerge(tc,row,row,col+j,col,span);
                      }
            } else {
                // grid span: widen the first cell and remove the cells it covers
                ObjectFactory factory = Context.getWmlObjectFactory();
                Tc tc = (Tc) tr.getContent().get(col-1);
                    if (tc == null) return -St2Docx.ERR_GENERAL;
                    TcPr tcpr = tc.getTcPr();
                    // A newly created TcPr is attached by the setTcPr call below, after the
                    // gridSpan has been set.
                    if (tcpr == null) tcpr = factory.createTcPr();
                    TcPrInner.GridSpan gridSpan = factory.createTcPrInnerGridSpan();
                    gridSpan.setVal(BigInteger.valueOf(span));
                    tcpr.setGridSpan(gridSpan);
                    tc.setTcPr(tcpr);
                    // getCellWidth takes 0-based indexes, hence row-1 and col-1. Each pass reads
                    // and removes 0-based index col, the cell right after the first one, so the
                    // next covered cell shifts into that slot. For col 2 and span 3, the cells
                    // originally at indexes 2 and 3 are absorbed in two passes.
                    int w = getCellWidth(t,row-1,col-1);
                    for (int i=1; i<span; i++) {
                        w += getCellWidth(t,row-1,col); // col+1-1
                        tr.getContent().remove(col);
                    }
                    // The summed width is written as dxa. A sum of zero or less fails isWidth and
                    // leaves the width unchanged.
                    setCellWidth(tc, "dxa", w);
            }
          return 0;
  }
  
  public int setCellColSpan(int row, int col, int colSpan, int mode) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellColSpan(tbl,row,col,colSpan,mode);
      return res;
  }
  
  public static int setCellRowSpan(Tbl t, int row, int col, int rowSpan) {
      // Same 1-based shift and clipping as the column version, applied along rows. With 5 rows,
      // 0-based row 3 and rowSpan 4 give span 5 - 4 + 1 = 2.
      row++;col++;
      if (rowSpan <= 1) return -St2Docx.ERR_GENERAL;
      if (t == null) return -St2Docx.ERR_GENERAL;
      int nrow = t.getContent().size(); // ROWS
          if (nrow <= 0) return -St2Docx.ERR_GENERAL;
          if (row > nrow || row < 1) return -St2Docx.ERR_OUT_RANGE_ROW;
              Tr tr = (Tr) t.getContent().get(row-1);
              if (tr == null) return -St2Docx.ERR_GENERAL;
              int ncol = tr.getContent().size();
              if (ncol <= 0) return -St2Docx.ERR_GENERAL;
              
              // The column is checked against the starting row only. Each covered row is indexed
              // at col-1 directly, so every row in the span must have at least that many cells.
              if (col > ncol || col < 1) return -St2Docx.ERR_OUT_RANGE_COL;
              
              int span = rowSpan;
              if (row + rowSpan-1 > nrow) span = nrow-row+1;
              if (span <= 1) return -St2Docx.ERR_OUT_RANGE_ROW;
              
                      for (int j = 0; j < span; j++) {
                          tr = (Tr) t.getContent().get(row+j-1);
                          Tc tc = (Tc) tr.getContent().get(col-1);
                          if (tc == null) return -St2Docx.ERR_GENERAL;
                          // setCellVMerge passes colSpan 1, so only the vertical branch applies:
                          // the first row's cell gets restart and the others get continuation.
                          setCellVMerge(tc,row+j,row,span,col,col);
                      }
          return 0;
  }
  
  public int setCellRowSpan(int row, int col, int rowSpan) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellRowSpan(tbl,row,col,rowSpan);
      return res;
  }

  
    /**set a cell as the first or a following one inside horizontally and/or vertically merged cells **/
  public static void setCellMerge(Tc tc, int currentRow, int startRow, int rowSpan, int currentCol, int startCol, int colSpan) {
      // Callers pass 1-based coordinates on both axes; only their consistency matters. The first
      // cell of a range gets the value restart. Later cells in the range get an hMerge or vMerge
      // with no value, which WordprocessingML reads as continue.
      ObjectFactory factory = Context.getWmlObjectFactory();
      TcPr tcpr = tc.getTcPr();
      // A TcPr created here is attached only when a merge element is set, so cells outside the
      // range are left untouched.
      if (tcpr == null) tcpr = factory.createTcPr();
      // Horizontal marks apply only on the start row and vertical marks only in the start column.
      // One call with both spans above 1 therefore marks the top row and the left column, not the
      // whole block.
      if (colSpan > 1 && currentRow == startRow) {
          if (currentCol == startCol) {
              TcPrInner.HMerge hm = factory.createTcPrInnerHMerge();
              hm.setVal("restart");
              tcpr.setHMerge(hm);
              tc.setTcPr(tcpr);
           }
          else if (currentCol > startCol && currentCol <= startCol+colSpan-1) {
              TcPrInner.HMerge hm = factory.createTcPrInnerHMerge();
              tcpr.setHMerge(hm);
              tc.setTcPr(tcpr);
          }  
       }
      if (rowSpan > 1 && currentCol == startCol) {
          if (currentRow == startRow) {
              TcPrInner.VMerge vm = factory.createTcPrInnerVMerge();
                  vm.setVal("restart");
                  tcpr.setVMerge(vm);
                  tc.setTcPr(tcpr);
              }
          else if (currentRow > startRow && currentRow <= startRow+rowSpan-1) {
              TcPrInner.VMerge vm = factory.createTcPrInnerVMerge();
              tcpr.setVMerge(vm);
              tc.setTcPr(tcpr);
          }  
       }
  }
  
  public static void setCellHMerge(Tc tc, int currentRow, int startRow, int currentCol, int startCol, int colSpan) {
      
      setCellMerge(tc, currentRow, startRow, 1, currentCol, startCol, colSpan);
  }
  
  public static void setCellVMerge(Tc tc, int currentRow, int startRow, int rowSpan, int currentCol, int startCol) {
      
      setCellMerge(tc, currentRow, startRow, rowSpan, currentCol, startCol, 1);
  }
  
  /** get all rows **/
  public static List<Object> getRows(Tbl t) {
    // Returns the table's live content list, so adding or removing entries changes the table
    // directly.
    if (t == null ) return null;
    List<Object> trows = t.getContent();
    return trows;
  }

  /** get row count **/
  public static int getRowCount(Tbl t) {
    List<Object> trows = getRows(t);
    // A null table yields a negative count, so callers that test row >= rows treat every
    // non-negative row as out of range.
    if (trows == null) return -St2Docx.ERR_GENERAL;
    return trows.size();
  }

  /** get row at 0-based index **/
  public static Tr getRow(Tbl t, int index) {
    List<Object> trows = getRows(t);
    if (trows == null) return null;
    // Out-of-range indexes give null rather than an exception. Entries are cast to Tr, so non-row
    // content would throw.
    if (index < 0 || index >= trows.size()) return null;
    Tr arow = (Tr) trows.get(index);
    return arow;
  }

  /** get column count **/
  public static int getColCount(Tbl t, int row) {
      
        List<Object> tcells = getRowCells(t, row);
        // Counts the physical Tc entries in the row, not grid columns, so a gridSpan cell counts
        // once whatever its span.
        if (tcells == null) return -St2Docx.ERR_GENERAL;
        return tcells.size();
    }
  
  /** get the  cells objects list given row index**/
  public static List<Object> getRowCells(Tbl t, int index) {
      
    Tr arow = getRow(t, index);
    if (arow == null) return null;
    List<Object> tcells = arow.getContent();
    return tcells;
  }

  /** get cell at given row and column indexes **/
  public static Tc getCell(Tbl t, int row, int col) {

    List<Object> tcells = getRowCells(t, row);
    if (tcells == null) return null;
    // Gives null for an out-of-range column as well as for a missing row.
    if (col < 0 || col >= tcells.size()) return null;
    return (Tc) tcells.get(col);
  }

  /** get the cell width **/   
  public static int getCellWidth(Tbl t, int row, int col) {
      Tc tc = getCell(t,row,col);
      // Returns the raw w of tcW whatever its type, so a pct or auto width comes back as its own
      // number. A missing TcPr or tcW gives the general error, and tcW must have its w set.
      if (tc == null) return -St2Docx.ERR_GENERAL;
      TcPr tcpr = tc.getTcPr();
      if (tcpr == null) return -St2Docx.ERR_GENERAL;
      TblWidth tw = tcpr.getTcW();
      if (tw == null) return -St2Docx.ERR_GENERAL;
      int w = tw.getW().intValue();
      return w;
  }

  /** get the cell width **/   
  public int getCellWidth(int row, int col) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int i = getCellWidth(tbl,row,col);
      return i;
  }

  /** modify the content of cell at (row,col): set a string (modified) ; add  another run to existing p (append) **/
  public static int modCell(Tbl t, int row, int col, WordprocessingMLPackage wml, String val, boolean append) {

    Tc tc = getCell(t, row, col);
    if (tc == null) return -St2Docx.ERR_GENERAL;
    P p;
    // In replace mode, the first content item must be a paragraph. TextTools.modP changes its text
    // in place, the cell is cleared and that same paragraph is added back, so its paragraph
    // properties survive while any other content is dropped. In append mode, a new paragraph from
    // TextTools.getP goes after the existing content.
    if (append) {
        p = TextTools.getP(val);
    } else {
        // Read before the clear so that the paragraph object survives it.
        p = (P) tc.getContent().get(0);
        TextTools.modP(p, val);
        tc.getContent().clear();
    }
    TextTools.setPSpacing(p, "After", 0, true);
    tc.getContent().add(p);
    return 0;
  }
  
  /** get the last p in the specified row and col **/
  public static P getLastInCell(Tbl t, int row, int col) {
      // Both indexes are range-checked first. The cell must not be empty, and a nested table as
      // the last item gives null.
      int rows = getRowCount(t);
      if (row < 0  || row >= rows) return null;
      int cols = getColCount(t,row);
      if (col < 0 || col >= cols) return null;
      Tc tc = getCell(t,row,col);
      if (tc == null) return null;
      List <Object> to = tc.getContent();
      Object o = to.get(to.size()-1);
      if (o instanceof P)
      return (P) o;
      else
      return null;
  }

  /** add a p to cell (the previous content is cleared unless append) **/
  public static int modCell(Tbl t, int row, int col, WordprocessingMLPackage wml, P p, boolean append) {
      
      // The caller's paragraph object is added itself, not a copy, and its spacing is changed
      // afterwards, so the caller sees the zero after-spacing too. Without append, all previous
      // cell content is removed first.
      int rows = getRowCount(t);
          if (row < 0  || row >= rows) return -St2Docx.ERR_OUT_RANGE_ROW;
      int cols = getColCount(t,row);
          if (col < 0 || col >= cols) return -St2Docx.ERR_OUT_RANGE_COL;
          
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      if (!append) tc.getContent().clear();
      tc.getContent().add(p);
      TextTools.setPSpacing(p, "After", 0, true);
      return 0;
    }

  public int modCell(int row, int col, WordprocessingMLPackage wml, P p, boolean append) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
  return modCell(tbl,row,col,wml,p,append);
    }

    
  /** put a table (a copy or the instance itself) into a cell of an existing table, clearing (if append == false) or preserving the previous content  **/
  public static int modCell(Tbl t, int row, int col, WordprocessingMLPackage wml, Tbl tsrc, boolean append, int copy) {

      if (tsrc == t) return -St2Docx.ERR_GENERAL; // try to prevent circular references
      int rows = getRowCount(t);
          if (row < 0  || row >= rows) return -St2Docx.ERR_OUT_RANGE_ROW;
      int cols = getColCount(t,row);
          if (col < 0 || col >= cols) return -St2Docx.ERR_OUT_RANGE_COL; 
        Tc tc = getCell(t, row, col);
        if (tc == null) return -St2Docx.ERR_GENERAL;
        
        if (!append)
            tc.getContent().clear(); // remove previous content
        if (copy != 0) {
            // A non-zero copy makes an independent deep copy by marshalling tsrc to XML and
            // unmarshalling it. copy 0 inserts tsrc itself, so later edits to tsrc show up inside
            // the cell.
            String s = XmlUtils.marshaltoString(tsrc,false,true);
            Tbl tnew;
            try {
                tnew = (Tbl)  XmlUtils.unmarshalString(s);
                ObjectFactory factory = Context.getWmlObjectFactory();
                TblPr tprsrc = tnew.getTblPr();
                // A TblPr created here has no width, so the branch below attaches it as well.
                if (tprsrc == null) tprsrc = factory.createTblPr();
                TblWidth tblsrcw = tprsrc.getTblW();
                if (tblsrcw == null) {
                    TblWidth tblWidth = factory.createTblWidth();
                    // pct values are fiftieths of a percent, so 5000 makes the copied table fill
                    // the cell width.
                    tblWidth.setType("pct");
                    tblWidth.setW(BigInteger.valueOf(5000));
                    tprsrc.setTblW(tblWidth);
                    tnew.setTblPr(tprsrc);
                }
        } catch (JAXBException e) {
            return -St2Docx.ERR_GENERAL;
        }
            tc.getContent().add(tnew);
            } else {
                tc.getContent().add(tsrc); // add the Tbl instance itself (by reference) to the cell
            }
        // The trailing empty paragraph keeps the cell ending in a paragraph, which getLastInCell
        // and the last-run styling methods look for.
        P p = wml.getMainDocumentPart().createParagraphOfText(""); 
        TextTools.setPSpacing(p, "After", 0, true); // add empty paragraph spaced w/no spacing for further edits
        tc.getContent().add(p); 
        return 0;
      }
  
  public int modCell(int row, int col, WordprocessingMLPackage wml, Tbl tsrc, boolean append, int copy) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      return modCell(tbl,row,col,wml,tsrc, append, copy);
  }

  /** add a new cell to the specified row, at given position **/
  public static int addCell(Tbl t, int row, int after, WordprocessingMLPackage wml, String val) {

    // after is an insertion index from 0 to the cell count inclusive, and the new cell ends up at
    // that position. For [A, B, C] and after 1, the row becomes [A, new, B, C]. A row already
    // holding 63 cells is refused. The new cell has no TcPr, so it has no width of its own.
    int rows = getRowCount(t);
        if (row < 0  || row >= rows) return -St2Docx.ERR_OUT_RANGE_ROW;
    List<Object> tcs = getRowCells(t, row);
    if (tcs == null) return -St2Docx.ERR_GENERAL;
    if (after < 0 || after > tcs.size()) return -St2Docx.ERR_OUT_RANGE_COL; 
    if (tcs.size() == 63) return -St2Docx.ERR_TOOMANY_COL;
    Tc tc = Context.getWmlObjectFactory().createTc();
    tc.getContent().clear();
    if (val == null) val = ""; // avoid null pointers
    P p = wml.getMainDocumentPart().createParagraphOfText(val);
    TextTools.setPSpacing(p, "After", 0, true);
    tc.getContent().add(p);
    tcs.add(after, tc);
    return 0;
  }
  
  /** add a new cell to the specified row at position **/
  public int addCell(int row, int before, WordprocessingMLPackage wml, String val) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      // The value is used as the insertion index, so the new cell lands at that index, before the
      // cell currently there.
      int res = addCell(tbl,row,before,wml, val);
      return res;
  }

  /** delete a cell at the specified row and column position **/
  public static int rmCell(Tbl t, int row, int atcol, WordprocessingMLPackage wml) {

    // Refuses to remove the only cell of a row. The table grid is not adjusted here; rmColumn does
    // that.
    int rows = getRowCount(t);
        if (row < 0  || row >= rows) return -St2Docx.ERR_OUT_RANGE_ROW;
    List<Object> tcs = getRowCells(t, row);
    if (tcs == null) return -St2Docx.ERR_GENERAL;
    if (atcol < 0 || atcol >= tcs.size()) return -St2Docx.ERR_OUT_RANGE_COL; 
    if (tcs.size() == 1) return -St2Docx.ERR_DEL_LASTCOL;
    tcs.remove(atcol);
    return 0;
  }
  
  public int rmCell(int row, int atcol, WordprocessingMLPackage wml) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = rmCell(tbl,row,atcol,wml);
      return res;
  }
  
  /** delete last cell in the specified row **/
  public static void rmLastCell(Tbl t, int row, WordprocessingMLPackage wml) {
    
    // A row with a single cell is left as is without any report, and an unknown row is ignored.
    List<Object> tcs = getRowCells(t, row);
    if (tcs == null) return;
    int last = tcs.size() - 1;
    if (last > 0)   tcs.remove(last);
  }

  public void rmLastCell(int row, WordprocessingMLPackage wml) {
    if (tbl == null) return;
      rmLastCell(tbl,row,wml);
  }

  /** delete first cell in the specified row **/  
  public static void rmFirstCell(Tbl t, int row, WordprocessingMLPackage wml) {

    // As with rmLastCell, the only cell of a row is never removed, and nothing is reported.
    List<Object> tcs = getRowCells(t, row);
    if (tcs == null) return;
    if (tcs.size() > 1)
      tcs.remove(0);
  }
  
  public void rmFirstCell(int row, WordprocessingMLPackage wml) {

      if (tbl == null) return;
        rmFirstCell(tbl,row,wml);

    }
  
  /** delete row at 0-based index **/
  public static int rmRow(Tbl t, int row) {
    // The last remaining row cannot be deleted, so this method keeps at least one row in the
    // table. An empty or null table gives the general error.
    List<Object> tcs = getRows(t);
    if (tcs == null) return -St2Docx.ERR_GENERAL;
    if (tcs.size() <=0) return -St2Docx.ERR_GENERAL;
    if (tcs.size() == 1) return -St2Docx.ERR_DEL_LASTROW;

    if (row >= 0 && row < tcs.size()) {
      tcs.remove(row);
      return 0;
    }
    else
    return -St2Docx.ERR_OUT_RANGE_ROW;
  }
  
  public int rmRow(int row) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = rmRow(tbl, row);
      return res;
  }

  /** add column at position (col) **/
  public int addColumn(int col, WordprocessingMLPackage wml) {
      int res = 0;
          if (tbl == null) {return - St2Docx.ERR_GENERAL;}
          
          // Inserts an empty cell at col in every row, stopping at the first row that rejects it;
          // earlier rows keep their new cell. For rows of 3 and 2 cells and col 3, row 0 succeeds
          // and row 1 fails as out of range. The grid gains no column.
          int rows = getRowCount(tbl);
          for (int i = 0; i < rows; ++i) {
                  res = addCell(tbl,i,col,wml,"");
                  if (res < 0) return res;
              }
          
          return 0;
          }
  
  /** delete column at position (col)  **/
  public int rmColumn(int col, WordprocessingMLPackage wml) {
      // Cells are removed row by row, and the grid column only after every row has succeeded. A
      // row with a single cell or too few cells stops the loop, leaving earlier rows shortened and
      // the grid unchanged.
      int res = 0;
          if (tbl == null) {return - St2Docx.ERR_GENERAL;}
          
          int rows = getRowCount(tbl);
          
          for (int i = 0; i < rows; ++i) {
              res = rmCell(tbl,i,col,wml);
              if (res < 0) return res;
          }
          TblGrid tblGrid = tbl.getTblGrid();
          if (tblGrid != null) {
              // The grid size is checked separately, so a grid with fewer columns than col + 1 is
              // left alone.
              if (tblGrid.getGridCol().size() > col)
                  tblGrid.getGridCol().remove(col);
          }
          
          return 0;
          }

  /** add a row to existing table; the cells content is empty **/
  public static int addRow(Tbl t, int row, WordprocessingMLPackage wml, int size) {

    // row may equal the current row count to append at the end, and size must be 1..63. The new
    // cells carry no TcPr, so they have no width, and each holds one empty paragraph with zero
    // after-spacing.
    if (t == null) return -St2Docx.ERR_GENERAL;
    List<Object> trows = t.getContent();
    if (row < 0 || row > trows.size()) return -St2Docx.ERR_OUT_RANGE_ROW;
    int cols = size;
        if (cols <= 0) return -St2Docx.ERR_OUT_RANGE_COL;
        if (cols > 63) return -St2Docx.ERR_TOOMANY_COL;
    Tr tr = Context.getWmlObjectFactory().createTr();
    if (row == trows.size())   trows.add(tr);
    else
    trows.add(row, tr);
    for (int i = 0; i < cols; i++) {
      Tc tc = Context.getWmlObjectFactory().createTc();
      tr.getContent().add(tc);
      P p = wml.getMainDocumentPart().createParagraphOfText("");
      TextTools.setPSpacing(p, "After", 0, true);
      tc.getContent().add(p);
    }
    return 0;
  }
  
  /** add a row to existing table and fill cells with values, if provided **/
  public static int addRow(Tbl t, int row, WordprocessingMLPackage wml, int size, String[] vals) {
      
      
      // The new row is looked up again and its cell count checked before filling. Only the first
      // min(vals.length, size) cells are filled, each cleared and given one paragraph. Extra
      // values are ignored, and a null vals leaves the row empty.
      int res = addRow(t, row, wml, size);
      if (res < 0) return res;
      Tr tr = getRow(t,row);
      if (tr == null) return -St2Docx.ERR_GENERAL;
      if (tr.getContent().size() != size) return -St2Docx.ERR_GENERAL;
      if (vals == null) return 0;
      int vsize = vals.length;
      if (vsize > size) vsize = size;
      for (int i = 0; i < vsize; i++) {
          Tc tc = (Tc) tr.getContent().get(i);
          tc.getContent().clear();
          P p = wml.getMainDocumentPart().createParagraphOfText(vals[i]);
          TextTools.setPSpacing(p, "After", 0, true);
          tc.getContent().add(p);
      }
      return 0;
  }

public  int addRow(int row, WordprocessingMLPackage wml, int size, String[] vals) {
        if (tbl == null) return -St2Docx.ERR_GENERAL;
      return addRow(tbl, row, wml, size, vals);
    }

  
  /** fill the cells of the specified row with double values **/
  public static int fillCells(List<Object> tcs,  double[] data, int offset, int size, WordprocessingMLPackage wml, String fmt) {
  
      
      // offset + size must stay within data. With data of length 5, offset 2 and size 3, values
      // 2..4 go to cells 0..2. Values whose cell index reaches past the list are skipped.
      if (offset + size > data.length) return -St2Docx.ERR_GENERAL; // offset + size exceed size of data array
      try {
       // Formatting 0.0 as a trial rejects a bad pattern before any cell changes; for example,
       // "%d" throws for a double. This path returns the literal -2 instead of an St2Docx code.
       String.format(fmt, 0.0);
      } catch (IllegalFormatException e) {
          return -2;
      }
      for (int j=offset; j < offset+size; j++) {
      int i = j - offset;
      if (i < tcs.size()) {
          Tc tc = (Tc) tcs.get(i);
      // String.format uses the JVM default locale, so the decimal separator follows it. Each
      // cell's content is replaced by one new paragraph, without the zero after-spacing used
      // elsewhere.
      String val = String.format(fmt,data[j]);
      tc.getContent().clear();
      tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(val));
      }
  } // end of loop
  return 0;
 }
  
  public static int fillCells(List<Object> tcs,  double[] data, int offset, int size, WordprocessingMLPackage wml) {
    // The default pattern gives four decimals; for example, 3.14159 becomes 3.1416 in a locale
    // that uses a dot.
    int res = fillCells(tcs,data,offset,size, wml, "%.4f");
    return res;
    
  } 
  
  public static int fillCells(List<Object> tcs,  double[] data, WordprocessingMLPackage wml, String fmt) {
    // Fills as many cells as both the list and the array allow, starting from the first element.
    int size = Math.min(tcs.size(), data.length);
    int res = fillCells(tcs,data,0,size, wml, fmt);
    return res;
    
  }
  
  public static int fillCells(List<Object> tcs,  double[] data, WordprocessingMLPackage wml) {
    int size = Math.min(tcs.size(), data.length);
    int res = fillCells(tcs,data,0,size, wml);
    return res;
    
  }
  
  /** fill the cells of the specified row with string values **/
  public static int fillCells(List<Object> tcs,  String[] data, int offset, int size, WordprocessingMLPackage wml) {
  
      
      // Same offset and size rules as the double version; the strings go in unformatted and
      // replace each cell's content.
      if (offset + size > data.length) return -St2Docx.ERR_GENERAL; // offset + size exceed size of data array
      for (int j=offset; j < offset+size; j++) {
      int i = j - offset;
      if (i < tcs.size()) {
          Tc tc = (Tc) tcs.get(i);
      tc.getContent().clear();
      tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(data[j]));
      }
  } // end of loop
  return 0;
 }
  
  public static int fillCells(List<Object> tcs,  String[] data, WordprocessingMLPackage wml) {
    int size = Math.min(tcs.size(), data.length);
    int res = fillCells(tcs,data,0,size, wml);
    return res;
    
  }
  
  public int getRowCount() {
    // These wrappers pass tbl even when it is null; the static methods then return an error code
    // or null.
    return getRowCount(tbl);
  }

  public int getColCount( int row) {
    return getColCount(tbl,row);
  }
  
  public Tc getCell(int row, int col)
  {
      return getCell(tbl,row,col);
  }

  public int modCell(int row, int col, WordprocessingMLPackage wml, String val, boolean append) {
     return modCell(tbl, row, col, wml, val, append);
  }

  /** get the table cell shading **/
  
  public static CTShd getShd(String fill, String color, String val) {
      // Unlike setShd, an unknown pattern is not an error here: the shading keeps fill and color
      // with a null pattern. A new object is returned on each call, and fill and color must be
      // non-null.
      STShd sd;
      try { sd =  STShd.fromValue(val.trim());
      } catch (IllegalArgumentException e) { sd = null;
      }
      CTShd shd = Context.getWmlObjectFactory().createCTShd();
      shd.setVal(sd);
      if (!fill.isEmpty()) {shd.setFill(fill);}
      if (!color.isEmpty()) {shd.setColor(color);}
      return shd;
  }
  
  /** set cell shading **/
  public static int setCellShd(Tbl t, int row, int col, String fill, String color, String val, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      // Whole-cell mode replaces the cell's shading with a fresh object, so earlier fill or color
      // values are not kept.
      if (wholecell) {
         TcPr tcpr  = tc.getTcPr();
         if (tcpr  == null) tcpr  = Context.getWmlObjectFactory().createTcPr();
         tc.setTcPr(tcpr);
         CTShd shd = getShd(fill, color, val);
         tcpr.setShd(shd);
      } else { 
      // Otherwise only the last run of the cell's last paragraph is shaded. If the last item is a
      // nested table, or the paragraph's last child is absent or not a run, nothing changes and 0
      // is returned. The cell content must not be empty.
      List <Object> to = tc.getContent();
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRunShd((R) o,fill,color,val);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  /** set cell shading **/  
  public int setCellShd(int row, int col, String fill, String color, String val, boolean wholecell) {
      
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellShd(tbl,row,col,fill,color,val,wholecell);
      return res;
  }
  
  /** set cell width **/
  public static int setCellWidth(Tc tc, String type, int w) {
      if (tc == null) return -St2Docx.ERR_GENERAL;
      // Validated before any TcPr or tcW is created, so rejected input leaves the cell untouched.
      // Existing objects are reused and both fields overwritten.
      if (!isWidth(type, w)) return -St2Docx.ERR_INVALID_PROP;
      TcPr tcPr;
      tcPr = tc.getTcPr();
      if (tcPr == null) {
          tcPr = Context.getWmlObjectFactory().createTcPr();
      tc.setTcPr(tcPr);
      } 
      TblWidth cellWidth = tcPr.getTcW();
      if (cellWidth == null ) {
          cellWidth = Context.getWmlObjectFactory().createTblWidth();
      tcPr.setTcW(cellWidth);
      }
      cellWidth.setType(type); // dxa, pct, auto
      cellWidth.setW(BigInteger.valueOf(w));
      return 0;
  }
  
  public static int setCellWidth(Tbl t, int row, int col, String type, int w) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t,row,col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      int res = setCellWidth(tc, type, w);    
      return res;
  }
  
  public int setCellWidth(int row, int col, String type, int w) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellWidth(tbl,row,col,type,w);
      return res;
  }
  
  // set font to cell
  public static int setCellFont(Tbl t, int row, int col, String font, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Whole-cell mode applies the font to every direct paragraph, skipping nested tables, and
      // stops at the first failure with the earlier paragraphs already changed. Otherwise only the
      // last run of the last paragraph changes, with the same non-empty precondition and quiet
      // skips as setCellShd.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaFont((P) o, font);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRRFonts((R) o,font);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  public int setCellFont(int row, int col, String font, boolean wholecell) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellFont(tbl,row,col,font,wholecell);
      return res;
  }
  
  /** set a color to a cell **/
  public static int setCellColor(Tbl t, int row, int col, String color, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Same two modes as setCellFont, using TextTools' paragraph-level and run-level color
      // setters.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaColor((P) o, color);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRColor((R) o,color);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  public int setCellColor(int row, int col, String color, boolean wholecell) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellColor(tbl,row,col,color,wholecell);
      return res;
  }

  public static int setCellSize(Tbl t, int row, int col, int sz, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Same two modes as setCellFont; the meaning of sz is defined by the TextTools setters it is
      // passed to.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaSz((P) o, sz);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRSz((R) o,sz);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  public int setCellSize(int row, int col, int sz, boolean wholecell) {
      
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellSize(tbl,row,col,sz,wholecell);
      return res;
  }
  
  public static int setCellBold(Tbl t, int row, int col, boolean b, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Same two modes as setCellFont; passing false goes through the same path, so it can also
      // clear bold through TextTools.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaBold((P) o, b);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRB((R) o,b);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  public int setCellBold(int row, int col, boolean b, boolean wholecell) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellBold(tbl,row,col,b,wholecell);
      return res;
  }
  
  public static int setCellItalic(Tbl t, int row, int col, boolean i, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Same two modes as setCellFont, applied to italic.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaItalic((P) o, i);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRI((R) o,i);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  public int setCellItalic(int row, int col, boolean i, boolean wholecell) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellItalic(tbl,row,col,i,wholecell);
      return res;
  }
  
  public static int setCellTextValign(Tbl t, int row, int col, String val, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Styles the text, unlike setCellValign, which sets the cell's own vertical alignment; the
      // modes are those of setCellFont.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setPValign2((P) o, val);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRValign((R) o,val);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  public int setCellTextValign(int row, int col, String val, boolean wholecell) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellTextValign(tbl,row,col,val,wholecell);
      return res;
  }

  
  public static int setCellValign(Tbl t, int row, int col, String val) {// expects one of these keywords
      if (t == null) return -St2Docx.ERR_GENERAL;
      ObjectFactory factory = Context.getWmlObjectFactory();
      STVerticalJc sjc = null;
      // Only the exact lowercase keywords top, center and bottom are accepted, checked before the
      // cell lookup. A missing cell gives the invalid-property error here, not the general one. An
      // existing vAlign is reused.
      if (val.equals("top")) sjc = STVerticalJc.TOP;
      else if (val.equals("center")) sjc = STVerticalJc.CENTER;
      else if (val.equals("bottom")) sjc = STVerticalJc.BOTTOM;
      else return -St2Docx.ERR_INVALID_PROP;
      
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_INVALID_PROP;
      TcPr tcpr = tc.getTcPr(); 
      if (tcpr == null) tcpr = factory.createTcPr();
      CTVerticalJc vjc = tcpr.getVAlign();
      if (vjc == null) vjc = factory.createCTVerticalJc();
      vjc.setVal(sjc);
      tcpr.setVAlign(vjc);
      tc.setTcPr(tcpr);   
      return 0;
  }
  
  public int setCellValign(int row, int col, String val) {
      // There is no null check; a null tbl comes back as the general error from the static method.
      int res = setCellValign(tbl,row,col,val);
      return res;
  }
  
  public static int modCellPjc(Tbl t, int row, int col, String val) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
        // Every direct paragraph gets the justification, while nested tables are left alone,
        // unlike modCellJc. 0 is returned once the cell exists.
        for (Object o : to) {
              if (o instanceof P) {
                  TextTools.setPJc((P) o, val);
              }
          }
    return 0;
  }
  
  public int modCellPjc(int row, int col, String val) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = modCellPjc(tbl,row, col, val);
      return res;
  }
  
  public static int tblFillRow(Tbl t, int row, int startcol,  WordprocessingMLPackage wml, String[] vals, boolean rep) {
      // vals is checked before the table, so a null vals is reported ahead of a null table. Cells
      // are filled from startcol until the row or vals runs out. With 5 cells, startcol 3 and 4
      // values, cells 3 and 4 get vals[0] and vals[1] and the rest are dropped. With rep each cell
      // is cleared first; otherwise a paragraph is appended.
      if (vals == null) return -St2Docx.ERR_GENERAL;
      int cols = vals.length;
      if (cols <= 0) return -St2Docx.ERR_OUT_RANGE_COL; 
      if (t  == null) return -St2Docx.ERR_INVALID_TBL;
      if (startcol < 0 ) return -St2Docx.ERR_OUT_RANGE_COL;
      List<Object> trows = t.getContent();
      if (trows == null) return -St2Docx.ERR_GENERAL;
      if (trows.isEmpty())  return -St2Docx.ERR_GENERAL;
      if (row < 0 || row >= trows.size()) return -St2Docx.ERR_OUT_RANGE_ROW;
      List<Object> tcells = ((Tr) trows.get(row)).getContent();
      if (tcells == null) return -St2Docx.ERR_GENERAL;
      int tcols = tcells.size();
      for (int i=startcol; i < tcols; i++) {
          int idx = i-startcol;
          if (idx < cols) {
              Tc tc = (Tc) tcells.get(i);
              if (rep)
              tc.getContent().clear();
              tc.getContent().add(wml.getMainDocumentPart().createParagraphOfText(vals[idx]));
          }
      }
       return 0;   
  }
  
  public static int setCellMargin(Tbl t, String name, String type, int w) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      if (!isWidth(type, w)) return -St2Docx.ERR_INVALID_PROP;
      TblPr tpr = t.getTblPr();
      ObjectFactory factory = Context.getWmlObjectFactory();
       if (tpr == null) tpr = factory.createTblPr();
      CTTblCellMar tcmar = tpr.getTblCellMar(); // top,left,bottom,right
      if (tcmar == null) tcmar = factory.createCTTblCellMar();
      TblWidth tw = factory.createTblWidth();
      tw.setType(type);
      tw.setW(BigInteger.valueOf(w));
      
      // Side names are the exact lowercase top, bottom, left, right or all, and "all" assigns one
      // shared TblWidth to all four sides. Each call replaces a side's width object. Invalid names
      // return before anything is attached, so newly created containers are dropped and the table
      // is unchanged.
      if (name.equals("top"))    tcmar.setTop(tw);
       else if (name.equals("bottom")) tcmar.setBottom(tw);
       else if (name.equals("left")) tcmar.setLeft(tw);
       else if (name.equals("right")) tcmar.setRight(tw);
       else if (name.equals("all")) {
         tcmar.setTop(tw);
          tcmar.setBottom(tw);
          tcmar.setLeft(tw);
          tcmar.setRight(tw);
       }
      else return -St2Docx.ERR_INVALID_PROP;
      
      tpr.setTblCellMar(tcmar);
      t.setTblPr(tpr);
      return 0;      
  }
  
  public int setCellMargin(String name, String type, int w) {
      // A null tbl yields the general error from the static method; the same holds for the other
      // property wrappers below.
      int res = setCellMargin(tbl, name, type, w);
      return res;
  }
  
  public static int setCellSpacing(Tbl t, String type, int w) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      if (!isWidth(type, w)) return -St2Docx.ERR_INVALID_PROP;
      TblPr tpr = t.getTblPr();
      ObjectFactory factory = Context.getWmlObjectFactory();
       if (tpr == null) tpr = factory.createTblPr();
      // An existing spacing object is reused and overwritten. Per isWidth, ("dxa", 0) is rejected
      // while ("nil", 0) passes.
      TblWidth tw = tpr.getTblCellSpacing();
      if (tw == null) tw = factory.createTblWidth();
      tw.setType(type);
      tw.setW(BigInteger.valueOf(w));
      tpr.setTblCellSpacing(tw);
      t.setTblPr(tpr);
      return 0;      
  }
  
  public int setCellSpacing(String type, int w) {
      int res = setCellSpacing(tbl, type, w);
      return res;
  }
  
  public static int setLayout(Tbl t, String type) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      STTblLayoutType sl = null;
      // Only the exact strings fixed or autofit are accepted, and they are checked before TblPr is
      // touched.
      if (type.equals("fixed")) 
          sl = STTblLayoutType.FIXED;
      else if (type.equals("autofit"))
          sl = STTblLayoutType.AUTOFIT;
      else return -St2Docx.ERR_INVALID_PROP; 
      TblPr tpr = t.getTblPr();
      ObjectFactory factory = Context.getWmlObjectFactory();
       if (tpr == null) tpr = factory.createTblPr();
      CTTblLayoutType tl = tpr.getTblLayout();
      if (tl == null) tl = factory.createCTTblLayoutType();
      tl.setType(sl);
      tpr.setTblLayout(tl);
      t.setTblPr(tpr);
      return 0;      
  }
  
  public int setLayout(String type) {
      int res = setLayout(tbl, type);
      return res;
  }
  
  public static int setRowCantSplit(Tbl t, int row, boolean bSplit) {
      Tr tr = getRow(t,row);
      if (tr == null) return -St2Docx.ERR_GENERAL;
      TrPr trpr = tr.getTrPr();
      ObjectFactory factory = Context.getWmlObjectFactory();
       if (trpr == null)  trpr = factory.createTrPr();
      // Each call appends another cantSplit element to the row's mixed property list and leaves
      // earlier ones in place, so repeated calls leave several. A false value is written
      // explicitly rather than removing the element.
      BooleanDefaultTrue bt =factory.createBooleanDefaultTrue();
      bt.setVal(bSplit);
      JAXBElement<BooleanDefaultTrue> jsplit = new JAXBElement<BooleanDefaultTrue>(
              new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","cantSplit"), BooleanDefaultTrue.class, bt);
      trpr.getCnfStyleOrDivIdOrGridBefore().add(jsplit);
      tr.setTrPr(trpr);
      return 0;      
  }
  
  public int setRowCantSplit(int row, boolean bSplit) {
      int res = setRowCantSplit(tbl, row, bSplit);
      return res;
  }
  
  public static int setRowHeader(Tbl t, int row, boolean bheader) {
      Tr tr = getRow(t,row);
      if (tr == null) return -St2Docx.ERR_GENERAL;
      TrPr trpr = tr.getTrPr();
      ObjectFactory factory = Context.getWmlObjectFactory();
       if (trpr == null)  trpr = factory.createTrPr();
      // Same appending rule, for tblHeader, which marks the row as a header row repeated at the
      // top of each page.
      BooleanDefaultTrue bt =factory.createBooleanDefaultTrue();
      bt.setVal(bheader);
      JAXBElement<BooleanDefaultTrue> jhead = new JAXBElement<BooleanDefaultTrue>(
              new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","tblHeader"), BooleanDefaultTrue.class, bt);
      trpr.getCnfStyleOrDivIdOrGridBefore().add(jhead);
      tr.setTrPr(trpr);
      return 0;      
  }
  
  public int setRowHeader(int row, boolean bhead) {
      int res = setRowHeader(tbl, row, bhead);
      return res;
  }
  
  public static int setRowJc(Tbl t, int row, String type) {
      Tr tr = getRow(t,row);
      if (tr == null) return -St2Docx.ERR_GENERAL;
      TrPr trpr = tr.getTrPr();
      ObjectFactory factory = Context.getWmlObjectFactory();
       if (trpr == null)  trpr = factory.createTrPr();
       // The keyword is checked after a TrPr may be created but before anything is added or
       // attached, so an invalid type leaves the row unchanged. A jc element is appended on each
       // call, as with the other row flags.
       Jc rjc = factory.createJc(); // left,center,right
       if (type.equals("left")) rjc.setVal(JcEnumeration.LEFT);
       else if (type.equals("right")) rjc.setVal(JcEnumeration.RIGHT);
       else if (type.equals("center")) rjc.setVal(JcEnumeration.CENTER);
       else return -St2Docx.ERR_INVALID_PROP;
       JAXBElement<Jc> jJc = new JAXBElement<Jc>(
               new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","jc"), Jc.class,rjc);
       trpr.getCnfStyleOrDivIdOrGridBefore().add(jJc);
       tr.setTrPr(trpr);
      return 0;      
  }
  
  public int setRowJc(int row, String type) {
      int res = setRowJc(tbl, row, type);
      return res;
  }
  
  /** set border to table cell **/
  public static int setCellBorder(Tbl t, int row, int col, String type, String val, String color, int sz) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      ObjectFactory factory = Context.getWmlObjectFactory();
      if (tc == null) return -St2Docx.ERR_GENERAL;
      TcPr tcpr = tc.getTcPr();
      // TcPr and TcBorders are attached before the edge name is checked, so an unknown type leaves
      // empty border containers behind.
      if (tcpr == null) tcpr = factory.createTcPr();
      tc.setTcPr(tcpr);
      
      CTBorder cb = null;
      TcPrInner.TcBorders tcb = null;
      tcb = tcpr.getTcBorders();
      if (tcb == null) {
          tcb = factory.createTcPrInnerTcBorders();
          tcpr.setTcBorders(tcb);
      }
      // Edge names match case-insensitively: start and end mean left and right, while tl2br and
      // tr2bl are the diagonals. Shadow and space are not set for cells, and sz follows the 2..96
      // eighths-of-a-point rule.
      if (type.equalsIgnoreCase("bottom")) cb = tcb.getBottom();
      else if (type.equalsIgnoreCase("top")) cb = tcb.getTop();
      else if (type.equalsIgnoreCase("start")) cb = tcb.getLeft();
      else if (type.equalsIgnoreCase("end")) cb = tcb.getRight();
      else if (type.equalsIgnoreCase("tl2br")) cb = tcb.getTl2Br();
      else if (type.equalsIgnoreCase("tr2bl")) cb = tcb.getTr2Bl();
      else return -St2Docx.ERR_INVALID_PROP;
      
      if (cb == null) cb = factory.createCTBorder();
      if (!color.isEmpty())  cb.setColor(color);
      if (sz >= 2 && sz <= 96) cb.setSz(BigInteger.valueOf(sz));
      
      if (!val.trim().isEmpty()) {
          try { cb.setVal(STBorder.fromValue(val)); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
      }
      
      // The shared edge is mirrored: the cell below gets the same style on its top, so both cells
      // agree. Neighbours are found by physical cell index in the adjacent row, which with merged
      // or gridSpan cells may not be the visually adjacent cell. At the table edge, the missing
      // neighbour ends the call with 0.
      if (type.equalsIgnoreCase("bottom")){tcb.setBottom(cb);
             tc = getCell(t, row+1, col);
             if (tc == null) return 0;
             tcpr = tc.getTcPr();
             if (tcpr == null) tcpr = factory.createTcPr();
             tc.setTcPr(tcpr);
                 
             cb = null; tcb = null;
             tcb = tcpr.getTcBorders();
             if (tcb == null) {
                        tcb = factory.createTcPrInnerTcBorders();
                        tcpr.setTcBorders(tcb);
             }
             cb = tcb.getTop();
             if (cb == null) cb = factory.createCTBorder();
             if (!color.isEmpty())  cb.setColor(color);
             if (sz >= 2 && sz <= 96) cb.setSz(BigInteger.valueOf(sz));
             if (!val.trim().isEmpty()) {
                 try { cb.setVal(STBorder.fromValue(val)); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
             }
             tcb.setTop(cb);
      }
      
      // A top border is mirrored onto the bottom of the cell above; for row 0, getCell(-1) finds
      // nothing and the call ends with 0.
      if (type.equalsIgnoreCase("top")){tcb.setTop(cb);
      tc = getCell(t, row-1, col);
      if (tc == null) return 0;
      tcpr = tc.getTcPr();
      if (tcpr == null) tcpr = factory.createTcPr();
      tc.setTcPr(tcpr);
          
      cb = null; tcb = null;
      tcb = tcpr.getTcBorders();
      if (tcb == null) {
                 tcb = factory.createTcPrInnerTcBorders();
                 tcpr.setTcBorders(tcb);
      }
      cb = tcb.getBottom();
      if (cb == null) cb = factory.createCTBorder();
      if (!color.isEmpty())  cb.setColor(color);
      if (sz >= 2 && sz <= 96) cb.setSz(BigInteger.valueOf(sz));
      if (!val.trim().isEmpty()) {
          try { cb.setVal(STBorder.fromValue(val)); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
      }
      tcb.setBottom(cb);
      }
      
   // A start border is mirrored onto the right edge of the cell to the left; in column 0 there is
   // none and the call ends with 0.
   if (type.equalsIgnoreCase("start")){   
      tcb.setLeft(cb);
          tc = getCell(t, row, col-1);
          if (tc == null) return 0;
          tcpr = tc.getTcPr();
          if (tcpr == null) tcpr = factory.createTcPr();
          tc.setTcPr(tcpr);
              
          cb = null; tcb = null;
          tcb = tcpr.getTcBorders();
          if (tcb == null) {
                     tcb = factory.createTcPrInnerTcBorders();
                     tcpr.setTcBorders(tcb);
      }
          cb = tcb.getRight();
          if (cb == null) cb = factory.createCTBorder();
          if (!color.isEmpty())  cb.setColor(color);
          if (sz >= 2 && sz <= 96) cb.setSz(BigInteger.valueOf(sz));
          if (!val.trim().isEmpty()) {
          try { cb.setVal(STBorder.fromValue(val)); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
      }
      tcb.setRight(cb);
      }
      
   // An end border is mirrored onto the left edge of the cell to the right; on the last cell there
   // is none and the call ends with 0.
   if (type.equalsIgnoreCase("end")){
          
          tcb.setRight(cb);
              tc = getCell(t, row, col+1);
              if (tc == null) return 0;
              tcpr = tc.getTcPr();
              if (tcpr == null) tcpr = factory.createTcPr();
              tc.setTcPr(tcpr);
                  
              cb = null; tcb = null;
              tcb = tcpr.getTcBorders();
              if (tcb == null) {
                         tcb = factory.createTcPrInnerTcBorders();
                         tcpr.setTcBorders(tcb);
              }
              cb = tcb.getLeft();
              if (cb == null) cb = factory.createCTBorder();
              if (!color.isEmpty())  cb.setColor(color);
              if (sz >= 2 && sz <= 96) cb.setSz(BigInteger.valueOf(sz));
              if (!val.trim().isEmpty()) {
              try { cb.setVal(STBorder.fromValue(val)); } catch (IllegalArgumentException e) { return -St2Docx.ERR_INVALID_PROP; }
              }
          tcb.setLeft(cb);
       }
  
  // The diagonals have no neighbour and are set only on this cell.
  if (type.equalsIgnoreCase("tl2br"))
      tcb.setTl2Br(cb);
  if (type.equalsIgnoreCase("tr2bl"))
      tcb.setTr2Bl(cb);
  
      return 0;
  }
  
  public int setCellBorder(int row, int col, String type, String val, String color, int sz) {
       
     if (tbl == null) return -St2Docx.ERR_GENERAL;
     int res = 0;
     // "all" covers the four sides but not the diagonals, and each side also updates its
     // neighbour. Any failure, summed as in setBorder, becomes one invalid-property error.
     if (type.equalsIgnoreCase("all")) {
         res = setCellBorder(tbl,row,col,"bottom",val,color,sz);
                 res += setCellBorder(tbl,row,col,"top",val,color,sz);
                 res += setCellBorder(tbl,row,col,"start",val,color,sz);
                 res += setCellBorder(tbl,row,col,"end",val,color,sz);
     if (res != 0) {return -St2Docx.ERR_INVALID_PROP;}
     } else {
         res = setCellBorder(tbl,row,col,type,val,color,sz);
     }
     return res;

}
  
  /** set underline to existing table cell **/
  public static int setCellUnderline(Tbl t, int row, int col, String pattern, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Same two modes as setCellFont; pattern is handed unchanged to the TextTools underline
      // setters.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaUnderline((P) o, pattern);
                  if (res < 0)  return res;
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRUnderline((R) o,pattern);
          if (res < 0)  return res; 
          }
            }        
      }
  return 0; 
  }
  
  /** set underline to existing table cell **/  
  public int setCellUnderline(int row, int col, String pattern, boolean wholecell) {
      
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellUnderline(tbl,row,col,pattern,wholecell);       
      return res;
  }
  
  public static int setCellStrikeout(Tbl t, int row, int col, boolean strikeout, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Same two modes as setCellFont, applied to strikeout.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaStrikeout((P) o, strikeout);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRStrikeout((R) o,strikeout);
          if (res < 0)  return res; 
          }
            }        
      }
   return 0; 
  }
  
  public int setCellStrikeout(int row, int col, boolean strikeout, boolean wholecell) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellStrikeout(tbl,row,col, strikeout, wholecell);
      return res;
  }
  
  public static int setCellSpan(Tbl t, int row, int col, int rowSpan, int colSpan ) {
      int res = 0;
      // Like the other span methods, this shifts indexes to 1-based; a span of 1 is allowed and
      // means no merge on that axis. Each row in the clipped range is grid-spanned in mode 2, with
      // covered cells removed, and the first column is then vertically merged. For example,
      // rowSpan 2 and colSpan 3 at 0,0 on a 4-column table leave rows 0 and 1 with two cells each,
      // where cell 0 spans three grid columns and is joined by vMerge.
      row++;col++;
      if (rowSpan <= 0) return -St2Docx.ERR_GENERAL;
      if (colSpan <= 0) return -St2Docx.ERR_GENERAL;
      if (t == null) return -St2Docx.ERR_GENERAL;
      int nrow = t.getContent().size(); // ROWS
          if (nrow <= 0) return -St2Docx.ERR_GENERAL;
          if (row > nrow || row < 1) return -St2Docx.ERR_OUT_RANGE_ROW;
          int span1 = rowSpan;
          if (row + rowSpan-1 > nrow) span1 = nrow-row+1;
          if (span1 <= 0) return -St2Docx.ERR_OUT_RANGE_ROW;
              for (int j = 0; j < span1; j++) {
              Tr tr = (Tr) t.getContent().get(row+j-1);
              if (tr == null) return -St2Docx.ERR_GENERAL;
              int ncol = tr.getContent().size();
              if (ncol <= 0) return -St2Docx.ERR_GENERAL;
              if (col > ncol || col < 1) return -St2Docx.ERR_OUT_RANGE_COL;
              
              int span2 = colSpan;
              if (col + colSpan-1 > ncol) span2 = ncol-col+1;
              if (span2 <= 0) return -St2Docx.ERR_OUT_RANGE_COL;
              if (span2 > 1) {
                  // row+j-1 and col-1 turn the indexes back to 0-based, because setCellColSpan
                  // shifts them again.
                  res = setCellColSpan(t,row+j-1,col-1,span2,2);
                  if (res > 0) return res;
              }
          }
          if (span1 > 1) {
              // Runs after all column spans, so the start cell's index col-1 is unchanged in every
              // row, since removals only affect cells to its right.
              res = setCellRowSpan(t,row-1,col-1,span1);
          }
          return res;
  }
  
  public int setCellSpan(int row, int col, int rowSpan, int colSpan) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellSpan(tbl,row,col,rowSpan,colSpan);
      return res;
  }
  
  /** set justification to cell paragraphs and nested tables **/
  public static int modCellJc(Tbl t, int row, int col, String val) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
        // Paragraphs get paragraph justification through TextTools, while nested tables get table
        // justification through setJc; cells inside nested tables are not visited.
        for (Object o : to) {
              if (o instanceof P) {
                  TextTools.setPJc((P) o, val);
              }
              if (o instanceof Tbl) {
                  setJc((Tbl) o,val);
              }
          }
           
            
    return 0;
  }
  
  public int modCellJc(int row, int col, String val) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = modCellJc(tbl,row, col, val);
      return res;
  }
  
  /** set the number/date format to a Tc containing one p **/
  public static int setCellNFormat(Tbl t, int row, int col, String fmt) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      int pcount = 0; P p = null;
        // Acts only when the cell holds exactly one paragraph and no nested table; any other
        // layout returns 0 without change.
        for (Object o : to) {
            if (o instanceof Tbl) return 0;
            if (o instanceof P) {
                  ++pcount;
                  if (pcount >= 2) return 0;
                  p = (P) o;
              }
          }
          
           if (p != null) {
                 int res = TextTools.setParaFormat(p, fmt);
           if (res < 0)  return res; 
          }
    return 0;
  }
  
  public int setCellNFormat(int row, int col, String fmt) {
    if (tbl == null) return -St2Docx.ERR_GENERAL;
    // This wrapper takes 1-based row and column and converts them, unlike most instance methods;
    // for example, setCellNFormat(1, 1, fmt) targets the first cell.
    int res = setCellNFormat(tbl, row-1, col-1, fmt);
    return res;
  }

  /** add a linebreak to the last paragraph in cell **/
  public static int addLinebreakToCell(Tbl t, int row, int col) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // An empty cell is left as is. A trailing paragraph receives the break directly. A trailing
      // nested table gets a new paragraph holding the break added after it, which also keeps the
      // cell ending in a paragraph.
      if (to.isEmpty()) return 0;
      Object o = to.get(to.size()-1);
      if (o instanceof P) {
          TextTools.addLineBreak((P) o);
        }
      else if (o instanceof Tbl) {
          ObjectFactory factory = Context.getWmlObjectFactory();
          P p = factory.createP();
          TextTools.addLineBreak(p);
        tc.getContent().add(p);
      }
      
   return 0;
   }
  
  /** add a linebreak to the last paragraph in cell **/
  public int addLinebreakToCell(int row, int col) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      // Takes 1-based indexes like the setCellNFormat wrapper; addLinebreakToCell(1, 1) targets
      // the first cell.
      int res = addLinebreakToCell(tbl, row-1, col-1);
      return res;
  }

  /** set caps to cell text **/
  public static int setCellCaps(Tbl t, int row, int col, String caps, boolean wholecell) {
      if (t == null) return -St2Docx.ERR_GENERAL;
      Tc tc = getCell(t, row, col);
      if (tc == null) return -St2Docx.ERR_GENERAL;
      List <Object> to = tc.getContent();
      // Same two modes as setCellFont; caps is handed unchanged to the TextTools caps setters.
      if (wholecell) {
         for (Object o : to) {
              if (o instanceof P) {
                  int res = TextTools.setParaCaps((P) o, caps);
                  if (res < 0)  return res; 
                  }
              }
        } else { 
      Object o = to.get(to.size()-1);       
      if (o instanceof P) {
          List<Object> ro = ((P) o).getContent(); 
          o = ro.isEmpty() ? null : ro.get(ro.size()-1);
      if (o instanceof R) {
          int res = TextTools.setRCaps((R) o,caps);
          if (res < 0)  return res; 
          }
            }        
      }
   return 0; 
  }
  
  /** set caps to cell text **/
  public int setCellCaps(int row, int col, String caps, boolean wholecell) {
      if (tbl == null) return -St2Docx.ERR_GENERAL;
      int res = setCellCaps(tbl,row,col,caps,wholecell);
      return res;
  }

}
