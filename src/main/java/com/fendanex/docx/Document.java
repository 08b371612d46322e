/*
 * Builds and edits a Word (docx) package through docx4j for a caller that passes plain values and
 * gets back integer status codes: zero or a non-negative id on success, a negated St2Docx error
 * constant on failure. One instance holds the open package, a TextTools cursor for the current
 * paragraph and run, up to 500 TableTools slots indexed by table id, an image id counter and a
 * section counter. Callers must first call open(), open(paper, land) or loadDocx(); each of these
 * starts with zap(), which drops all earlier state. Text calls act on the cursor, table calls
 * check the id with validTbl and then delegate to TableTools, and images are read from disk, or
 * taken from bytes cached by readImageFile, then sized in twips against the page's writable width.
 * Static helpers merge whole docx files on disk.
 */
package com.fendanex.docx;

import com.plutext.merge.BlockRange;
import com.plutext.merge.DocumentBuilder;
import com.fendanex.sfi.Data;
import com.fendanex.sfi.Matrix;
import com.fendanex.sfi.SFIToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.docx4j.Docx4jProperties;
import org.docx4j.UnitsOfMeasurement;
import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.jaxb.Context;
import org.docx4j.model.structure.PageDimensions;
import org.docx4j.model.structure.PageSizePaper;
import org.docx4j.model.structure.SectionWrapper;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.Body;
import org.docx4j.wml.Br;
import org.docx4j.wml.CTPageNumber;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.Jc;
import org.docx4j.wml.NumberFormat;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.R;
import org.docx4j.wml.RFonts;
import org.docx4j.wml.RPr;
import org.docx4j.wml.STBrType;
import org.docx4j.wml.SectPr;
import org.docx4j.wml.Style;
import org.docx4j.wml.Styles;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Tr;

public class Document {
  /**
   * The package being built; null until open or loadDocx succeeds, and most methods return
   * ERR_GENERAL while it is null.
   */
  private WordprocessingMLPackage wdML;
  private PageSizePaper papersize = null;
  private boolean landscape = false;
  /**
   * Next id handed to the image drawing; each image uses id1 and id1+1, so every successful
   * insertion advances this by 2.
   */
  private int imageID = 0;
  /**
   * Cursor that tracks the current paragraph and run; created by open and loadDocx and cleared by
   * zap, so text-formatting calls fail with ERR_GENERAL before a document is open.
   */
  private TextTools tt;
  /**
   * Cached by readImageFile: the file URL, used for linked images and for reading the image's size
   * when only a height is given.
   */
  private URL imageurl = null;
  /**
   * Cached by readImageFile for embedded images; stays set until the next embedded read or zap.
   */
  private byte[] imagebytes = null;
  /**
   * Number of sections, starting at 1 and raised by addSectionBreak; newTable reads it to choose
   * how to compute the writable width.
   */
  private int nSect = 1;
  private static final int MAX_TABLES = 500;
  /**
   * Slot table whose index is the table id returned to callers; a null slot is free.
   */
  private TableTools[] tbls = null;
  private static final int MAX_TEXT_PROPS = 500;
  /**
   * Static, so the array is shared by every Document instance, and initTextProps clears it for all
   * of them at once.
   */
  private static RPr[] textprops = null;
  
  /**
   * zap leaves tbls null, so initTables must follow it to allocate an empty slot array; the new
   * object still has no package until open is called.
   */
  public Document() {
    zap();
  	initTables();
  }

  /**
   * Allocates the slot array only when it is missing and otherwise reuses it, then empties every
   * slot, so any ids handed out earlier stop being valid.
   */
  public void initTables()
  {
    if (tbls == null) {
      tbls = new TableTools[MAX_TABLES];
    } 
    
    for (int i = 0; i < MAX_TABLES; i++) {
        tbls[i] = null;
    }
  }
 
  /**
   * Returns 0 for an id in [0, 500) and the negated out-of-range code otherwise; for example 500
   * or -1 gives -ERR_OUT_RANGE_TBL.
   */
  public static int chktblID(int id) {
    if (id < 0 || id >= MAX_TABLES) { return -St2Docx.ERR_OUT_RANGE_TBL; }
    return 0;
  }
  
  /**
   * Same allocate-once-then-clear pattern as initTables, applied to the shared run-property slots.
   */
  public void initTextProps()
  {
    if (textprops == null) {
      textprops = new RPr[MAX_TEXT_PROPS];
    }
    
    for (int i = 0; i < MAX_TEXT_PROPS; i++) {
      textprops[i] = null;
    }
  }
 
  public static boolean isValidTextpropID(int id) {
    if (id < 0 || id >= MAX_TEXT_PROPS) { 
      return false;
    }
    return true;
  }
  
  /**
   * Overwrites whatever the slot held with fresh run properties; expects initTextProps to have
   * allocated the array first.
   */
  public int newTextProp(int id) {
    if (isValidTextpropID(id)) {
      textprops[id] = TextTools.getRPr();
      return(0);
    }
    return -St2Docx.ERR_GENERAL;
  }
  
  /**
   * Claims the lowest empty slot and returns its index; once all 500 slots are filled it returns
   * ERR_GENERAL.
   */
  public int newTextProp() {
    for (int i=0; i < MAX_TEXT_PROPS; i++) {
      if (textprops[i] == null) {
        textprops[i] = TextTools.getRPr();
        return(i);
      }
    }
    return -St2Docx.ERR_GENERAL;
  }
  
  /**
   * Resets every per-document field; zapTables empties the slots before tbls is set to null, and
   * initTbl reallocates the array on the next table creation.
   */
  public void zap() {
    wdML = null;
  	papersize = null;
  	landscape = false;
  	imageID = 0;
  	tt = null;
  	wdML = null;
  	imageurl = null;
  	imagebytes = null;
    nSect = 1;
    zapTables();
    tbls = null;
  }
  
  /**
   * Frees one slot so its id can be handed out again; out-of-range ids and an unallocated array
   * are ignored.
   */
  public void zapTable(int id) {
    if (chktblID(id) < 0) return;
    
    if (tbls == null) return;
    
    tbls[id] = null;
    
  }
  
  public void zapTables() {
    if (tbls == null) return;
    for (int i = 0; i < MAX_TABLES; i++) {
        tbls[i] = null;
    }
  
  }
  /**
   * True when no package is open or the cursor is missing, the two things text output depends on.
   */
  public boolean invalid() {
  	if (this.wdML == null) return true;
  	if (this.tt == null) return true;
  	return false;
  }
  /**
   * Finds the lowest free slot without claiming it, so a caller must store a TableTools in
   * tbls[id] before calling again or it gets the same id back; allocates the array on demand after
   * zap.
   */
  private int initTbl()
  {
    if (tbls == null) {
      initTables();
    }
    for (int i = 0; i < MAX_TABLES; i++) {
      if (tbls[i] == null) {
        return(i);
      }
    }
    return -St2Docx.ERR_GENERAL;
  }
  /**
   * Absolute paths are used as given, relative ones resolve against pwd; for example "fig.png"
   * with pwd "/work" becomes /work/fig.png.
   */
  private static File newFile(String pwd, String file)
  {
    File f = new File(file);
    if (f.isAbsolute()) {
      return f;
    }
    f = new File(pwd, file);
    return f;
  }
  /**
   * Makes a linked part from the URL or an embedded part from the bytes, then wraps its inline
   * drawing in a new paragraph that is not yet attached to the document. A failure while creating
   * the part returns null, but exceptions from createImageInline propagate to the caller.
   */
  private static P _newImage(WordprocessingMLPackage wordMLPackage, byte[] bytes, URL fileurl, 
      String filenameHint, String altText, int id1, int id2, boolean link, boolean usecx, long cx)
      throws Exception
  {
    BinaryPartAbstractImage imagePart;
    try {
      if (link) {
        imagePart = BinaryPartAbstractImage.createLinkedImagePart(
            wordMLPackage, fileurl);
      } else {
        imagePart = BinaryPartAbstractImage.createImagePart(
            wordMLPackage, bytes);
      }
    } catch (Exception e) {
      return null;
    }
    
    Inline inline;
    
    // With usecx the width-taking createImageInline overload gets cx; otherwise the library sizes
    // the image itself.
    if (usecx) {
      inline = imagePart.createImageInline(filenameHint, altText, id1, 
                                           id2, 
                                           cx, 
                                           link);
    } else {
	  inline = imagePart.createImageInline(filenameHint, altText, id1, id2, link);
    }

    // Nesting is paragraph, run, drawing, inline; callers that insert the image into an existing
    // paragraph move the run, the paragraph's first child.
    ObjectFactory factory = new org.docx4j.wml.ObjectFactory();
    P p = factory.createP();
    R run = factory.createR();
    p.getContent().add(run);
    Drawing drawing = factory.createDrawing();
    run.getContent().add(drawing);
    drawing.getAnchorOrInline().add(inline);
    return p;
  }
  /**
   * Variant that takes both dimensions in twips; part creation failures return null as in the
   * width-only form.
   */
  private static P _newImage(WordprocessingMLPackage wordMLPackage, byte[] bytes, URL fileurl,
      String filenameHint, String altText, int id1, int id2, boolean link, long cx, long cy) throws Exception
  {
    BinaryPartAbstractImage imagePart;
    try {
      if (link) {
        imagePart = BinaryPartAbstractImage.createLinkedImagePart(
            wordMLPackage, fileurl);
      } else {
        imagePart = BinaryPartAbstractImage.createImagePart(
            wordMLPackage, bytes);      
      }
    } catch (Exception e) {
      return null;
    }

    // The inline expects EMU, and one twip is 635 EMU, so 1440 twips (one inch) becomes 914400.
    cx = UnitsOfMeasurement.twipToEMU(cx);
    cy = UnitsOfMeasurement.twipToEMU(cy);
    
    Inline inline = imagePart.createImageInline(filenameHint, altText, id1, id2, cx, cy, link);

    ObjectFactory factory = new org.docx4j.wml.ObjectFactory();
    P p = factory.createP();
    R run = factory.createR();
    p.getContent().add(run);
    Drawing drawing = factory.createDrawing();
    run.getContent().add(drawing);
    drawing.getAnchorOrInline().add(inline);
    return p;
  }
  public static P newImage(WordprocessingMLPackage wordMLPackage, byte[] bytes,
      URL fileurl, String filenameHint, String altText, int id1, int id2,
      boolean link)
      throws Exception
  {
    // The width is ignored here because usecx is false.
    long cxx = 0; //not used
    return _newImage(wordMLPackage, bytes, fileurl, filenameHint, altText, id1, id2, link, false, cxx);
  }
  /**
   * Width-only entry point; the library keeps the image's proportions from this width.
   */
  public static P newImage(WordprocessingMLPackage wordMLPackage, byte[] bytes,
      URL fileurl, String filenameHint, String altText, int id1, int id2,
      long cx, boolean link)
      throws Exception
  {
    return _newImage(wordMLPackage, bytes, fileurl, filenameHint, altText, id1, id2, link, true, cx);
  }
  /**
   * Width and height entry point, both in twips.
   */
  public static P newImage(WordprocessingMLPackage wordMLPackage, byte[] bytes,
      URL fileurl, String filenameHint, String altText, int id1, int id2,
      long cx, long cy, boolean link)
      throws Exception
  {
    return _newImage(wordMLPackage, bytes, fileurl, filenameHint, altText, id1, id2, link, cx, cy);
  }
  
  /**
   * Reads the docx4j property, falling back to "A4" when it is not set.
   */
  public static String getDefaultPaperSize()
  {
    String papersize = Docx4jProperties.getProperties().getProperty(
        "docx4j.PageSize", "A4");
    return papersize;
  }
  /**
   * Case-insensitive lookup by upper-casing the name, so "letter" matches LETTER; an unknown name
   * returns null instead of throwing.
   */
  public static PageSizePaper getPaperSize(String val)
  {
    try
    {
      PageSizePaper p = PageSizePaper.valueOf(val.toUpperCase());
      return p;
    } catch (IllegalArgumentException e) {}
    return null;
  }
  /**
   * Parses the docx4j property; a missing or non-"true" value yields portrait.
   */
  public static boolean getDefaultPageOrientationLandscape()
  {
    String landscapeString = Docx4jProperties.getProperties().getProperty(
        "docx4j.PageOrientationLandscape", "false");
    boolean landscape = Boolean.parseBoolean(landscapeString);
    return landscape;
  }
  /**
   * Writes page size and default margins into the body-level section properties, creating that
   * element if absent. Missing parts give ERR_GENERAL and an unknown size name gives
   * ERR_INVALID_PROP; the name is checked after the section element may already have been created.
   */
  public static int setPaperSize(WordprocessingMLPackage wml, String val, boolean land)
  {
    if (wml == null) {
      return -St2Docx.ERR_GENERAL;
    }
    
    ObjectFactory factory = Context.getWmlObjectFactory();
    MainDocumentPart mp = wml.getMainDocumentPart();
    if (mp == null) return -St2Docx.ERR_GENERAL;
    
    org.docx4j.wml.Document dc = null;
    try {
      dc = mp.getContents();
    } catch (Docx4JException e) {
      return -St2Docx.ERR_GENERAL;
    }
    
    if (dc == null) return -St2Docx.ERR_GENERAL;
    Body body = dc.getBody();
    if (body == null) return -St2Docx.ERR_GENERAL;
    SectPr sectPr = body.getSectPr();
    if (sectPr == null) {
      sectPr = factory.createSectPr();
      body.setSectPr(sectPr);
    }
    
    PageSizePaper sz = getPaperSize(val);
    if (sz == null) return -St2Docx.ERR_INVALID_PROP;
    // PageDimensions computes width, height and margins for the size and orientation, and both the
    // page size and the margins are copied over.
    PageDimensions page = new PageDimensions();
    page.setPgSize(sz, land);
    
    sectPr.setPgSz(page.getPgSz());
    sectPr.setPgMar(page.getPgMar());
    return 0;
  }
  
  /**
   * Same as the string form but with an already-resolved size, so only ERR_GENERAL can occur.
   */
  public static int setPaperSize(WordprocessingMLPackage wml, PageSizePaper pp, boolean land)
  {
    if (wml == null) {
      return -St2Docx.ERR_GENERAL;
    }
    ObjectFactory factory = Context.getWmlObjectFactory();
    MainDocumentPart mp = wml.getMainDocumentPart();
    if (mp == null) {
      return -St2Docx.ERR_GENERAL;
    }
    org.docx4j.wml.Document dc = null;
    try {
      dc = mp.getContents();
    } catch (Docx4JException e) {
      return -St2Docx.ERR_GENERAL;
    }
    if (dc == null) return -St2Docx.ERR_GENERAL;
    Body body = dc.getBody();
    if (body == null) return -St2Docx.ERR_GENERAL;
    SectPr sectPr = body.getSectPr();
    if (sectPr == null) {
      sectPr = factory.createSectPr();
      body.setSectPr(sectPr);
    }
    PageDimensions page = new PageDimensions();
    page.setPgSize(pp, land);
    sectPr.setPgSz(page.getPgSz());
    sectPr.setPgMar(page.getPgMar());
    return 0;
  }
  
  /**
   * Records the size and orientation only after the package was changed, so the remembered values
   * match the document.
   */
  public int setPaperSize(String val, boolean land)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int res = setPaperSize(this.wdML, val, land);
    if (res == 0) {
      PageSizePaper sz = getPaperSize(val);
      if (sz == null) return -St2Docx.ERR_INVALID_PROP;
      this.papersize = sz;
      this.landscape = land;
    }
    return res;
  }
  
  /**
   * Changes only the orientation, reusing the size remembered by open or an earlier setPaperSize;
   * it fails when no size has been recorded.
   */
  public int setPaperSize(boolean land)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    if (this.papersize == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int res = setPaperSize(this.wdML, papersize, land);
    if (res == 0) this.landscape = land;
    return res;
  }
  
  
  /**
   * Changes only the size and keeps the remembered orientation.
   */
  public int setPaperSize(String val)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int res = setPaperSize(this.wdML, val, this.landscape);
    if (res == 0) {
      PageSizePaper sz = getPaperSize(val);
      if (sz == null) return -St2Docx.ERR_INVALID_PROP;
      this.papersize = sz;
    }
    return res;
  }
  
  /**
   * Creates a package with docx4j defaults and then records the default size and orientation, so
   * setPaperSize(boolean) has a size to work with afterwards.
   */
  public int open()
  {
    zap();
    tt = new TextTools();
    try {
      this.wdML = WordprocessingMLPackage.createPackage();
    } catch (InvalidFormatException e) {
      return -St2Docx.ERR_GENERAL;
    }
    this.papersize = PageSizePaper.valueOf(getDefaultPaperSize());
    this.landscape = getDefaultPageOrientationLandscape();
    return 0;
  }
  
  /**
   * Tries the exact enum name first, then the case-insensitive lookup. zap has already run, so an
   * invalid name discards the previous document and returns ERR_INVALID_PROP before any package
   * exists.
   */
  public int open(String paper, boolean land)
  {
    zap();
    tt = new TextTools();
    PageSizePaper p = null;
    try {
      p = PageSizePaper.valueOf(paper);
    } catch (IllegalArgumentException e) {
      p = getPaperSize(paper);
      if (p == null) return -St2Docx.ERR_INVALID_PROP;
    }
    
    try {
      this.wdML = WordprocessingMLPackage.createPackage(p, land);
    } catch (InvalidFormatException e) {
      return -St2Docx.ERR_GENERAL;
    }
    
    this.papersize = p;
    this.landscape = land;
    return 0;
  }
  
  /**
   * An existing path must be a regular file; with overwrite it is deleted before saving, and
   * without overwrite ERR_FILE_EXISTS is returned. If the save then fails, the path is left
   * without a file.
   */
  public int save(String filename, boolean overwrite)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    File f = new File(filename);
    if (f.exists()) {
      if (!f.isFile()) {
        return -St2Docx.ERR_FILE_INVALID;
      }
      if (!overwrite) {
        return -St2Docx.ERR_FILE_EXISTS;
      }
      try {
        if (!f.delete()) return -St2Docx.ERR_FILE_CANOT_DEL;
      } catch (SecurityException e) {
        return -St2Docx.ERR_FILE_CANOT_DEL;
      }
    }
    try {
      this.wdML.save(f);
    } catch (Docx4JException e) {
    	return -St2Docx.ERR_GENERAL;
    }
    return 0;
  }
  
  /**
   * Shorthand that always overwrites.
   */
  public int save(String filename)
  {
    int res = save(filename, true);
    return res;
  }
  
  /**
   * Builds the run's properties first, then appends an empty paragraph and adds the formatted run
   * to it; the paragraph becomes the cursor's current paragraph.
   */
  public int outPara(String s, boolean bold, boolean it)
  {
  	if (wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
  	RPr r = TextTools.getRPr();
  	if (bold)  TextTools.setBold(r, true);
  	if (it)  TextTools.setIt(r, true);
    R run = TextTools.getRun(s, r);
    P p = this.wdML.getMainDocumentPart().addParagraphOfText("");
    TextTools.addRun(p, run);
    this.tt.setCurP(p);
    return 0;
  }
  
  /**
   * "preserve" keeps leading and trailing spaces in the run's text, so pieces appended one after
   * another keep their spacing.
   */
  public int addToPara(String s, P p)
  {
    R run = TextTools.getRun(s, "preserve");
    TextTools.addRun(p, run);
    return 0;
  }
  
  public int addToPara(String s, P p, boolean useParaRPr)
  {
    R run = TextTools.getRun(s, "preserve");
    TextTools.addRun(p, run);
    return 0;
  }
  
  /**
   * Appends to whatever paragraph the cursor currently holds.
   */
  public int addToPara(String s)
  {
    int r = addToPara(s, tt.getCurP());
    return r;
  }
  
  /**
   * Changes every style whose name is "Normal" in any case, so text that inherits from Normal
   * picks up the font. All four font slots (ASCII, complex script, East Asian, high ANSI) get the
   * same name so every script uses it; an empty name only makes sure run properties exist.
   */
  public int setDefaultFont(String name)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    Styles styles = null;
    try {
      styles = this.wdML
          .getMainDocumentPart()
          .getStyleDefinitionsPart().getContents();
    } catch (Docx4JException e) {
      return -St2Docx.ERR_GENERAL;
    }
    ObjectFactory factory = Context.getWmlObjectFactory();
    for (Style s : styles.getStyle()) {
      if (s.getName().getVal().equalsIgnoreCase("NORMAL")) {
        RPr rpr = s.getRPr();
        if (rpr == null) {
          rpr = factory.createRPr();
          s.setRPr(rpr);
        }
        if (!name.isEmpty()) {
          RFonts rf = rpr.getRFonts();
          if (rf == null) {
          	rf = factory.createRFonts();
          	rpr.setRFonts(rf);
          }
          rf.setAscii(name);
          rf.setCs(name);
          rf.setEastAsia(name);
          rf.setHAnsi(name);
        }
      }
    }
    return 0;
  }
  /**
   * Same Normal-style walk as setDefaultFont; a size of zero or less leaves the size unchanged.
   */
  public int setDefaultSize(int size)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    Styles styles = null;
    try {
      styles = this.wdML
          .getMainDocumentPart()
          .getStyleDefinitionsPart().getContents();
    } catch (Docx4JException e) {
      return -St2Docx.ERR_GENERAL;
    }
    
    ObjectFactory factory = Context.getWmlObjectFactory();
    for (Style s : styles.getStyle()) {
      if (s.getName().getVal().equalsIgnoreCase("NORMAL")) {
        RPr rpr = s.getRPr();
        if (rpr == null) {
          rpr = factory.createRPr();
          s.setRPr(rpr);
        }
        if (size > 0 ) TextTools.setSz(rpr, size);
      }
    }
    return 0;
  }
  
  /**
   * Same Normal-style walk; the color string goes to TextTools.setColor unchanged.
   */
  public int setDefaultColor(String color)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    Styles styles = null;
    try {
      styles = this.wdML
          .getMainDocumentPart()
          .getStyleDefinitionsPart().getContents();
    } catch (Docx4JException e) {
      return -St2Docx.ERR_GENERAL;
    }
    
    ObjectFactory factory = Context.getWmlObjectFactory();
    for (Style s : styles.getStyle()) {
      if (s.getName().getVal().equalsIgnoreCase("NORMAL")) {
        RPr rpr = s.getRPr();
        if (rpr == null) {
          rpr = factory.createRPr();
          s.setRPr(rpr);
        }
        TextTools.setColor(rpr, color);
      }
    }
    return 0;
  }
  
  
  /**
   * Removes characters that XML cannot hold, then appends a paragraph with the given style and
   * makes it current.
   */
  public int outPara(String s, String style)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    String s1 = St2Docx.removeInvalidXMLCharacters(s);
    P p = this.wdML.getMainDocumentPart().addStyledParagraphOfText(style, s1);
    this.tt.setCurP(p);
    return 0;
  }
  /**
   * Creates an image paragraph from a file, not yet attached, with width and height in twips.
   * Linked images only need the file URL; embedded ones read the whole file into memory. Any
   * failure returns null.
   */
  public static P newImage(WordprocessingMLPackage wml, int iid, String pwd, String out, 
      long cx, long cy, boolean link)
  {
  	if (wml == null) {
  		return null;
  	}
  	URL fileurl = null;
  	byte[] bytes = null;
  	File file = newFile(pwd, out);
  	if (link) {
  	  try {
        fileurl = file.toURI().toURL();
      } catch (MalformedURLException e) {
        SFIToolkit.error(SFIToolkit.stackTraceToString(e));
        return null;
      }
  	} else {
  	  InputStream is; 
  	  try {
        is = new FileInputStream(file);
      } catch (FileNotFoundException e) {
        return null;
      }
  	  long length = file.length();
  	  // A byte array cannot hold more than Integer.MAX_VALUE bytes, so larger files are refused.
  	  if (length > Integer.MAX_VALUE) {
  	    // File is too large
  	    try {
          is.close();
        } catch (IOException e) {
          SFIToolkit.error(SFIToolkit.stackTraceToString(e));
        }
  		return null;
  	  }
  	  // Create the byte array to hold the data
  	  bytes = new byte[(int)length];
  	  // Read in the bytes
  	  int offset = 0;
  	  // read may return fewer bytes than asked, so the loop keeps going until the array is full or
  	  // read returns -1 at end of file.
  	  int numRead = 0;
  	  try {
  	    while (offset < bytes.length
  	    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
  	      offset += numRead;
  	    }
  	  } catch (IOException e) {
  		try {
          is.close();
  		} catch (IOException e1) {}
  		return null;
  	  }
  	  // Ensure all the bytes have been read in
  	  if (offset < bytes.length) {
  		try {
          is.close();
  		} catch (IOException e) {}
  		return null;
  	  }
  	  try {
        is.close();
      } catch (IOException e) {
        return null;
      }
  	}
  	
  	String filenameHint = null;
    String altText = null;
    // The drawing uses two consecutive ids, which is why callers advance imageID by 2.
    int id1 = iid;
    int id2 = id1+1;
    
    long pw = 0;
  	try {
      ObjectFactory factory = Context.getWmlObjectFactory();
      Body body = wml.getMainDocumentPart().getContents().getBody();
  
      if (body == null) return null;
  
      SectPr sectPr = body.getSectPr();
      if (sectPr == null) {
        sectPr = factory.createSectPr();
        body.setSectPr(sectPr);
      }
      // Usable width is page width minus left and right margins; for example 11906 - 1440 - 1440 =
      // 9026 twips.
      pw = sectPr.getPgSz().getW().longValue()
              - sectPr.getPgMar().getLeft().longValue()
              - sectPr.getPgMar().getRight().longValue();
      P p;
      // Both sizes given: an image wider than the page is scaled down with its ratio kept; for
      // example cx 12000, cy 6000, pw 9026 gives cy round(0.5 * 9026) = 4513 and cx 9026.
      if ((cx > 0) && (cy > 0)) { 
        if (cx > pw) {
          cy = Math.round((1.0*cy/cx)*pw);
          cx = pw;
        }
      		p = newImage(wml, bytes, fileurl, filenameHint, altText, 
          id1, id2, cx, cy, link);
      } else if (cx > 0) {
        if (cx > pw) cx = pw;
      		p = newImage(wml, bytes, fileurl, filenameHint, altText, 
              id1, id2, cx, link);
      } else if (cy > 0) {
        // derive the width from the image's aspect ratio
        fileurl = file.toURI().toURL();
        cx = Math.round(1.0 * BinaryPartAbstractImage.getImageInfo(fileurl).getSize().getDimensionPt().getWidth() * cy / BinaryPartAbstractImage.getImageInfo(fileurl).getSize().getDimensionPt().getHeight());
        if (cx > pw) {
          cy = Math.round((1.0*cy/cx)*pw);
          cx = pw;
        }
       	p = newImage(wml, bytes, fileurl, filenameHint, altText, 
          id1, id2, cx, cy, link);
      } else {
        // No usable size: the image keeps its natural size.
        p = newImage(wml, bytes, fileurl, filenameHint, altText, 
            id1, id2, link);
      }
      return p;
    }
    catch (Exception e) {
    	return null;
    }
  }
  
  
  /**
   * Checks a format by applying it to one double; "%.4f" passes, while "%d" or "%s %s" throw an
   * IllegalFormatException subtype and return false.
   */
  public static boolean toolChkFormat(String fmt) {
    try {
      String.format(fmt, 0.0d);
    } catch (IllegalFormatException e) {
      return false;
    }
    return true;
  }
  
  
  /**
   * Writes a matrix as a new table appended at the end of the document and returns its id. howrow
   * and howcol choose the labels: 0 none, 1 the matrix's own names, 2 the caller's arrays. Each
   * label adds one column or row, and missing values print as missingval.
   */
  public int outTable(String matname, int howrow, String[] rownames, int howcol, String[] colnames, String tblname,
      String missingval, String fmt, String halign) {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    
    int rows = Matrix.getMatrixRow(matname);
    if (rows <= 0) {
      return -St2Docx.ERR_GENERAL;
    }
    int cols = Matrix.getMatrixCol(matname);
    if (cols <= 0) {
      return -St2Docx.ERR_GENERAL;
    }
    double[] data = Matrix.getMatrix(matname);
    if (data == null) {
      return -St2Docx.ERR_GENERAL;
    }
    if (!toolChkFormat(fmt)) {
      return -St2Docx.ERR_GENERAL;
    }
    
    int trows = rows;
    int tcols = cols;
    
    // Row labels take an extra first column; column labels take an extra first row.
    if (howrow > 0) {
      tcols++;
    }
    if (howcol > 0) {
      trows++;
    }

    // Widths come from the first section's page setup, and the result is floored to whole twips;
    // for example 9026 wide with tcols 4 gives 2256.
    int writableWidthTwips = this.wdML.getDocumentModel().getSections()
        .get(0).getPageDimensions().getWritableWidthTwips();
     
    int cellWidthTwips = new Double(Math.floor(writableWidthTwips /tcols)).intValue();
    
    // The slot is claimed only after the table is built, and the table is attached to the document
    // only at the end.
    int id = initTbl();
    if (id < 0) {
      return id;
    }

    Tbl tbl = TableTools.newTbl(trows, tcols, cellWidthTwips);
    tbls[id] = new TableTools();
    tbls[id].setTbl(tbl);
    tbls[id].setTableCols(tcols);
		
    
    String[] trownames = null;
    String[] tcolnames = null;
    if (howrow == 1) trownames = Matrix.getMatrixRowNames(matname);
    if (howrow == 2) trownames = rownames;
    if (howcol == 1) tcolnames = Matrix.getMatrixColNames(matname);
    if (howcol == 2) tcolnames = colnames;
    
    List<Object> tbrows = tbl.getContent();
    int rowoff = 0;
    int coloff = 0;
    
    // A blank halign leaves the paragraphs without justification; otherwise the same justification
    // goes to every cell, labels included.
    Jc jc = null;
    if (halign.trim().isEmpty()) {
      jc = null;
    } else {
      jc = TextTools.getJc(halign);
    }
    // Offsets shift data indexes past the label column and row.
    if (tcols > cols) coloff = 1;
    if (trows > rows) {
      // there is only one additional empty row
      
      Tr arow = (Tr)tbrows.get(0);
      
      List<Object> tcells = arow.getContent();
      for (int j=coloff; j < tcols; j++) {
        Tc tcell = (Tc)tcells.get(j);
        // Header names are indexed from zero even though the first label sits after the corner
        // cell.
        P p = this.wdML.getMainDocumentPart().createParagraphOfText(tcolnames[j-coloff]);
        if (jc != null) {
          TextTools.setPPr_Jc(p,jc);
        }
        
        tcell.getContent().clear();
        tcell.getContent().add(p);
      }
      rowoff = 1;
    }
    
    // The corner cell gets the table name only when both a label row and a label column exist and
    // the name is not empty.
    if ((rowoff == 1) && (coloff == 1) && !tblname.isEmpty()) {
      Tr arow = (Tr)tbrows.get(0);
      List<Object> tcells = arow.getContent();
      Tc tcell = (Tc)tcells.get(0);
      P p = this.wdML.getMainDocumentPart().createParagraphOfText(tblname);
      if (jc != null) {
        TextTools.setPPr_Jc(p,jc);
      }
      tcell.getContent().clear();
      tcell.getContent().add(p);
    }
    
    for (int i=rowoff; i < trows; i++)
    {
      Tr arow = (Tr)tbrows.get(i);
      List<Object> tcells = arow.getContent();
      
      if (coloff == 1) {
        Tc tcell = (Tc)tcells.get(0);
        P p = this.wdML.getMainDocumentPart().createParagraphOfText(trownames[i-rowoff]);
        if (jc != null) {
          TextTools.setPPr_Jc(p,jc);
        }
        tcell.getContent().clear();
        tcell.getContent().add(p);
      }
      for (int j=coloff; j < tcols; j++)
      {
        Tc tcell = (Tc)tcells.get(j);
        // Data are row-major: cell (i, j) reads index (i - rowoff) * cols + (j - coloff); with
        // cols 3, rowoff 1, coloff 1, cell (2, 1) reads index 3, the second row's first value. The
        // value is formatted first and then replaced if it counts as missing.
        String val = String.format(fmt, data[(i-rowoff)*cols + j-coloff]);
        if (Data.isValueMissing(data[(i-rowoff)*cols + j-coloff])) val = missingval;
        
        P p = this.wdML.getMainDocumentPart().createParagraphOfText(val);
        if (jc != null) {
          TextTools.setPPr_Jc(p,jc);
        }
        
        tcell.getContent().clear();
        tcell.getContent().add(p);
      }
    }
    
    this.wdML.getMainDocumentPart().addObject(tbl);
    return id;
  }
  /**
   * names true uses the matrix's own row and column names; no table name, missing text or
   * alignment is given.
   */
  public int outTable(String matname, boolean names, String fmt)
  {
    int res;
    if (names)
    {
      res = outTable(matname, 1, null, 1, null, "", "", fmt, "");
    } else {
      res = outTable(matname, 0, null, 0, null, "", "", fmt, "");
    }
    return res;
  }
  /**
   * Plain variant: no labels, no missing-value replacement and no alignment, with cell width
   * spread over cols.
   */
  public int outTable(String matname, String fmt)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    
    int rows = Matrix.getMatrixRow(matname);
    if (rows <= 0) {
      return -St2Docx.ERR_GENERAL;
    }
    int cols = Matrix.getMatrixCol(matname);
    if (cols <= 0) {
      return -St2Docx.ERR_GENERAL;
    }
    double[] data = Matrix.getMatrix(matname);
    if (data == null) {
      return -St2Docx.ERR_GENERAL;
    }
    
    if (!toolChkFormat(fmt)) {
      return -St2Docx.ERR_GENERAL;
    }
  
  	  //Get the page writable width based on the page setup of the first section
  		int writableWidthTwips = this.wdML.getDocumentModel().getSections().get(0).getPageDimensions().getWritableWidthTwips();
  	  
  		int cellWidthTwips = new Double(Math.floor(writableWidthTwips /cols)).intValue();
    
    int id = initTbl();
    if (id < 0) {
      return id;
    }
    Tbl tbl = TableTools.newTbl(rows, cols, cellWidthTwips);
    tbls[id] = new TableTools();
    tbls[id].setTbl(tbl);
    tbls[id].setTableCols(cols);
  		
    List<Object> trows = tbl.getContent();
    for (int i=0; i < rows; i++)
    {
      Tr arow = (Tr)trows.get(i);
      List<Object> tcells = arow.getContent();
      for (int j=0; j < cols; j++)
      {
        Tc tcell = (Tc)tcells.get(j);
        String val = String.format(fmt, data[i*cols + j]);
        tcell.getContent().clear();
        tcell.getContent().add(this.wdML.getMainDocumentPart().createParagraphOfText(val));
      }
    }
  		
    this.wdML.getMainDocumentPart().addObject(tbl);
    return id;
  }
  /**
   * Appends an empty rows x cols table spanning the first section's writable width and returns its
   * id.
   */
  public int addTable(int rows, int cols) {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    if ((rows <= 0) || (cols <= 0)) {
      return -St2Docx.ERR_GENERAL;
    }
    
    int writableWidthTwips = this.wdML.getDocumentModel().getSections()
        .get(0).getPageDimensions().getWritableWidthTwips();
     
    int cellWidthTwips = new Double(Math.floor(writableWidthTwips /cols)).intValue();
    
    int id = initTbl();
    if (id < 0) {
      return id;
    }
    Tbl tbl = TableTools.newTbl(rows, cols, cellWidthTwips);
    tbls[id] = new TableTools();
    tbls[id].setTbl(tbl);
    tbls[id].setTableCols(cols);
    
    this.wdML.getMainDocumentPart().addObject(tbl);
    return id;
  }
  /**
   * Defaults to four decimal places.
   */
  public int outTable(String matname)
  {
    int res = outTable(matname, "%.4f");
    return res;
  }
  /**
   * Returns 1, not 0, for a valid id, so callers test for a negative result; an in-range but empty
   * slot gives ERR_INVALID_TBL.
   */
  private int validTbl(int id) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int res = chktblID(id);
    if (res < 0) {
      return res;
    }
    if (tbls[id] == null) {
      //not allocated
      return -St2Docx.ERR_INVALID_TBL;	
    }
    return 1;
  }
  /**
   * Writes text into a cell and moves the cursor to it. bnewp always starts a fresh paragraph;
   * badd reuses the cell's last paragraph if there is one, otherwise a fresh paragraph is used.
   */
  public int modCell(int tid, int row, int col, boolean badd, String val, boolean bnewp) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
    if (errtbl < 0) return errtbl;
    
    //keep p and r in sync
    R r = TextTools.getRun(val, "preserve");
    if (r == null) return -St2Docx.ERR_GENERAL;
    P p = null;
    if (bnewp) {
      p = TextTools.getP();
    } else {
      if (badd) {
        p = TableTools.getLastInCell(tbls[tid].getTbl(), row, col);
        if (p == null) {
        	p = TextTools.getP();
        } else {
        	// The reused paragraph already sits in the cell, so the flag passed to
        	// TableTools.modCell is cleared.
        	badd = false;
        }
      } else {
        p = TextTools.getP();
      }
    }
    if (p == null) return -St2Docx.ERR_GENERAL;
    p.getContent().add(r);
    int res = tbls[tid].modCell(row, col, this.wdML, p, badd);
    // Only on success does the cursor move to the cell's paragraph and run, so later
    // run-formatting calls style this text.
    if (res == 0) {
      if (tt != null) {
      	tt.setCurP(p);
      	tt.setCurR(r);
      }
    }
    return res;
  }
  /**
   * Appends text to a cell through TableTools and reports 0 once the table id is valid.
   */
  public int addtoCell(int tid, int row, int col, String val) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
    
	tbls[tid].modCell(row, col, this.wdML, val, true);
	return 0;
  }
  /**
   * cy -1 selects the width-only sizing path so the aspect ratio is kept; replace 0 means append,
   * anything else replaces. imageID moves only after the image was built.
   */
  public int addImageToCell(int tid, int row, int col, String pwd, String filename, long cx, int replace) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	P p = newImage(this.wdML, this.imageID, pwd, filename, cx, -1, false); //cy -1, keep aspect ratio
	if (p == null) return -St2Docx.ERR_GENERAL;
	this.imageID += 2;
	
	if (replace == 0) {
	  tbls[tid].modCell(row, col, this.wdML, p, true);
	} else {
	  tbls[tid].modCell(row, col, this.wdML, p, false);
	}
	return 0;
  }
  
 /**
  * Nests one registered table inside a cell of another; a table cannot be placed into itself, and
  * copy is passed on to TableTools.
  */
 public int addTableToCell(int tid, int row, int col, int tsrcid, int replace, int copy) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	if (tsrcid == tid) return -St2Docx.ERR_GENERAL;
	errtbl = validTbl(tsrcid);
	if (errtbl < 0) return errtbl;
   int res = 0;
   if (replace == 0) {
     res = tbls[tid].modCell(row, col, this.wdML, tbls[tsrcid].getTbl(), true, copy);
   } else {
     res = tbls[tid].modCell(row, col, this.wdML, tbls[tsrcid].getTbl(), false, copy);
   }
	return res;
  }
  
  public int addCell(int tid, int row, int after, String val) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	int res = tbls[tid].addCell(row, after, this.wdML, val);
	return res;
  }
  
  /**
   * Callers count rows and columns from 1; TableTools gets them from 0.
   */
  public int rmCell(int tid, int row, int atcol) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	int res = tbls[tid].rmCell(row-1, atcol-1, this.wdML);
	return res;
  }
  
 /**
  * Row is 1-based; the TableTools result is not passed on.
  */
 public int rmLastCell(int tid, int row) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	tbls[tid].rmLastCell(row-1, this.wdML);
	return 0;
 }
 
 public int rmFirstCell(int tid, int row) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	tbls[tid].rmFirstCell(row-1, this.wdML);
	return 0;
 }
 /**
  * Row is 1-based.
  */
 public int rmRow(int tid, int row) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	int res = tbls[tid].rmRow(row-1);
	return res;
 }
 /**
  * After TableTools adds the column the stored column count goes up by one, keeping getTableInfo
  * in step; a failure returns before the count changes.
  */
 public int addColumn( int tid, int col) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	int res = 0;
	res = tbls[tid].addColumn(col, this.wdML);
	if (res < 0) return res;
	tbls[tid].setTableCols(tbls[tid].getTableCols()+1);
	return 0;
 }
  
 /**
  * Column is 1-based; the stored count goes down only after a successful removal.
  */
 public int rmColumn(int tid, int col) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	int res = 0;
	res = tbls[tid].rmColumn(col-1, this.wdML);
	if (res < 0) return res;
	tbls[tid].setTableCols(tbls[tid].getTableCols()-1);
	return 0;
 }
  
  public int addRowBefore(int tid, int row, int size, String[] vals) {
    return addRow(tid, row, size, vals);
  }
  /**
   * Inserting at row + 1 puts the new row after the given one; addRow passes the index to
   * TableTools unchanged.
   */
  public int addRowAfter(int tid, int row, int size, String[] vals) {
    return addRow(tid, row+1, size, vals);
  }
  public int addRow(int tid, int row, int size, String[] vals) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	return tbls[tid].addRow(row, this.wdML, size, vals);
  }
  
  
  /**
   * Row and column are 1-based; mode is passed to TableTools unchanged.
   */
  public int setCellColSpan(int tid, int row, int col, int colSpan, int mode) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	int res = tbls[tid].setCellColSpan(row-1, col-1, colSpan, mode);
	return res;
  }
  
  public int setCellRowSpan(int tid, int row, int col, int rowSpan) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	int res = tbls[tid].setCellRowSpan(row-1, col-1, rowSpan);
	return res;
  }
  
  public int setJc(int tid, String val) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	tbls[tid].setJc(val);
	return 0;
  }
  
  /**
   * The type "nil" is accepted and ignored, returning 0 without touching the table.
   */
  public int setTableWidth(int tid, String type, int width) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	if (type.equals("nil")) return 0;
	tbls[tid].setW(type, width);
	return 0;
  }
  
  public int setCellWidth(int tid, int row, int col, String type, int width) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	tbls[tid].setCellWidth(row, col, type, width);
	return 0;
  }
  
 /**
  * Returns the cell width from TableTools, or a negative code for a bad table id.
  */
 public int getCellWidth(int tid, int row, int col) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	int i = tbls[tid].getCellWidth(row, col);
	return(i);
  }
  
 public int setBorder(int tid, String name, String color, int shadow, int space, int sz, String val) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	int i = tbls[tid].setBorder(name, color, shadow, space, sz, val);
	return(i);
 }
 /**
  * Short form giving only the border name and style; color is empty and shadow, space and size go
  * as -1.
  */
 public int setBorder(int tid, String name, String val) {
	   if (tbls == null) {
	     return -St2Docx.ERR_GENERAL;
	   }
	   int errtbl = validTbl(tid);
		if (errtbl < 0) return errtbl;
		
		int i = tbls[tid].setBorder(name, "", -1, -1, -1, val);
		return(i);
	 }
 
 public int setRowBorder(int tid, int row, String name, String color, int shadow, int space, int sz, String val) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	int i = tbls[tid].setRowBorder(row, name, color, shadow, space, sz, val);
	return(i);
 }
 
 public int rmRowBorder(int tid, int row, String name) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	int i = tbls[tid].rmRowBorder(row, name);
	return(i);
 }
 public int modCellPjc(int tid, int row, int col, String val) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
	if (errtbl < 0) return errtbl;
	
	int i =  tbls[tid].modCellPjc(row, col, val);
	return(i);
 }
  /**
   * Appends a cleaned paragraph to the end of the body; null when no package is given.
   */
  public static P newParagraph(WordprocessingMLPackage wml, String s)
  {
  	if (wml == null) {
      return null;
    }
    String s1 = St2Docx.removeInvalidXMLCharacters(s);
    P p = wml.getMainDocumentPart().addParagraphOfText(s1);
  	
    return p;
  }
  /**
   * Like the static form but also makes the paragraph current.
   */
  public int newParagraph(String s)
  {
  	if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    
    P p =  newParagraph(this.wdML, s);
    if (p == null) return -St2Docx.ERR_GENERAL;
    this.tt.setCurP(p);
    return 0;
  }
  public static P newParagraph(WordprocessingMLPackage wml, String style, String s)
  {
  	if (wml == null) {
      return null;
    }
    String s1 = St2Docx.removeInvalidXMLCharacters(s);
    P p = wml.getMainDocumentPart().addStyledParagraphOfText(style, s1);
    return p;
  }
  /**
   * Styled form that also makes the paragraph current.
   */
  public int newParagraph(String style, String s)
  {
  	if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    P p =  newParagraph(this.wdML, style, s);
    if (p == null) return -St2Docx.ERR_GENERAL;
    this.tt.setCurP(p);
    return 0;
  }
  /**
   * Paragraph-level properties from here on act on the cursor's current paragraph; with no cursor
   * they return ERR_GENERAL.
   */
  public int setPInd(String val, int s)
  {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	int res = tt.setPInd(val, s, true);
    return res;
  }
  public int setPRFonts(String val) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	int res = tt.setPRFonts(val );
    return res;
  }
  public int setPB(boolean bold) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	int res = tt.setPB(bold);
    return res;
  }
  public int setPI(boolean ita) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	
  	int res = tt.setPI(ita);
    return res;
  }
  public int setPSz(int sz) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	
  	int res = tt.setPSz(sz);
    return res;
  }
  
  public int setPColor(String color) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	
  	int res = tt.setPColor(color);
    return res;
  }
  
  public int setPValign(String val) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	
  	int res = tt.setPValign(val);
    return res;
  }
  
  public int setPJc(String val) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	
  	int res = tt.setPJc(val);
    return res;
  }
  
  /**
   * Needs a current paragraph; the new run becomes the cursor run, so the setR* calls that follow
   * style it.
   */
  public int paraAddRun(String s, boolean keepspace, boolean useParaRPr) {
  	if (tt == null) {
      	return -St2Docx.ERR_GENERAL;
    }
  	if (tt.getCurP() == null) {
  		return -St2Docx.ERR_NO_CUR_PARA;
  	}
  	R r = tt.addRun(s, keepspace, useParaRPr);
  	if (r == null) return -St2Docx.ERR_GENERAL;
  	tt.setCurR(r);
  	
    return 0;
  }
  
  /*RRFonts*/
  public int setRRFonts(String val) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	int res = tt.setRRFonts(val );
    return res;
  }
  /*rb*/
  public int setRB(boolean bold) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	int res = tt.setRB(bold);
    return res;
  }
  /*ri*/
  public int setRI(boolean ita) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	int res = tt.setRI(ita);
    return res;
  }
  /*rsz*/
  public int setRSz(int sz) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	
  	int res = tt.setRSz(sz);
    return res;
  }
  public int setRValign(String val) {
  	if (tt == null) {
      return -St2Docx.ERR_GENERAL;
    }
  	
    int res = tt.setRValign(val);
    return res;
  }
  public int setRColor(String color) {
  	if (tt == null) {
  		return -St2Docx.ERR_GENERAL;
  	}
  	
  	int res = tt.setRColor(color);
    return res;
  }
  
  /**
   * The file is checked up front so an unreadable path gets ERR_FILE_CANNOTREAD rather than a
   * general error. When newpara is false and a current paragraph exists, only the image's run
   * moves into it, inline with the text; otherwise the image paragraph is appended and becomes
   * current.
   */
  public int addImage(String pwd, String filename, long cx, long cy, boolean link, boolean newpara) 
  {
  	if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
  	File f = Document.newFile(pwd, filename);
  	if (!f.exists()) return -St2Docx.ERR_FILE_CANNOTREAD;
  	if (!f.isFile()) return -St2Docx.ERR_FILE_CANNOTREAD;
  	if (!f.canRead()) return -St2Docx.ERR_FILE_CANNOTREAD;
  	
  	P p = Document.newImage(this.wdML, this.imageID, pwd, filename, cx, cy, link);
  	if (p == null) return -St2Docx.ERR_GENERAL;
  	this.imageID += 2;
  	P cp = tt.getCurP();
  	if (!newpara && cp != null) {
	  cp.getContent().add(p.getContent().get(0));
	} else  {
	  this.wdML.getMainDocumentPart().addObject(p);
	  this.tt.setCurP(p);
  	}
    return 0;
  }
  
  /**
   * Builds the table, then fills rows from column 0 for min(rows, data.length) rows; filling stops
   * at the first failed row but the id is still returned because the table exists.
   */
  public int newTable(int rows, int cols, int width, boolean add, boolean newPara, String[][] data) {
    int id = newTable(rows, cols, width, add, newPara);
    if (id < 0) return id;
    int urows = Math.min(rows, data.length);
    Tbl tbl = tbls[id].getTbl();
  	for (int i = 0; i < urows; i++) {
  	  int res = TableTools.tblFillRow(tbl, i, 0, this.wdML, data[i], true);
  	  if (res < 0) return id;
    }
  	return(id);
  }
  
  /**
   * Creates and registers a table and returns its id. Only when add is true is it attached to the
   * document, and newPara then adds an empty paragraph after it as the current one, so text that
   * follows comes after the table.
   */
  public int newTable(int rows, int cols, int width, boolean add, boolean newPara)
  {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    
    if (rows <= 0) {
      return -St2Docx.ERR_OUT_RANGE_ROW;
    }
    
    if (cols <= 0) {
      return -St2Docx.ERR_OUT_RANGE_COL;
    }
    
    int writableWidthTwips = 0;
    // After a section break, the width is read straight from the first section's page size and
    // margins rather than through PageDimensions.
    if (nSect > 1) {
      SectPr sectPr = 
          this.wdML.getDocumentModel().getSections().get(0).getSectPr();
      writableWidthTwips = 
          sectPr.getPgSz().getW().intValue() -
          sectPr.getPgMar().getLeft().intValue() -
          sectPr.getPgMar().getRight().intValue();
    } else {
      writableWidthTwips = this.wdML.getDocumentModel().getSections()
        .get(0).getPageDimensions().getWritableWidthTwips();
    }
    // Zero, negative or too-wide widths fall back to the full writable width.
    if (width <= 0 || width > writableWidthTwips) {
      width = writableWidthTwips;
    }
     
    // For example width 9026 and cols 5 give 1805 twips; more columns than twips, such as width 3
    // with cols 4, gives 0 and is refused.
    int cellWidthTwips = new Double(Math.floor(width /cols)).intValue();
    if (cellWidthTwips <= 0) {
      return -St2Docx.ERR_GENERAL;
    }
    
    int id = initTbl();
    if (id < 0) {
      return id;
    }
    Tbl tbl = TableTools.newTbl(rows, cols, cellWidthTwips);
    tbls[id] = new TableTools();
    tbls[id].setTbl(tbl);
    tbls[id].setTableCols(cols);
    if (add) {
    	this.wdML.getMainDocumentPart().addObject(tbl);
    	if (newPara) {
    	  P p = this.wdML.getMainDocumentPart().addParagraphOfText("");
    	  this.tt.setCurP(p);
    	}
    }
    return id;
  }
 
  
  /**
   * Fills one row starting at startcol; rep is passed to TableTools.tblFillRow unchanged.
   */
  public int tableFillRow(int tid, int row, int startcol, String[] vals, boolean rep) {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
    if (errtbl < 0) return errtbl;
    
    Tbl tbl = tbls[tid].getTbl();
    if (tbl == null) return -St2Docx.ERR_GENERAL;
  	int res = TableTools.tblFillRow(tbl, row, startcol, this.wdML, vals, rep);
  	return res;
  }
  
  /**
   * Turns a row-major matrix into a string grid with optional labels. The data length must equal
   * rows * cols and the format must work on a double, otherwise null is returned. With both
   * labels, rows 2 and cols 2 give a 3 x 3 grid where res[1][1] holds data[0] and res[2][2] holds
   * data[3].
   */
  public static String[][] getStringsFromNumMatrix(double[] data, int rows, int cols, 
      boolean userow, String[] rownames, boolean usecol, String[] colnames, 
      String zeroth, String fmt, boolean usemiss, String misval) {
    if (data == null) return null;
    if (rows <= 0) return null;
    if (cols <= 0) return null;
    
    if (data.length != rows * cols) return null;
    
    if (!toolChkFormat(fmt)) {
      return null;
    }
    
    int trows = rows;
    int tcols = cols;
    
    int rowoff = 0;
    int coloff = 0;
    if (userow) {
      tcols++;
      coloff = 1;
    }
    if (usecol) {
      trows++;
      rowoff = 1;
    }
    String[][] res = new String[trows][tcols];
    if (usecol && (colnames != null)) {
      // Only as many column names as both the list and the matrix allow are written; missing ones
      // stay null.
      int colcnt = Math.min(cols, colnames.length);
      for (int j=coloff; j < colcnt + coloff; j++) {
        res[0][j] = colnames[j-coloff];
      }
      // The corner cell is set only when both labels are in use.
      if (userow && (zeroth != null)) res[0][0] = zeroth;
    }
    for (int i=rowoff; i < trows; i++) {
      // Rows without a matching name keep a null label.
      if ((coloff == 1) && (rownames != null) && (i-rowoff < rownames.length)) {
        res[i][0] = rownames[i-rowoff];
      }
      for (int j=coloff; j < tcols; j++) {
        double temp = data[(i-rowoff)*cols + j-coloff];
        String sval = String.format(fmt, temp);
        // Missing-value replacement needs both usemiss and a non-null replacement text.
        if (usemiss && (misval != null)) {
          if (Data.isValueMissing(temp)) {
            sval = misval;
          }
        }
        res[i][j] = sval;
      }
    }
    return res;
  }
  
  /**
   * Writes a matrix into an existing table over the cells both have in common: extra matrix values
   * are dropped and extra table cells keep their content. Null name arrays with labels on fall
   * back to the matrix's own names.
   */
  public int tableAddMatrix(int tid, String matname, boolean userow, 
      String[] rownames, boolean usecol, String[] colnames, 
      String zeroth, String fmt, boolean usemiss, String misval) {
    if (tbls == null) {
      return -St2Docx.ERR_GENERAL;
    }
    int errtbl = validTbl(tid);
    if (errtbl < 0) return errtbl;
    
    Tbl tbl = tbls[tid].getTbl();
    if (tbl == null) return -St2Docx.ERR_GENERAL;
    
    int rows = Matrix.getMatrixRow(matname);
    if (rows <= 0) {
      return -St2Docx.ERR_GENERAL;
    }
    int cols = Matrix.getMatrixCol(matname);
    if (cols <= 0) {
      return -St2Docx.ERR_GENERAL;
    }
    double[] data = Matrix.getMatrix(matname);
    String[] trownames = null;
    String[] tcolnames = null;
    if (userow && rownames == null) {
      trownames = Matrix.getMatrixRowNames(matname);
    } else if (userow) {
      trownames = rownames;
    }
    if (usecol && colnames == null) {
      tcolnames = Matrix.getMatrixColNames(matname);
    } else if (usecol)  {
      tcolnames = colnames;
    }
    String[][] res = getStringsFromNumMatrix(data, rows, cols, 
        userow, trownames,
        usecol, tcolnames,
        zeroth, fmt, usemiss, misval);
    if (res == null) return -St2Docx.ERR_GENERAL;
    List<Object> tbrows = tbl.getContent();
    if (tbrows == null) return -St2Docx.ERR_GENERAL;
    // A table with no rows is left as it is and counts as success.
    if (tbrows.size() <= 0) return 0;
    int urows = Math.min(tbrows.size(), res.length);
    for (int i=0; i < urows; i++)
    {
      Tr arow = (Tr)tbrows.get(i);
    
      List<Object> tcells = arow.getContent();
      int ucols = Math.min(tcells.size(), res[i].length);
      for (int j=0; j < ucols; j++) {
        Tc tcell = (Tc)(tcells.get(j));
        P p = this.wdML.getMainDocumentPart().createParagraphOfText(res[i][j]);
        tcell.getContent().clear();
        tcell.getContent().add(p);
      }
    }
    return 0;
  }
  
  /**
   * Width available for content in the first section, in twips.
   */
  public int getWritableWidthTwips() {
  	if (this.wdML == null) return -St2Docx.ERR_GENERAL;
  	
  	int writableWidthTwips = this.wdML.getDocumentModel().getSections()
        .get(0).getPageDimensions().getWritableWidthTwips();
  	return(writableWidthTwips);
  }
  /**
   * zap runs first, so the previous document is dropped even if loading fails. Tables inside the
   * loaded file are not registered, so none of them have ids. A missing file gives
   * ERR_FILE_CANNOTREAD and a parse failure gives ERR_GENERAL_DOC.
   */
  public int loadDocx(String fullpath)
  {
  	zap();
    tt = new TextTools();
    
  	File fdocx = new File(fullpath);
  	if (fdocx.exists()) {
  	  try {
  	    this.wdML = WordprocessingMLPackage.load(fdocx);
  	  } catch (Docx4JException e) {
        this.wdML = null;
        return -St2Docx.ERR_GENERAL_DOC;
      }
  	} else return -St2Docx.ERR_FILE_CANNOTREAD;
  	return 0;
  }
  
  /**
   * Number of top-level blocks (paragraphs, tables and so on) in the main part.
   */
  public int getMainDocPartSize() {
    if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
  	return this.wdML.getMainDocumentPart().getContent().size();
  }
  
  /**
   * Out-of-range indexes and a missing package both return an empty string.
   */
  public String getMainDocPartObjectAsString(int i) {
    if (this.wdML == null) {
      return "";
    }
    if ((i >= this.wdML.getMainDocumentPart().getContent().size()) ||
        (i < 0)) return "";
    return this.wdML.getMainDocumentPart().getContent().get(i).toString();
  }
  
  /**
   * Besides making the paragraph current, points the cursor run at its last run when there is one,
   * so run formatting can follow directly.
   */
  public int outPara(String s)
  {
  	if (this.wdML == null) {
      return -St2Docx.ERR_GENERAL;
    }
  	String s1 = St2Docx.removeInvalidXMLCharacters(s);
  	P p = this.wdML.getMainDocumentPart().addParagraphOfText(s1);
  	if (p == null) return -St2Docx.ERR_GENERAL_DOC;
    this.tt.setCurP(p);
    // try to set curRun
    R r = TextTools.getParaLastRun(p);
    if (r != null) {
      this.tt.setCurR(r);
    }
    return 0;
  }
  
 public int getColumnCount(int tid, int row) {
   if (tbls == null) {
     return -St2Docx.ERR_GENERAL;
   }
   int errtbl = validTbl(tid);
   if (errtbl < 0) return errtbl;
   int res = tbls[tid].getColCount(row);
   return(res);
 }
 
public int getRowCount(int tid) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].getRowCount();
  return(res);
}

/**
 * Appends a paragraph holding one run with a page break and makes it current, so runs added next
 * land after the break.
 */
public int addPageBreak() {
  if (this.wdML == null) {
    return -St2Docx.ERR_GENERAL;
  }
  ObjectFactory factory = Context.getWmlObjectFactory();
  Br objBr = factory.createBr();
  objBr.setType(STBrType.PAGE);
  P p = factory.createP();
  if (p == null) return -St2Docx.ERR_GENERAL;
  R run = factory.createR();
  p.getContent().add(run);
  run.getContent().add(objBr);
  this.wdML.getMainDocumentPart().addObject(p);
  this.tt.setCurP(p);
  return 0; 
}

public int addLineBreak()
{
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.addLineBreak();
  return(i);
}

public int setParaShd(String fill, String color, String val) {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.setParaShd(fill, color, val);
  return(i);	
}

public int setParaPropToText() {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.setRPrFromPara();
  return(i);
}

public int addCr() {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.addCr();
  return(i);
}

public int addTextToRun(String s, boolean space) {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.addTextToRun(s,space);
  return(i);
}

public int addTabToRun() {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.addTabToRun();
  return(i);
}

public int setRunShd(String fill, String color, String val) {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.setRunShd(fill, color, val);
  return(i);
}

public int setRunHighlight(String colorname) {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.setRunHighlight(colorname);
  return(i);
}

/**
 * chara is read as hex; a negative result such as "-1A" is refused. Only the low 16 bits are kept
 * and written as four upper-case digits, so "F0E0" stays "F0E0" and "1F0E0" also becomes "F0E0"; a
 * value beyond int range fails to parse and returns ERR_GENERAL.
 */
public int addSymbol(String font, String chara) {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int h = -1;
  try {
    h = Integer.parseInt(chara, 16);
  } catch (NumberFormatException e) {
    return -St2Docx.ERR_GENERAL;
  }
  if (h < 0) return -St2Docx.ERR_GENERAL;
  String c = String.format("%04X",h & 0xFFFF); //preserve the last hex in case "chara" arg is longer
  int i = tt.addSymbol(font, c);
  return(i);
}
public int addUnicodeChar(String chara, boolean ishex) {
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int i = tt.addUnicodeChar(chara, ishex);
  return(i);
}

/**
 * Table-level settings from here on pass their arguments to TableTools unchanged and return its
 * result.
 */
public int setTblInd(int tid, String val, int s) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setInd(val, s);
  return res;
}

public int setTblCellMargin(int tid,String name, String type, int w) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setCellMargin(name, type, w);
  return res;
}

public int setCellSpacing(int tid, String type, int w) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setCellSpacing( type, w);
  return res;
}

public int setLayout(int tid, String type) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setLayout( type );
  return res;
}

public int setRowCantSplit(int tid, int row, boolean bSplit) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setRowCantSplit(row, bSplit );
  return res;
}

public int setRowHeader(int tid, int row, boolean bhead) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setRowHeader(row, bhead );
  return res;
}

public int setRowJc(int tid, int row, String type) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setRowJc(row, type);
  return res;
}

/**
 * Cell formatting calls from here on pass row and column unchanged and report 0 once the table id
 * is valid.
 */
public int setCellShd(int tid, int row, int col, String fill, String color, String val, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellShd(row, col, fill, color, val, wholecell);
  return 0;
}

public int setCellFont(int tid, int row, int col, String font, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellFont(row, col, font, wholecell);
  return 0;
}

public int setCellColor(int tid, int row, int col, String color, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellColor(row, col, color, wholecell);
  return 0;
}

public int setCellSize(int tid, int row, int col, int sz, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellSize(row, col, sz, wholecell);
  return 0;
}

public int setCellBold(int tid, int row, int col, boolean b, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellBold(row, col, b, wholecell);
  return 0;
}

public int setCellItalic(int tid, int row, int col, boolean i, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellItalic(row, col, i, wholecell);
  return 0;
}

public int setCellTextValign(int tid, int row, int col, String val, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellTextValign(row, col, val, wholecell);
  return 0;
}

public int setCellValign(int tid, int row, int col, String val) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellValign(row, col, val);
  return 0;
}

/**
 * Caches an image for the later addImage and addImageToCell calls that take no file name. Linked
 * images store only the URL; embedded ones also keep the URL for reading the image's size. Empty
 * files and files too large for one array are refused.
 */
public int readImageFile(String pwd, String filename, boolean link) {
  File file = newFile(pwd, filename);
  if (!file.exists()) return -St2Docx.ERR_FILE_CANNOTREAD;
  if (!file.isFile()) return -St2Docx.ERR_FILE_CANNOTREAD;
  if (!file.canRead()) return -St2Docx.ERR_FILE_CANNOTREAD;
  if (link) {
    try {
      this.imageurl = file.toURI().toURL();
    } catch (Exception e) {
      return -St2Docx.ERR_FILE_INVALID;
    }
	} else {
	  InputStream is;
	  try {
      is = new FileInputStream(file);
    } catch (Exception e) {
      return -St2Docx.ERR_FILE_CANNOTREAD;
    }
	  try {
        this.imageurl = file.toURI().toURL();
    } catch (Exception e) {
    }
	  long length = file.length();
	  if (length > Integer.MAX_VALUE || length <= 0) {
	    // File is too large or empty
	    try {
        is.close();
	    } catch (Exception e) {}
	    return -St2Docx.ERR_FILE_INVALID;
	  }
	  // Create the byte array to hold the data
	  this.imagebytes = new byte[(int)length];
	  // Read in the bytes
	  int offset = 0;
	  int numRead = 0;
	  try {
	    // Same fill-until-full loop as newImage: partial reads repeat and a stream that ends early
	    // is refused.
	    while (offset < this.imagebytes.length
	    && (numRead=is.read(this.imagebytes, offset, this.imagebytes.length-offset)) >= 0) {
	      offset += numRead;
	    }
	  } catch (IOException e) {
		try {
          is.close();
		} catch (Exception e1) {}
		return -St2Docx.ERR_FILE_INVALID;
	  }
	  // Ensure all the bytes have been read in
	  if (offset < this.imagebytes.length) {
		try {
          is.close();
		} catch (IOException e) {}
		return -St2Docx.ERR_FILE_INVALID;
	  }
	  try {
        is.close();
      } catch (IOException e) {
        return -St2Docx.ERR_FILE_INVALID;
      }
	}
  return 0;
}

/**
 * Builds an image paragraph from the cached URL or bytes, which readImageFile must have loaded for
 * the same link mode. The sizing rules match the file-based newImage, in twips clamped to the
 * writable width. Returns null on any failure.
 */
public P addImage(WordprocessingMLPackage wml, int iid, long cx, long cy, 
    boolean link)
{
  if (wml == null) {
    return null;
  }
  
  if (link) {
    if (this.imageurl == null) return null;
  } else {
    if (this.imagebytes == null) return null;
  }
  
  String filenameHint = null;
  String altText = null;
  int id1 = iid;
  int id2 = id1+1;
  
  long pw = 0;
	try {
    ObjectFactory factory = Context.getWmlObjectFactory();
    Body body = wml.getMainDocumentPart().getContents().getBody();

    if (body == null) return null;

    SectPr sectPr = body.getSectPr();
    if (sectPr == null) {
      sectPr = factory.createSectPr();
      body.setSectPr(sectPr);
    }
    // Writable width, page width minus both side margins, used to clamp the image.
    pw = sectPr.getPgSz().getW().longValue()
            - sectPr.getPgMar().getLeft().longValue()
            - sectPr.getPgMar().getRight().longValue();
    P p;
    if ((cx > 0) && (cy > 0)) {      
      if (cx > pw) {
        cy = Math.round((1.0*cy/cx)*pw);
        cx = pw;
      }
      
        p = newImage(wml, this.imagebytes, this.imageurl, filenameHint, altText, 
        id1, id2, cx, cy, link);
    } else if (cx > 0) {
      if (cx > pw) cx = pw;
        p = newImage(wml, this.imagebytes, this.imageurl, filenameHint, altText, 
            id1, id2, cx, link);
    } else if (cy > 0) {
      // derive the width from the image's aspect ratio
      cx = Math.round(1.0 * BinaryPartAbstractImage.getImageInfo(this.imageurl).getSize().getDimensionPt().getWidth() * cy / BinaryPartAbstractImage.getImageInfo(this.imageurl).getSize().getDimensionPt().getHeight());
      if (cx > pw) {
        cy = Math.round((1.0*cy/cx)*pw);
        cx = pw;
      }
      p = newImage(wml, this.imagebytes, this.imageurl, filenameHint, altText, 
          id1, id2, cx, link);
    } else {
      p = newImage(wml, this.imagebytes, this.imageurl, filenameHint, altText, 
          id1, id2, link);
    }
    return p;
  }
  catch (Exception e) {
  	return null;
  }

}

/**
 * Same placement rules as the file-based addImage: inline in the current paragraph unless newpara,
 * otherwise a new current paragraph.
 */
public int addImage(long cx, long cy, boolean link, boolean newpara) {
  if (this.wdML == null) {
    return -St2Docx.ERR_GENERAL;
  }
  P p = addImage(this.wdML, this.imageID, cx, cy, link);
  if (p == null) return -St2Docx.ERR_GENERAL;
  this.imageID += 2;
  P cp = tt.getCurP();
  if (!newpara && cp != null) {
    cp.getContent().add(p.getContent().get(0));
  } else  {
    this.wdML.getMainDocumentPart().addObject(p);
    this.tt.setCurP(p);
  }
  return 0;
}

/**
 * Places the cached image in a cell. A non-positive cx sizes the image to the cell width with cy
 * -1, keeping the ratio. With add and an existing last paragraph, the image run joins it and the
 * flag is cleared so the paragraph is not added twice.
 */
public int addImageToCell(int tid, int row, int col, boolean add, boolean link, long cx, long cy, boolean bnewp) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  
  long tcx = cx;
  long tcy = cy;
  if (cx <= 0) {
    tcx = tbls[tid].getCellWidth(row, col);
    tcy = -1; // to keep aspect ratio
  }
  
  P p = null;
  if (bnewp) {
    //allocate a new paragraph -- dont add content
    p = addImage(this.wdML, this.imageID, tcx, tcy, link);
  } else {
    P ip = addImage(this.wdML, this.imageID, tcx, tcy, link);
    if (ip == null) return -St2Docx.ERR_GENERAL;
    if (add) {
      p = TableTools.getLastInCell(tbls[tid].getTbl(), row, col);
      if (p == null) {
        p = addImage(this.wdML, this.imageID, tcx, tcy, link);
      } else {
        p.getContent().add(ip.getContent().get(0));
        add = false;
      }
    } else {
      p = ip;
    }
  }
  if (p == null) return -St2Docx.ERR_GENERAL;
  this.imageID += 2;
  return tbls[tid].modCell(row, col, this.wdML, p, add);
}

/**
 * File-based cell image: when neither size is positive the cell width is used, when only cy is
 * positive the height drives the size. The placement rules match the cached-image version.
 */
public int addImageToCell(int tid, int row, int col, boolean add, boolean link, String pwd, String filename, long cx, long cy, boolean bnewp) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  File file = newFile(pwd, filename);
  if (!file.exists()) return -St2Docx.ERR_FILE_CANNOTREAD;
  if (!file.isFile()) return -St2Docx.ERR_FILE_CANNOTREAD;
  if (!file.canRead()) return -St2Docx.ERR_FILE_CANNOTREAD;
  
  P p = null;
  if (bnewp) {
    //allocate a new paragraph -- dont add content
    if (cx <= 0) {
      if (cy <= 0) {
        int cwid = tbls[tid].getCellWidth(row, col);
        p = newImage(this.wdML, this.imageID, pwd, filename, cwid, -1, link);
      } else {
        p = newImage(this.wdML, this.imageID, pwd, filename, cx, cy, link);  
      }
      
    } else {
      p = newImage(this.wdML, this.imageID, pwd, filename, cx, cy, link);
    }
    
  } else {
    P ip;
    if (cx <= 0) {
      if (cy <= 0) {
        int cwid = tbls[tid].getCellWidth(row, col);
        ip = newImage(this.wdML, this.imageID, pwd, filename, cwid, -1, link);
      } else {
        ip = newImage(this.wdML, this.imageID, pwd, filename, cx, cy, link);
      }
    } else {
      ip = newImage(this.wdML, this.imageID, pwd, filename, cx, cy, link);
    }
    if (ip == null) return -St2Docx.ERR_GENERAL;
    if (add) {
      p = TableTools.getLastInCell(tbls[tid].getTbl(), row, col);
      if (p == null) {
        if (cx <= 0) {
          if (cy <= 0) {
            int cwid = tbls[tid].getCellWidth(row, col);
            p = newImage(this.wdML, this.imageID, pwd, filename, cwid, -1, link);
          } else {
            p = newImage(this.wdML, this.imageID, pwd, filename, cx, cy, link);
          }
        }  else {
          p = newImage(this.wdML, this.imageID, pwd, filename, cx, cy, link);
        }
      } else {
        p.getContent().add(ip.getContent().get(0));
        add = false;
      }
    } else {
      p = ip;
    }
  }
  if (p == null) return -St2Docx.ERR_GENERAL;
  this.imageID += 2;
  return tbls[tid].modCell(row, col, this.wdML, p, add);
}



/**
 * Always embeds the file; replace 0 means append and anything else replaces, and the TableTools
 * result is not passed on.
 */
public int addImageToCell(int tid, int row, int col, String pwd, String filename, long cx, long cy, int replace) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  File file = newFile(pwd, filename);
  if (!file.exists()) return -St2Docx.ERR_FILE_CANNOTREAD;
  if (!file.isFile()) return -St2Docx.ERR_FILE_CANNOTREAD;
  if (!file.canRead()) return -St2Docx.ERR_FILE_CANNOTREAD;
  
	P p = Document.newImage(this.wdML, this.imageID, pwd, filename, cx, cy, false);
	if (p == null) return -St2Docx.ERR_GENERAL;
	this.imageID += 2;
	
	if (replace == 0) {
	  tbls[tid].modCell(row, col, this.wdML, p, true);
	} else {
	  tbls[tid].modCell(row, col, this.wdML, p, false);
	}
	return 0;
}

/**
 * Row and column are 1-based here, unlike the other cell formatting calls.
 */
public int setCellBorder(int tid, int row, int col, String type, String val,  String color, int sz) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellBorder(row-1, col-1, type, val, color, sz);
  return 0;
 
}

/**
 * Spacing value and amount go to the cursor's current paragraph.
 */
public int setPSpacing(String val, int space) {
  int res;
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  res = tt.setPSpacing(val, space);
  return res;
}

public int setRUnderline(String pattern) {
  int res;
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  res = tt.setRUnderline(pattern);
  return res;
}

public int setRStrikeout(boolean strikeout) {
  int res;
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  res = tt.setRStrikeout(strikeout);
  return res;
}

public int setCellUnderline(int tid, int row, int col, String pattern, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellUnderline(row, col, pattern, wholecell);
  return 0;
}

public int setCellStrikeout(int tid, int row, int col, boolean strikeout, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellStrikeout(row, col, strikeout, wholecell);
  return 0;
}

/**
 * Row and column are 1-based; both spans are set in one TableTools call.
 */
public int setCellSpan(int tid, int row, int col, int rowSpan, int colSpan) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  int res = tbls[tid].setCellSpan(row-1, col-1, rowSpan, colSpan);
  return res;
}

/**
 * Empty names are refused so getTableInfo lookups stay meaningful.
 */
public int setTableName(int tid, String name) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  if (name.equals("")) return -St2Docx.ERR_GENERAL;
  tbls[tid].setName(name);
  return 0;
}

/**
 * Scans from the highest slot down, so when several tables share a name the highest id wins. The
 * answer is "id|rows|cols", for example "3|5|4", or an empty string when nothing matches.
 */
public String getTableInfo(String name) {
  if (tbls == null) return "";
  for (int i=MAX_TABLES-1; i >= 0; i--) {
    if (tbls[i] != null) {
      if (tbls[i].getName().equals(name)) {
        String s = "";
        s += String.valueOf(i) + "|";
        s += String.valueOf(tbls[i].getRowCount()) + "|";
        s += String.valueOf(tbls[i].getTableCols());
        return s;
      }
    }
  }
  return "";
}

/**
 * Merges a comma-separated list of at least two .docx files, in list order, into one output file.
 * Each file is checked and fully loaded before any output path is deleted, so a missing file or
 * wrong extension changes nothing on disk.
 */
public static int mergeDoc(String filename, String dest, boolean overwrite) {
  WordprocessingMLPackage wdML = null;
  BlockRange block = null;
  File f1 = null;
  File f2 = null;
  String[] flist = null;
  int i = 0;
  int nf = 0;
  
  flist = filename.split(",");
  nf = flist.length;
  if (nf < 2) return -St2Docx.ERR_GENERAL;
  
  List<BlockRange> blockRanges = new ArrayList<BlockRange>();
  
  try {
    for (i=0; i < nf; i++) {
      f1 = new File(flist[i]);
      if (!f1.exists()) return -St2Docx.ERR_FILE_CANNOTREAD;
      if (FilenameUtils.getExtension(flist[i]).compareToIgnoreCase("docx") != 0) return -St2Docx.ERR_FILE_INVALID;
      wdML = WordprocessingMLPackage.load(f1);
      block = new BlockRange(wdML);
      blockRanges.add(block);
      // Every block renames clashing styles, starts new numbering lists, keeps page numbering
      // running, uses default header and footer handling and adds no section break before itself.
      block.setStyleHandler(BlockRange.StyleHandler.RENAME_RETAIN);
      block.setNumberingHandler(BlockRange.NumberingHandler.ADD_NEW_LIST);
      block.setRestartPageNumbering(false);
      block.setHeaderBehaviour(BlockRange.HfBehaviour.DEFAULT);
      block.setFooterBehaviour(BlockRange.HfBehaviour.DEFAULT);
      block.setSectionBreakBefore(BlockRange.SectionBreakBefore.NONE);
    } 
  } catch (Exception e) {
    return -St2Docx.ERR_GENERAL;
  } 
  
  // An empty dest writes the result over the first input file, which is deleted whatever overwrite
  // says; a named dest obeys overwrite.
  if (dest.length() == 0){
    f2 = new File(flist[0]);
    if (f2.exists()) {
      if (!f2.isFile()) return -St2Docx.ERR_FILE_INVALID;
      try {
        if (!f2.delete()) return -St2Docx.ERR_FILE_CANOT_DEL;
      } catch (SecurityException e) {
        return -St2Docx.ERR_FILE_CANOT_DEL;
      }
    }
   } else {
     f2 = new File(dest);
      if (f2.exists()) {
        if (!f2.isFile()) return -St2Docx.ERR_FILE_INVALID;
        if (!overwrite) return -St2Docx.ERR_FILE_EXISTS;
        try {
          if (!f2.delete()) return -St2Docx.ERR_FILE_CANOT_DEL;
        } catch (SecurityException e) {
          return -St2Docx.ERR_FILE_CANOT_DEL;
        }
      }
    }
  
  
  // The merged package is built from all blocks and saved to the chosen path.
  DocumentBuilder docBuilder = new DocumentBuilder();
  WordprocessingMLPackage output;
  try {
    output = docBuilder.buildOpenDocument(blockRanges);
    output.save(f2);
  } catch (Exception e) {
    return -St2Docx.ERR_GENERAL;
  }
  return 0;
}

/**
 * Merges the file's content first and the in-memory document after it, then writes the result back
 * over that file; the in-memory package itself is not changed.
 */
public int appendDoc(String filename){
  WordprocessingMLPackage fwdML = null;
  BlockRange block = null;
  File f1 = null;
  File f2 = null;
  
  List<BlockRange> blockRanges = new ArrayList<BlockRange>();
  
  try {
    f1 = new File(filename);
    if (!f1.exists()) return -St2Docx.ERR_FILE_CANNOTREAD;
    if (FilenameUtils.getExtension(filename).compareToIgnoreCase("docx") != 0) return -St2Docx.ERR_FILE_INVALID;
    fwdML = WordprocessingMLPackage.load(f1);
    block = new BlockRange(fwdML);
    blockRanges.add(block);
    block.setStyleHandler(BlockRange.StyleHandler.RENAME_RETAIN);
    block.setNumberingHandler(BlockRange.NumberingHandler.ADD_NEW_LIST);
    block.setRestartPageNumbering(false);
    block.setHeaderBehaviour(BlockRange.HfBehaviour.DEFAULT);
    block.setFooterBehaviour(BlockRange.HfBehaviour.DEFAULT);
    block.setSectionBreakBefore(BlockRange.SectionBreakBefore.NONE);
  
    // The current document gets the same block settings as the file, so styles and lists are
    // handled alike on both sides.
    block = new BlockRange(this.wdML);
    blockRanges.add(block);
    block.setStyleHandler(BlockRange.StyleHandler.RENAME_RETAIN);
    block.setNumberingHandler(BlockRange.NumberingHandler.ADD_NEW_LIST);
    block.setRestartPageNumbering(false);
    block.setHeaderBehaviour(BlockRange.HfBehaviour.DEFAULT);
    block.setFooterBehaviour(BlockRange.HfBehaviour.DEFAULT);
    block.setSectionBreakBefore(BlockRange.SectionBreakBefore.NONE);
    
  } catch (Exception e) {
    return -St2Docx.ERR_GENERAL;
  } 

    f2 = new File(filename);
      if (f2.exists()) {
        if (!f2.isFile()) return -St2Docx.ERR_FILE_INVALID;
        try {
          if (!f2.delete()) return -St2Docx.ERR_FILE_CANOT_DEL;
        } catch (SecurityException e) {
          return -St2Docx.ERR_FILE_CANOT_DEL;
        }
      }
  
  DocumentBuilder docBuilder = new DocumentBuilder();
  WordprocessingMLPackage output;
  try {
    output = docBuilder.buildOpenDocument(blockRanges);
    output.save(f2);
  } catch (Exception e) {
    return -St2Docx.ERR_GENERAL;
  }
  return 0;
}

/**
 * Justification goes to the cell through TableTools and the result is not passed on.
 */
public int modCellJc(int tid, int row, int col, String val) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].modCellJc(row, col, val); //res not used
  return 0;
}

public int setCellNFormat(int tid, int row, int col, String fmt) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellNFormat(row, col, fmt); //res not used
  return 0; 
}

public int addLinebreakToCell(int tid, int row, int col) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].addLinebreakToCell(row, col); //res not used
  return 0; 
}

public int setRCaps(String caps) {
  int res;
  if (tt == null) {
    return -St2Docx.ERR_GENERAL;
  }
  res = tt.setRCaps(caps);
  return res;
}

public int setCellCaps(int tid, int row, int col, String caps, boolean wholecell) {
  if (tbls == null) {
    return -St2Docx.ERR_GENERAL;
  }
  int errtbl = validTbl(tid);
  if (errtbl < 0) return errtbl;
  tbls[tid].setCellCaps(row, col, caps, wholecell); 
  return 0; 
}

/**
 * Gives a new section element the header and footer references and page layout of the last
 * section. The same objects are attached rather than copies, so later edits to one show in both.
 */
private void copySectPr(SectPr sectPr) {
  List<SectionWrapper> sections = wdML.getDocumentModel().getSections();
  SectionWrapper sw = sections.get(sections.size()-1);
  SectPr lastSectPr = sw.getSectPr();
  
  
  for (int i = 0; i < sw.getSectPr().getEGHdrFtrReferences().size(); i++) {
    sectPr.getEGHdrFtrReferences().add(lastSectPr.getEGHdrFtrReferences().get(i));
  }
  if (lastSectPr.getPgSz() != null) sectPr.setPgSz(lastSectPr.getPgSz());
  if (lastSectPr.getPgMar() != null) sectPr.setPgMar(lastSectPr.getPgMar());
  if (lastSectPr.getBidi() != null) sectPr.setBidi(lastSectPr.getBidi());
  if (lastSectPr.getCols() != null) sectPr.setCols(lastSectPr.getCols());
  if (lastSectPr.getDocGrid() != null) sectPr.setDocGrid(lastSectPr.getDocGrid());
  if (lastSectPr.getPgBorders() != null) sectPr.setPgBorders(lastSectPr.getPgBorders());
  if (lastSectPr.getPgNumType() != null) sectPr.setPgNumType(lastSectPr.getPgNumType());
  if (lastSectPr.getTitlePg() != null) sectPr.setTitlePg(lastSectPr.getTitlePg());
}

/**
 * In WordprocessingML, section properties inside a paragraph's properties end a section there. The
 * new paragraph carries a copy of the last section's layout, so the section it closes keeps the
 * same page setup and headers.
 */
public int addSectionBreak() {
  if (wdML == null) {
    return -St2Docx.ERR_GENERAL;
  }
  

  ObjectFactory factory = Context.getWmlObjectFactory();
  List<SectionWrapper> sections = wdML.getDocumentModel().getSections();
  SectionWrapper sw = sections.get(sections.size()-1);
  if (sw != null) {
    P p = factory.createP();
    PPr ppr = factory.createPPr();
    SectPr sectPr = factory.createSectPr();
    copySectPr(sectPr);
    ppr.setSectPr(sectPr);
    p.setPPr(ppr);
    wdML.getMainDocumentPart().addObject(p);
    
    
    // The last listed section's page-number settings are replaced by a new element holding only
    // the number format, so attributes such as a start number are dropped.
    SectPr sectPrN = sections.get(sections.size()-1).getSectPr();
    
    if (sectPrN.getPgNumType() != null) {
      NumberFormat nf = sectPrN.getPgNumType().getFmt();
      CTPageNumber pgNumType = factory.createCTPageNumber();
      pgNumType.setFmt(nf);
      sectPrN.setPgNumType(pgNumType);
    }
    
    // Counting sections makes newTable switch to reading the first section's page size and margins
    // directly.
    nSect++;
    return 0;
  }
  return -St2Docx.ERR_GENERAL;
}

}
