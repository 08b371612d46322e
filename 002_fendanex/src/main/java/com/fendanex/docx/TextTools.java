/*
 * Creates and edits docx4j WordprocessingML paragraphs (P) and runs (R): text, breaks, fields,
 * bookmarks, fonts, sizes, colours, shading, alignment, indentation and spacing. Each static
 * helper works on a P, R or property object passed in. Each instance method of the same name
 * forwards to the cursor held in curP or curR. Missing PPr, RPr or paragraph-mark ParaRPr
 * containers are created on demand. Most int-returning helpers return 0 on success or a negated
 * St2Docx error constant. A caller sets the cursor with setCurP and setCurR first; text-adding
 * instance calls then go through ensureEditableR, which appends a fresh run when the paragraph
 * does not end with one.
 */
package com.fendanex.docx;

import com.fendanex.sfi.SFIToolkit;

import jakarta.xml.bind.JAXBElement;

import java.math.BigInteger;
import java.util.List;
import java.util.function.Function;

import org.docx4j.jaxb.Context;
import org.docx4j.model.styles.StyleUtil;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.Br;
import org.docx4j.wml.CTBookmark;
import org.docx4j.wml.CTMarkupRange;
import org.docx4j.wml.CTShd;
import org.docx4j.wml.CTSimpleField;
import org.docx4j.wml.CTVerticalAlignRun;
import org.docx4j.wml.Color;
import org.docx4j.wml.FldChar;
import org.docx4j.wml.Highlight;
import org.docx4j.wml.HpsMeasure;
import org.docx4j.wml.Jc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.ParaRPr;
import org.docx4j.wml.R;
import org.docx4j.wml.RFonts;
import org.docx4j.wml.RPr;
import org.docx4j.wml.STBrType;
import org.docx4j.wml.STFldCharType;
import org.docx4j.wml.STLineSpacingRule;
import org.docx4j.wml.STShd;
import org.docx4j.wml.STVerticalAlignRun;
import org.docx4j.wml.Text;
import org.docx4j.wml.U;
import org.docx4j.wml.UnderlineEnumeration;

/**
 * Holds a paragraph/run cursor for the instance methods; the static members keep no state and can
 * be used on any paragraph or run without an instance.
 */
public class TextTools {
    /**
     * Default run properties; in this class they are only stored by setdftRPr and returned by
     * getdftRPr, and no formatting method here reads them.
     */
    private RPr dftRPr = null;

    /**
     * Target of every instance paragraph operation; null until setCurP is called, in which case
     * most instance paragraph methods return -St2Docx.ERR_NO_CUR_PARA.
     */
    private P curP = null;
    /**
     * Target of instance run operations; ensureEditableR may replace it with a new run appended to
     * curP, so callers should re-read it after text-adding calls.
     */
    private R curR = null;

    public P getCurP() {
        return curP;
    }

    public void setdftRPr(RPr r) {
        dftRPr = r;
    }
    
    public RPr getdftRPr() {
        return dftRPr;
    }

    /**
     * Returns an RFonts with no script slot filled, so every script keeps whatever font it
     * inherits.
     */
    public static RFonts getRFonts() {
        ObjectFactory factory = Context.getWmlObjectFactory();
        RFonts rf = factory.createRFonts();
        return rf;
    }

    /**
     * The overloads build on each other, each adding one slot. An empty string leaves that slot
     * unset, and a null argument throws NullPointerException from isEmpty. Example:
     * getRFonts("Arial", "", "", "") sets only the ascii slot.
     */
    public static RFonts getRFonts(String asc) {
        RFonts rf = getRFonts();
        if( !asc.isEmpty() ) {
            rf.setAscii(asc);
        }

        return rf;
    }

    public static RFonts getRFonts(String asc, String cs) {
        RFonts rf = getRFonts(asc);
        if( !cs.isEmpty() ) {
            rf.setCs(cs);
        }

        return rf;
    }

    public static RFonts getRFonts(String asc, String cs, String ea) {
        RFonts rf = getRFonts(asc, cs);
        if( !ea.isEmpty() ) {
            rf.setEastAsia(ea);
        }

        return rf;
    }

    public static RFonts getRFonts(String asc, String cs, String ea, String hansi) {
        RFonts rf = getRFonts(asc, cs, ea);
        if( !hansi.isEmpty() ) {
            rf.setHAnsi(hansi);
        }

        return rf;
    }

    /**
     * Never writes an explicit false where no b element exists, and leaves an existing element
     * alone when its value already matches. Example: no b with b=false changes nothing; an
     * existing true with b=true is kept; an existing true with b=false is replaced by a new false
     * element.
     */
    public static void setBold(RPr r, boolean b) {
        BooleanDefaultTrue bdt = Context.getWmlObjectFactory().createBooleanDefaultTrue();
        bdt.setVal(b);
        if (r.getB() == null) {
            if (!b) {
                return;
            }
            r.setB(bdt);
            return;
        }
        if (r.getB().isVal() == b) {
            return;
        }
        r.setB(bdt);
    }

    /**
     * Same rule as setBold, applied to the italic element: no explicit false is added where none
     * exists, and a matching value is left in place.
     */
    public static void setIt(RPr r, boolean i) {
        BooleanDefaultTrue bdt = Context.getWmlObjectFactory().createBooleanDefaultTrue();
        bdt.setVal(i);
        if (r.getI() == null) {
            if (!i) {
                return;
            }
            r.setI(bdt);
            return;
        }
        if (r.getI().isVal() == i) {
            return;
        }
        r.setI(bdt);
    }

    /**
     * The colour string is stored without validation and replaces any colour already on r.
     */
    public static void setColor(RPr r, String cval) {
        ObjectFactory factory = Context.getWmlObjectFactory();
        Color c = factory.createColor();
        c.setVal(cval);
        r.setColor(c);
    }

    /**
     * w:sz is measured in half-points, so s=24 gives 12-point text; any previous size is replaced.
     */
    public static void setSz(RPr r, int s) {
        ObjectFactory factory = Context.getWmlObjectFactory();
        HpsMeasure sz = factory.createHpsMeasure();
        sz.setVal(BigInteger.valueOf(s));
        r.setSz(sz);
    }

    /**
     * Returns null when val is not a recognised STShd pattern name, because STShd.fromValue throws
     * IllegalArgumentException for unknown names. Fill and colour are stored as given, without
     * checks.
     */
    public static CTShd getShd(String fill, String color, String val) {
        ObjectFactory factory = Context.getWmlObjectFactory();
        CTShd shd = factory.createCTShd();
        STShd sh = null;
        try {
            sh = STShd.fromValue(val);
        } catch (IllegalArgumentException e) {
            sh = null;
        }
        if (sh == null) {
            return null;
        }
        shd.setFill(fill);
        shd.setColor(color);
        if (sh != null) {
            shd.setVal(sh);
        }
        return shd;
    }

    /**
     * Returns 0 on success, -ERR_GENERAL for a null r and -ERR_INVALID_PROP for an unknown
     * pattern; on success any shading already on r is replaced.
     */
    public static int setShd(RPr r, String fill, String color, String val) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }

        CTShd shd = getShd(fill, color, val);
        if (shd == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }

        r.setShd(shd);
        return 0;
    }

    /**
     * Paragraph-level twin of the RPr overload, with the same return codes.
     */
    public static int setShd(PPr pr, String fill, String color, String val) {
        if (pr == null) {
            return -St2Docx.ERR_GENERAL;
        }

        CTShd shd = getShd(fill, color, val);
        if (shd == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }

        pr.setShd(shd);
        return 0;
    }

    /**
     * The PPr is created and attached before the pattern is checked, so p keeps a new, empty PPr
     * even when val is rejected.
     */
    public static int setParaShd(P p, String fill, String color, String val) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        PPr ppr = p.getPPr();
        if (ppr == null) {
            ppr = Context.getWmlObjectFactory().createPPr();
            p.setPPr(ppr);
        }
        int res = setShd(ppr, fill, color, val);
        return res;
    }

    /**
     * With no current paragraph, the static call returns -ERR_GENERAL rather than
     * -ERR_NO_CUR_PARA.
     */
    public int setParaShd(String fill, String color, String val) {
        int i = setParaShd(this.curP, fill, color, val);
        return i;
    }

    public static RPr getRPr() {
        ObjectFactory factory = Context.getWmlObjectFactory();
        RPr rPr = factory.createRPr();
        return rPr;
    }

    /**
     * Because setBold skips false on a fresh RPr, getRPr(false) returns properties with no b
     * element at all.
     */
    public static RPr getRPr(boolean bold) {
        RPr r = getRPr();
        setBold(r, bold);
        return r;
    }

    public static RPr getRPr(boolean bold, boolean it) {
        RPr r = getRPr(bold);
        setIt(r, it);
        return r;
    }

    /**
     * With create false this is a plain lookup that may return null; with create true a missing
     * RPr is created and attached to r, so the result is non-null whenever r is.
     */
    public static RPr getRPr(R r, boolean create) {
        if (r == null) {
            return null;
        }
        RPr rpr = r.getRPr();
        if (!create) {
            return rpr;
        }
        if (rpr == null) {
            rpr = getRPr();
            r.setRPr(rpr);
        }
        return rpr;
    }

    /**
     * Precondition: the field's content list must start with an R; otherwise get(0) throws
     * IndexOutOfBoundsException, or the cast throws ClassCastException.
     */
    public static R getSimpleFieldR(JAXBElement<CTSimpleField> field) {
        return (R)(field.getValue()).getContent().get(0);
    }

    public static R newPageNumber( RPr runProperties )  {
        ObjectFactory factory = Context.getWmlObjectFactory();
        // MERGEFORMAT tells a field update to keep the formatting applied to the previous result.
        String instr = " PAGE \\* MERGEFORMAT ";
        return makeSimpleField(instr, runProperties, factory);
    }

    public static R newTotalPages(RPr runProperties) {
        ObjectFactory factory = Context.getWmlObjectFactory();
        String instr = " NUMPAGES \\* MERGEFORMAT ";
        return makeSimpleField(instr, runProperties, factory);
    }

    /**
     * Places begin, instruction and end in one run. There is no separate marker and no cached
     * result text, so the number only appears once the consuming application updates fields. The
     * preserve flag keeps the spaces around the instruction.
     */
    private static R makeSimpleField(String instr, RPr runProperties, ObjectFactory factory) {
        FldChar fcBegin = new FldChar();
        fcBegin.setFldCharType(STFldCharType.BEGIN);

        FldChar fcEnd = new FldChar();
        fcEnd.setFldCharType(STFldCharType.END);

        Text ctPage = new Text();
        ctPage.setValue(instr);
        ctPage.setSpace("preserve");

        R run = factory.createR();
        if (runProperties != null) {
            run.setRPr(runProperties);
        }
        run.getContent().add(factory.createRFldChar(fcBegin));
        run.getContent().add(factory.createRInstrText(ctPage));
        run.getContent().add(factory.createRFldChar(fcEnd));
        return run;
    }

    /**
     * The value passes through St2Docx.removeInvalidXMLCharacters before it is stored, and space
     * is left unset.
     */
    public static Text getText(String val) {
        ObjectFactory factory = Context.getWmlObjectFactory();
        Text t = factory.createText();
        String s1 = St2Docx.removeInvalidXMLCharacters(val);
        t.setValue(s1);
        return t;
    }

    /**
     * space is written to xml:space; "preserve" keeps leading and trailing whitespace when the
     * document is read back.
     */
    public static Text getText(String val, String space) {
        Text t = getText(val);
        t.setSpace(space);
        return t;
    }

    /**
     * Builds a run holding a single text element, with no run properties.
     */
    public static R getRun(String s) {
        Text t = TextTools.getText(s);
        ObjectFactory factory = Context.getWmlObjectFactory();
        R run = factory.createR();
        run.getContent().add(t);
        return run;
    }

    public static R getRun(String s, String space) {
        Text t = TextTools.getText(s, space);
        ObjectFactory factory = Context.getWmlObjectFactory();
        R run = factory.createR();
        run.getContent().add(t);
        return run;
    }

    /**
     * Attaches r as the run's properties after building the plain text run.
     */
    public static R getRun(String s, RPr r) {
        R run = getRun(s);
        run.setRPr(r);
        return run;
    }

    /**
     * Wraps the hyperlink inside a run's content. addHyperlinkRun instead puts the hyperlink
     * straight into the paragraph content.
     */
    public static R getHyperlinkRun(P.Hyperlink link) {
        ObjectFactory factory = Context.getWmlObjectFactory();
        R run = factory.createR();
        run.getContent().add(link);
        return run;
    }

    public static P getP() {
        ObjectFactory factory = Context.getWmlObjectFactory();
        P p = factory.createP();
        return p;
    }

    /**
     * The new paragraph is empty, so modP leaves it with exactly one unformatted run holding val.
     */
    public static P getP(String val) {
        P p = getP();
        TextTools.modP(p, val);
        return p;
    }

    public static PPr getPPr() {
        PPr pr = Context.getWmlObjectFactory().createPPr();
        return pr;
    }

    /**
     * Returns the existing PPr, or creates and attaches one; null comes back only for a null p.
     */
    public static PPr getPPr(P p) {
        if (p == null) {
            return null;
        }
        PPr pr = p.getPPr();
        if (pr == null) {
            pr = TextTools.getPPr();
            p.setPPr(pr);
        }
        return pr;
    }

    /**
     * jc is stored as given, and a null jc removes the paragraph's alignment element.
     */
    public static void setPPr_Jc(P p, Jc jc) {
        PPr pr = TextTools.getPPr(p);
        if (pr == null) {
            return;
        }
        pr.setJc(jc);
    }

    /**
     * val is converted by getJc, which returns null for a null or unknown value, and that result
     * is stored as is.
     */
    public static void setPPr_Jc(P p, String val) {
        PPr pr = TextTools.getPPr(p);
        if (pr == null) {
            return;
        }
        Jc jc = TextTools.getJc(val);
        pr.setJc(jc);
    }

    /**
     * Removes every existing child of p (runs, hyperlinks, bookmarks) and adds one unformatted
     * run. A null p or val returns null and leaves the paragraph untouched.
     */
    public static R modP(P p, String val) {
        if (p == null || val == null ){
            return null;
        }
        R r = TextTools.getRun(val);

        p.getContent().clear();
        R run = addRun(p, r);

        return run;
    }

    public void setCurP(P p) {
        curP = p;
    }

    public void setCurR(R r) {
        curR = r;
    }

    /**
     * Returns null for a null value or one that is not a JcEnumeration value such as "center",
     * "left" or "both".
     */
    public static Jc getJc(String val) {
        if (val == null) {
            return null;
        }
        Jc jc = Context.getWmlObjectFactory().createJc();
        int res = TextTools.setJc(jc, val);
        if (res == 0) {
            return jc;
        }

        return null;
    }

    /**
     * On failure jc is left unchanged and -ERR_INVALID_PROP is returned.
     */
    public static int setJc(Jc jc, String val) {
        if (val == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        JcEnumeration jce;
        try {
            jce = JcEnumeration.fromValue(val);
        } catch (IllegalArgumentException e) {
            return -St2Docx.ERR_INVALID_PROP;
        }

        jc.setVal(jce);
        return 0;
    }

    /**
     * val is validated through getJc before p is touched. An existing Jc is changed in place, and
     * that second setJc cannot fail because the value already parsed. With create false and no
     * PPr, it returns -ERR_GENERAL and changes nothing.
     */
    public static int setPJc(P p, String val, boolean create) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        Jc jc = TextTools.getJc(val);
        if (jc == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        PPr ppr = p.getPPr();
        if (ppr == null) {
            if (!create) {
                return -St2Docx.ERR_GENERAL;
            }
            ppr = Context.getWmlObjectFactory().createPPr();
            p.setPPr(ppr);
        }
        Jc cjc = ppr.getJc();
        if (cjc == null) {
            ppr.setJc(jc);
        } else {
            TextTools.setJc(cjc, val);
        }

        return 0;
    }

    public static int setPJc(P p, String val) {
        int res = setPJc( p, val, true );
        return res;
    }

    /**
     * Uses curP without a null check, so a missing current paragraph comes back as -ERR_GENERAL.
     */
    public int setPJc(String val) {
        int res = setPJc(curP, val, true);
        return res;
    }

    /**
     * Names are matched case-insensitively, and only the named attribute is written. Plain
     * attributes are in twentieths of a point and the *Chars attributes in hundredths of a
     * character, so left with s=720 gives a half-inch indent.
     */
    public static int setInd(PPrBase.Ind ind, String val, int s) {
        if (val == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }

        BigInteger bs = BigInteger.valueOf(s);
        if (val.compareToIgnoreCase("left") == 0) {
            ind.setLeft(bs);
        } else if (val.compareToIgnoreCase("leftChars") == 0) {
            ind.setLeftChars(bs);
        } else if (val.compareToIgnoreCase("right") == 0) {
            ind.setRight(bs);
        } else if (val.compareToIgnoreCase("rightChars") == 0) {
            ind.setRightChars(bs);
        } else if (val.compareToIgnoreCase("hanging") == 0) {
            ind.setHanging(bs);
        } else if (val.compareToIgnoreCase("hangingChars") == 0) {
            ind.setHangingChars(bs);
        } else if (val.compareToIgnoreCase("firstLine") == 0) {
            ind.setFirstLine(bs);
        } else if (val.compareToIgnoreCase("firstLineChars") == 0) {
            ind.setFirstLineChars(bs);
        } else {
            return -St2Docx.ERR_INVALID_PROP;
        }

        return 0;
    }

    /**
     * Returns an Ind holding just the named attribute, or null for a null or unknown name.
     */
    public static PPrBase.Ind getInd(String val, int s) {
        if (val == null) {
            return null;
        }
        PPrBase.Ind ind = Context.getWmlObjectFactory().createPPrBaseInd();
        int res = TextTools.setInd(ind, val, s);
        if (res == 0) {
            return ind;
        }

        return null;
    }

    /**
     * "left" and "hanging" are handled so that an existing hanging indent keeps the first line
     * where the caller expects. Every other attribute is merged into the existing Ind, or set as a
     * new one. An unknown name returns -ERR_INVALID_PROP before any PPr is created.
     */
    public static int setPInd(P p, String val, int s, boolean create) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        PPrBase.Ind ind = TextTools.getInd(val, s);
        if (ind == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        PPr ppr = p.getPPr();
        if (ppr == null) {
            if (!create) {
                return -St2Docx.ERR_GENERAL;
            }
            ppr = Context.getWmlObjectFactory().createPPr();
            p.setPPr(ppr);
        }
        // For "left" with both left and hanging already present, s is where the first line should
        // start, so left becomes hanging + s. If either one is missing, only the left value is
        // merged into the existing Ind.
        if (val.equalsIgnoreCase("left")) {
            PPrBase.Ind cind = ppr.getInd();
            if (cind == null) {
                ppr.setInd(ind);
            } else {
                BigInteger lft = ppr.getInd().getLeft();
                BigInteger hanging = ppr.getInd().getHanging();
                if (lft == null || hanging == null) {
                    ind = TextTools.getInd("left", s);
                    if (ind == null) {
                        return 0;
                    }
                    StyleUtil.apply(ind, cind);
                } else {
                    // Example: hanging 360, s 720 gives left 1080, so the first line starts at
                    // 1080 - 360 = 720.
                    ppr.getInd().setLeft(hanging.add(BigInteger.valueOf(s)));
                }
            }
        } else if (val.equalsIgnoreCase("hanging")) {
            // For "hanging" the first-line position is kept: left moves by the change in hanging.
            // With no Ind yet, both hanging and left become s, so the first line starts at 0.
            PPrBase.Ind cind = ppr.getInd();
            if (cind == null) {
                ppr.setInd(ind);
                ppr.getInd().setLeft(BigInteger.valueOf(s));
            } else {
                BigInteger lft = ppr.getInd().getLeft();
                BigInteger hanging = ppr.getInd().getHanging();
                if (hanging != null) {
                    ppr.getInd().setHanging(BigInteger.valueOf(s));
                    // Example: left 1080, hanging 360, s 240 gives left 1080 - 360 + 240 = 960, so
                    // the first line stays at 960 - 240 = 720.
                    ppr.getInd().setLeft(lft.subtract(hanging).add(BigInteger.valueOf(s)));
                } else if (lft != null) {
                    ppr.getInd().setHanging(BigInteger.valueOf(s));
                    // Example: left 720 with no hanging and s 240 gives left 960 and hanging 240,
                    // so the first line stays at 720.
                    ppr.getInd().setLeft(lft.add(BigInteger.valueOf(s)));
                } else {
                    ppr.getInd().setHanging(BigInteger.valueOf(s));
                    // Neither value present: both become s, which puts the first line at 0.
                    ppr.getInd().setLeft(BigInteger.valueOf(s));
                }
            }
        } else {
            // Other attributes are merged with StyleUtil.apply, so existing attributes such as
            // right survive.
            PPrBase.Ind cind = ppr.getInd();
            if (cind == null) {
                ppr.setInd(ind);
            } else {
                StyleUtil.apply(ind, cind);
            }
        }

        return 0;
    }

    /**
     * Adds a current-paragraph check before delegating.
     */
    public int setPInd(String val, int s, boolean create) {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setPInd(this.curP, val, s, create);
        return res;
    }

    /**
     * Same as getPPr(P) with an opt-out: create false returns the current PPr, possibly null,
     * without touching p.
     */
    public static PPr getPPPr(P p, boolean create) {
        if (p == null) {
            return null;
        }
        PPr ppr = p.getPPr();
        if (!create) {
            return ppr;
        }
        if (ppr == null) {
            ppr = Context.getWmlObjectFactory().createPPr();
            p.setPPr(ppr);
        }
        return ppr;
    }

    /**
     * Match is exact and case-sensitive against five values; any other string gives null, and a
     * null val throws NullPointerException.
     */
    public static PPrBase.TextAlignment getTextAligment(String val) {
        if (!val.equals("auto") && !val.equals("baseline") && 
            !val.equals("bottom") && !val.equals("center") &&
            !val.equals("top")) {
            return null;
        } else {
            PPrBase.TextAlignment ta = new PPrBase.TextAlignment();
            ta.setVal(val);
            return ta;
        }
    }

    /**
     * The value is validated before the PPr is created, so a rejected value leaves p unchanged.
     */
    public static int setPValign(P p, String val) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        PPrBase.TextAlignment ta = TextTools.getTextAligment(val);
        if (ta == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        PPr ppr = TextTools.getPPPr(p, true);
        ppr.setTextAlignment(ta);
        return 0;
    }

    public int setPValign(String val) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }

        int res = TextTools.setPValign(this.curP, val);
        return res;
    }

    /**
     * Sets run-level vertical alignment (an STVerticalAlignRun value) on every direct run child of
     * p. Runs inside hyperlinks or other wrappers are not visited. The walk stops at the first
     * negative code, and earlier runs keep their change.
     */
    public static int setPValign2(P p, String val) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRValign( (R)o, val );
                if (res < 0) {
                    return res;
                }
            }
        }
        return 0;
    }

    /**
     * With create false this returns null whenever PPr or its rPr is missing, without modifying p.
     * With create true both containers are made as needed.
     */
    public static ParaRPr getPParaRPr(P p, boolean create) {
        if (p == null) {
            return null;
        }
        PPr ppr = TextTools.getPPPr(p, create);
        if (ppr == null) {
            return null;
        }
        ParaRPr rpr = ppr.getRPr();
        if (!create) {
            return rpr;
        }
        if (rpr == null) {
            rpr = Context.getWmlObjectFactory().createParaRPr();
            ppr.setRPr(rpr);
        }
        return rpr;
    }

    /**
     * Writes the same font name into all four script slots of the paragraph-mark properties,
     * replacing any RFonts there. Existing runs are untouched; setParaFont changes them.
     */
    public static int setPRFonts(P p, String fonts) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RFonts rf = TextTools.getRFonts(fonts, fonts, fonts, fonts);
        if (rf == null) {
            return -St2Docx.ERR_INVALID_PROP; // try to never reach here.
        }
        ParaRPr rpr = TextTools.getPParaRPr(p, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        rpr.setRFonts(rf);
        return 0;
    }

    public int setPRFonts(String fonts) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setPRFonts(this.curP, fonts);
        return res;
    }

    /**
     * Unlike setBold, this always writes a b element, even for false, into the paragraph-mark
     * properties. That text shows in runs only when copied by addRun, makeFieldInP or
     * setRPrFromPara with useParaRPr.
     */
    public static int setPB(P p, boolean bold) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        ParaRPr rpr = TextTools.getPParaRPr(p, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        BooleanDefaultTrue bdt = Context.getWmlObjectFactory().createBooleanDefaultTrue();
        bdt.setVal(bold);
        rpr.setB(bdt);
        return 0;
    }

    public int setPB(boolean bold) {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setPB(this.curP, bold);
        return res;
    }

    /**
     * Italic counterpart of setPB; it too always writes an explicit element.
     */
    public static int setPI(P p, boolean italic) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        ParaRPr rpr = TextTools.getPParaRPr(p, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        BooleanDefaultTrue bdt = Context.getWmlObjectFactory().createBooleanDefaultTrue();
        bdt.setVal(italic);
        rpr.setI(bdt);
        return 0;
    }

    public int setPI(boolean italic) {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setPI(this.curP, italic);
        return res;
    }

    /**
     * Size in half-points on the paragraph-mark properties, so 20 gives 10-point.
     */
    public static int setPSz(P p, int s) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        ParaRPr rpr = TextTools.getPParaRPr(p, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        HpsMeasure sz = Context.getWmlObjectFactory().createHpsMeasure();
        sz.setVal(BigInteger.valueOf(s));
        rpr.setSz(sz);
        return 0;
    }

    public int setPSz(int sz) {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setPSz(this.curP, sz);
        return res;
    }

    /**
     * Colour on the paragraph-mark properties, stored without validation.
     */
    public static int setPColor(P p, String color) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        ParaRPr rpr = TextTools.getPParaRPr(p, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        Color c = Context.getWmlObjectFactory().createColor();
        c.setVal(color);
        rpr.setColor(c);
        return 0;
    }

    public int setPColor(String color) {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setPColor(this.curP, color);
        return res;
    }

    /**
     * Creates the run's RPr if missing, then applies setBold's rules.
     */
    public static int setRB(R r, boolean bold) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {// try to never reach here
            return -St2Docx.ERR_INVALID_PROP;
        }
        setBold(rpr, bold);
        return 0;
    }

    /**
     * With no current run this returns -ERR_NOCUR_TEXT.
     */
    public int setRB(boolean bold) {
        if (curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.setRB(this.curR, bold);
        return res;
    }

    public static int setRI(R r, boolean italic) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        setIt(rpr, italic);
        return 0;
    }

    public int setRI(boolean italic) {
        if (curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.setRI(this.curR, italic);
        return res;
    }

    /**
     * Replaces the whole RFonts of rpr with one that uses the same name for every script.
     */
    public static int setRPrRFonts(RPr rpr, String fonts) {
        if (rpr == null) {
            return -St2Docx.ERR_GENERAL; 
        }
        RFonts rf = TextTools.getRFonts(fonts, fonts, fonts, fonts);
        if (rf == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        rpr.setRFonts(rf);
        return 0;
    }

    /**
     * Creates the run's RPr if needed, then delegates to setRPrRFonts.
     */
    public static int setRRFonts(R r, String fonts) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL; 
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }

        int res = setRPrRFonts(rpr, fonts);
        return res;
    }

    public int setRRFonts(String fonts) {
        if (curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.setRRFonts(this.curR, fonts);
        return res;
    }

    /**
     * Size in half-points, written through setSz.
     */
    public static int setRSz(R r, int sz) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL; 
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        setSz(rpr, sz);
        return 0;
    }

    public int setRSz(int sz) {
        if (curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.setRSz(this.curR, sz);
        return res;
    }

    /**
     * Colour written through setColor, without validation.
     */
    public static int setRColor(R r, String color) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL; 
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        setColor(rpr, color);
        return 0;
    }

    public int setRColor(String color) {
        if (curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.setRColor(this.curR, color);
        return res;
    }

    /**
     * Returns null for a null value or one that is not an STVerticalAlignRun value such as
     * "superscript" or "subscript".
     */
    public static CTVerticalAlignRun getRunVAlign(String val) {
        if (val == null) {
            return null;
        }
        CTVerticalAlignRun va = Context.getWmlObjectFactory().createCTVerticalAlignRun();;
        STVerticalAlignRun sr;
        try {
            sr = STVerticalAlignRun.fromValue(val);
        } catch (IllegalArgumentException e) {
            return null;
        }
        va.setVal(sr);
        return va;
    }

    /**
     * The RPr is created before val is checked, so a rejected value still leaves r with an RPr;
     * the rejection returns the literal -2.
     */
    public static int setRValign(R r, String val) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        CTVerticalAlignRun cr = TextTools.getRunVAlign(val);
        if (cr == null) {
            return -2;
        }
        rpr.setVertAlign(cr);
        return 0;
    }

    public int setRValign(String val) {
        if (curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.setRValign(this.curR, val);
        return res;
    }

    /**
     * Appends an empty run at the end of p and returns it.
     */
    public static R addRun(P p) {
        if (p == null) {
            return null;
        }
        R run = Context.getWmlObjectFactory().createR();
        boolean res = p.getContent().add(run);
        if (res) {
            return run;
        }

        return null;
    }

    /**
     * Appends the given run at the end of p; a null p or run returns null and changes nothing.
     */
    public static R addRun(P p, R run) {
        if (p == null || run == null) {
            return null;
        }
        boolean res = p.getContent().add(run);
        if (res) {
            return run;
        }

        return null;
    }
    /**
     * keepspace marks the text to preserve whitespace. useParaRPr copies the paragraph-mark
     * properties into a new RPr so the text matches the paragraph's default look. That RPr is
     * attached only when the copy carries settings.
     */
    public static R addRun(P p, String s, boolean keepspace, boolean useParaRPr) {
        if (p == null || s == null) {
            return null;
        }
        R r;
        if (keepspace) {
            r = TextTools.getRun(s, "preserve");
        } else {
            r = TextTools.getRun(s);
        }
        
        if (useParaRPr) {
            ParaRPr prpr = TextTools.getPParaRPr(p, false);
            if (!StyleUtil.isEmpty(prpr)) {
                RPr rpr = Context.getWmlObjectFactory().createRPr();
                StyleUtil.apply(prpr, rpr);
                if (!StyleUtil.isEmpty(rpr))
                r.setRPr(rpr);
            }
        }
        R run = addRun(p, r);
        return run;
    }

    /**
     * Puts the hyperlink directly into the paragraph content and returns the literal -1 when
     * either argument is null.
     */
    public static int addHyperlinkRun(P p, P.Hyperlink link) {
        if (p != null && link != null) {
            p.getContent().add(link);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Always hands the producer a fresh RPr, even an empty one, so the field run always gets
     * properties. A null p gives null from addRun after the field run has already been built.
     */
    private static R makeFieldInP(P p, boolean useParaRPr, Function<RPr, R> fieldProducer) {
        R pgnum = null;
        RPr rpr = Context.getWmlObjectFactory().createRPr();
        if (useParaRPr) {
            ParaRPr prpr = TextTools.getPParaRPr(p, false);
            if (!StyleUtil.isEmpty(prpr)) {
                StyleUtil.apply(prpr, rpr);
            }
        }
        
        pgnum = fieldProducer.apply(rpr);
        return  TextTools.addRun(p, pgnum);
    }

    /**
     * Page-number field on curP, built through makeFieldInP.
     */
    public R addPageNumber(boolean useParaRPr) {
        R r = makeFieldInP(getCurP(), useParaRPr, TextTools::newPageNumber);
        return r;
    }
    public static R addPageNumber(P p, boolean useParaRPr) {
        R r = makeFieldInP(p, useParaRPr, TextTools::newPageNumber);
        return r;
    }
    /**
     * Same as addPageNumber but with a NUMPAGES field.
     */
    public static R addTotalPages(P p, boolean useParaRPr) {
        R r = makeFieldInP(p, useParaRPr, TextTools::newTotalPages);
        return r;
    }

    public R addTotalPages(boolean useParaRPr) {
        R r = makeFieldInP(getCurP(), useParaRPr, TextTools::newTotalPages);
        return r;
    }

	/**
	 * Replaces r's whole RPr with a copy of the paragraph-mark properties. When the paragraph has
	 * none, it returns -ERR_INVALID_PROP and leaves r unchanged. When the copy turns out empty,
	 * nothing is attached but 0 is still returned.
	 */
	public static int setRPrFromPara(P p, R r) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        
        ParaRPr prpr = TextTools.getPParaRPr(p, false);
        if (!StyleUtil.isEmpty(prpr)) {
            RPr rpr = Context.getWmlObjectFactory().createRPr();
            StyleUtil.apply(prpr, rpr);
            if (!StyleUtil.isEmpty(rpr))
            r.setRPr(rpr);

            return 0;
        }

        return -St2Docx.ERR_INVALID_PROP;
    }
	/**
	 * curR is passed as is, so a missing current run comes back as -ERR_GENERAL.
	 */
	public int setRPrFromPara() {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int i = TextTools.setRPrFromPara(this.curP, this.curR);
        return i;
    }
    public R addRun(String s, boolean keepspace, boolean useParaRPr) {
        R run = addRun(curP, s, keepspace, useParaRPr);
        return run;
    }

    public int addHyperlinkRun(P.Hyperlink link) {
        int res = addHyperlinkRun(curP, link);
        return res;
    }

    /**
     * Always appends a new run holding a page-type break, so the break follows any existing
     * content.
     */
    public static int addPageBreak(P p) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        } else {
            ObjectFactory factory = Context.getWmlObjectFactory();
            Br objBr = factory.createBr();
            objBr.setType(STBrType.PAGE);
            R r = factory.createR();
            r.getContent().add(objBr);
            p.getContent().add(r);
            return 0;
        }
    }

	/**
	 * The break goes into the last run found by getParaLastRun, which may come before trailing
	 * hyperlinks or bookmarks. A new run is added only when p has no direct run child.
	 */
	public static int addLineBreak(P p) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        } else {
            ObjectFactory factory = Context.getWmlObjectFactory();
            Br objBr = factory.createBr();

            objBr.setType(STBrType.TEXT_WRAPPING);

            R r = getParaLastRun(p);
            if (r == null) {
                r = factory.createR();
                r.getContent().add(objBr);
                p.getContent().add(r);
            } else {
                r.getContent().add(objBr);
            }
            return 0;
        }
    }

    public int addPageBreak() {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = addPageBreak(this.curP);
        return res;

    }
    public int addLineBreak() {
        if (curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = addLineBreak(this.curP);
        return res;

    }

    /**
     * Scans from the end for the last direct R child; returns null for an empty paragraph or one
     * holding no direct runs.
     */
    public static R getParaLastRun(P p) {
        if (p == null) {
            return null;
        }
        int n = p.getContent().size();
        if (n == 0) {
            return null;
        } else {
            for (int i = n - 1; i >= 0; --i) {
                Object o = p.getContent().get(i);
                if (o instanceof R) {
                    return (R)o;
                }
            }
        }
        return null;
    }

    /**
     * The Br has no type set, and in WordprocessingML an untyped break means textWrapping, an
     * ordinary line break.
     */
    public static int addCr(R r) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        ObjectFactory factory = Context.getWmlObjectFactory();
        Br objBr = factory.createBr();
        r.getContent().add(objBr);
        return 0;
    }

    /**
     * ensureEditableR may first append a fresh run and make it the current run.
     */
    public int addCr() {
        if (curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.addCr(ensureEditableR());
        return res;
    }

    /**
     * space selects xml:space="preserve". The text is appended after the run's existing content; a
     * null run or string returns -ERR_GENERAL.
     */
    public static int addTextToRun(R r, String s, boolean space) {
        if (r != null && s != null) {
            Text t;
            if (space) {
                t = TextTools.getText(s, "preserve");
            } else {
                t = TextTools.getText(s);
            }

            if (t == null) {
                return -St2Docx.ERR_GENERAL;
            }

            if (r.getContent() == null) {
                return -St2Docx.ERR_GENERAL;
            }

            r.getContent().add(t);
            return 0;
        } else {
            return -St2Docx.ERR_GENERAL;
        }
    }
    
    /**
     * Goes through ensureEditableR, so the text lands in the last run of curP, which is newly
     * created when curP does not end with a run.
     */
    public int addTextToRun(String s, boolean space) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.addTextToRun(ensureEditableR(), s, space);
        return res;
    }

    /**
     * Appends a tab element at the end of the run content.
     */
    public static int addTabToRun(R r) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        ObjectFactory factory = Context.getWmlObjectFactory();
        R.Tab t = factory.createRTab();
        if (r.getContent() == null) {
            return -St2Docx.ERR_GENERAL;
        }
        r.getContent().add(t);
        return 0;
    }

    public int addTabToRun() {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = addTabToRun(ensureEditableR());
        return res;
    }

    /**
     * A new RPr is attached only when the shading succeeds, so a rejected pattern leaves a run
     * that had no properties unchanged.
     */
    public static int setRunShd(R r, String fill, String color, String val) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = r.getRPr();
        if (rpr == null) {
            ObjectFactory factory = Context.getWmlObjectFactory();
            rpr = factory.createRPr();
        }

        int res = setShd(rpr, fill, color, val);
        if( res == 0 )
        r.setRPr(rpr);

        return res;
    }

    public int setRunShd(String fill, String color, String val) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = setRunShd(this.curR, fill, color, val);
        return res;
    }

    /**
     * The highlight name is stored without validation. A missing RPr is created and attached
     * first, and any highlight already there is replaced.
     */
    public static int setRunHighlight(R r, String colorname) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = r.getRPr();
        ObjectFactory factory = Context.getWmlObjectFactory();
        if (rpr == null) {
            rpr = factory.createRPr();
            r.setRPr(rpr);
        }
        Highlight ht = factory.createHighlight(); 
        ht.setVal(colorname);
        rpr.setHighlight(ht);
        return 0;
    }

    public int setRunHighlight(String colorname) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = setRunHighlight( this.curR, colorname);
        return res;
    }

    /**
     * font and chara are stored as given in a sym element appended to the run; neither is checked.
     */
    public static int addSymbol(R r, String font, String chara) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        ObjectFactory factory = Context.getWmlObjectFactory();
        R.Sym s = factory.createRSym();
        s.setChar(chara);
        s.setFont(font);
        r.getContent().add(s);
        return 0;
    }

    public int addSymbol(String font, String chara) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }

        int res = TextTools.addSymbol(ensureEditableR(), font, chara);
        return res;
    }

    /**
     * Parses hex as base 16 or base 10 and returns the single character with that code. Example:
     * "41" with ishex true gives 65, so "A". A null, unparsable or negative value returns an empty
     * string; parseInt also accepts a leading sign, hence the check below.
     */
    public static String hexToString(String hex, boolean ishex) {
        if (hex == null) {
            return "";
        }

        int h = -1;

        try {
            if (ishex) {
                h = Integer.parseInt(hex, 16);
            } else {
                h = Integer.parseInt(hex, 10);
            }

        } catch (NumberFormatException e) {
            return "";
        }

        if (h < 0) {
            return "";
        }

        StringBuffer result = new StringBuffer(1);
        result.append((char) h);
        return result.toString();
    }

    /**
     * An empty conversion result is reported as -ERR_GENERAL. The character is added as text
     * without whitespace preservation.
     */
    public static int addUnicodeChar(R r, String chara, boolean ishex) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        String s = hexToString(chara, ishex);
        if (s.isEmpty()) {
            return -St2Docx.ERR_GENERAL;
        }

        int res = TextTools.addTextToRun(r, s,false);
        return res;
    }

    /**
     * Writes into curR directly, without going through ensureEditableR.
     */
    public int addUnicodeChar(String chara, boolean ishex) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.addUnicodeChar(this.curR, chara, ishex);
        return res;
    }

    /**
     * Applies the font to every direct run child. Runs lacking an RPr gain one, and the walk stops
     * at the first negative code.
     */
    public static int setParaFont(P p, String fonts) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRRFonts((R)o, fonts);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    /**
     * No current-paragraph check here, so a null curP returns -ERR_GENERAL.
     */
    public int setParaFont(String fonts) {
        int res = TextTools.setParaFont( this.curP, fonts);
        return res;
    }

    /**
     * Sets the colour on every direct run child and stops at the first negative code.
     */
    public static int setParaColor(P p, String color) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRColor((R)o, color);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    public int setParaColor(String color) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setParaColor(this.curP, color);
        return res;
    }

    /**
     * Sets the half-point size on every direct run child and stops at the first negative code.
     */
    public static int setParaSz(P p, int s) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRSz((R)o, s);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    public int setParaSz(int s) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = setParaSz(this.curP, s);
        return res;
    }

    /**
     * Bold for every direct run child, following setBold's rules for each run.
     */
    public static int setParaBold(P p, boolean b) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRB((R)o, b);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    public int setParBold(boolean b) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = setParaBold(this.curP, b);
        return res;
    }


    /**
     * Italic for every direct run child, following setIt's rules for each run.
     */
    public static int setParaItalic(P p, boolean i) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRI((R)o, i);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    public int setParaItalic(boolean i) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = setParaItalic(this.curP, i);
        return res;
    }

    /**
     * val picks one attribute: "line", "before" or "after", matched case-insensitively. Line
     * spacing uses the auto rule, in 240ths of a line, so s=360 gives 1.5 lines. before and after
     * are in twentieths of a point.
     */
    public static int setPSpacing( P p, String val, int s, boolean create)
    {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }
        if (val == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        BigInteger bs = BigInteger.valueOf(s);
        // 0 = line, 1 = before, 2 = after; an unknown name returns -ERR_INVALID_PROP before any
        // PPr is created.
        int type = 0;//line
        if (val.compareToIgnoreCase("line") == 0) {
            type = 0;
        } else if (val.compareToIgnoreCase("before") == 0) {
            type = 1;
        } else if (val.compareToIgnoreCase("after") == 0) {
            type = 2;
        } else {
            return -St2Docx.ERR_INVALID_PROP;
        }
        PPr ppr = p.getPPr();
        if (ppr == null) {
            if (!create) {
                return -St2Docx.ERR_GENERAL;
            }
            ppr = Context.getWmlObjectFactory().createPPr();
            p.setPPr(ppr);
        }
        // A fresh Spacing with only the chosen attribute is merged into the existing one, so
        // earlier before/after/line values are kept.
        PPrBase.Spacing spacing = Context.getWmlObjectFactory().createPPrBaseSpacing();
        if (type == 0) {
            spacing.setLine(bs);
            spacing.setLineRule(STLineSpacingRule.AUTO);
        } else if (type == 1) {
            spacing.setBefore(bs);
        } else {
            spacing.setAfter(bs);
        }
        PPrBase.Spacing cspacing = ppr.getSpacing();
        if (cspacing == null) {
            ppr.setSpacing(spacing);
        } else {
            StyleUtil.apply(spacing, cspacing);
        }
        return 0;
    }

    public int setPSpacing( String val, int s, boolean create) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = setPSpacing(this.curP, val, s, create);
        return res;
    }

    /**
     * Shorthand that always creates a missing PPr.
     */
    public int setPSpacing( String val, int s) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = setPSpacing(this.curP, val, s, true);
        return res;
    }

    /**
     * pattern must be an UnderlineEnumeration value such as "single" or "double"; otherwise r is
     * unchanged and -ERR_INVALID_PROP comes back. An existing underline with the same pattern is
     * left in place.
     */
    public static int setUnderline(RPr r, String pattern) {
        UnderlineEnumeration ue;
        try {
            ue = UnderlineEnumeration.fromValue(pattern);
        } catch (IllegalArgumentException e) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        U u = Context.getWmlObjectFactory().createU();
        u.setVal(ue);
        if (r.getU() == null) {
            r.setU(u);
            return 0;
        }
        if (r.getU().getVal() == ue) {
            return 0;
        }
        r.setU(u);
        return 0;
    }
    /**
     * Creates the run's RPr if needed, then applies setUnderline.
     */
    public static int setRUnderline(R r, String pattern) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        TextTools.setUnderline(rpr, pattern);
        return 0;
    }
    public int setRUnderline(String pattern) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = TextTools.setRUnderline(this.curR, pattern);
        return res;
    }

    /**
     * Same rule as setBold, applied to the single-strike element.
     */
    public static void setStrikeout(RPr r, boolean b) {
        BooleanDefaultTrue bdt = Context.getWmlObjectFactory().createBooleanDefaultTrue();
        bdt.setVal(b);
        if (r.getStrike() == null) {
            if (!b) {
                return;
            }
            r.setStrike(bdt);
            return;
        }
        if (r.getStrike().isVal() == b) {
            return;
        }
        r.setStrike(bdt);
    }

    /**
     * Creates the run's RPr if needed, then applies setStrikeout.
     */
    public static int setRStrikeout(R r, boolean strikeout) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        setStrikeout(rpr, strikeout);
        return 0;
    }

    public int setRStrikeout(boolean strikeout) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = setRStrikeout(this.curR, strikeout);
        return res;
    }

    /**
     * Underline for every direct run child, stopping at the first negative code.
     */
    public static int setParaUnderline(P p, String pattern) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRUnderline((R)o, pattern);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    public int setParaUnderline(String pattern) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setParaUnderline(this.curP, pattern);
        return res;
    }
    /**
     * Strikeout for every direct run child, stopping at the first negative code.
     */
    public static int setParaStrikeout(P p, boolean strikeout) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRStrikeout((R)o, strikeout);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    public int setParaStrikeout(boolean strikeout) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = setParaStrikeout(this.curP, strikeout);
        return res;
    }

    /**
     * Treats each item in each run as Text holding a number, parses it as a double, and replaces
     * it with new Text built from SFIToolkit.formatValue(value, fmt). Any exception, such as a tab
     * or break item or non-numeric text, ends the whole walk with 0. Items already replaced stay
     * formatted.
     */
    public static int setParaFormat(P p, String fmt) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> pto = p.getContent();
        for (Object o : pto) {
            if (o instanceof R) {
                try {
                    double pr;
                    R r = (R)o;
                    List<Object> rto = r.getContent();
                    for (int i = 0; i < rto.size(); ++i) {
                        pr = Double.parseDouble(((Text)rto.get(i)).getValue());
                        Text t = TextTools.getText(SFIToolkit.formatValue(pr, fmt));
                        rto.set(i, t);
                    }
                } catch (Exception e) {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * "small" sets smallCaps and "all" sets caps, matched case-insensitively; neither clears the
     * other flag. Any other value returns -ERR_INVALID_PROP, and a null caps throws
     * NullPointerException.
     */
    public static int setCaps(RPr r, String caps) {
        BooleanDefaultTrue bdt = Context.getWmlObjectFactory().createBooleanDefaultTrue();
        if (caps.compareToIgnoreCase("small") == 0) {
            r.setSmallCaps(bdt);
            return 0;
        } else if (caps.compareToIgnoreCase("all") == 0) {
            r.setCaps(bdt);
        } else {
            return -St2Docx.ERR_INVALID_PROP;
        }
        return 0;
    }

    /**
     * Creates the run's RPr if needed, then applies setCaps.
     */
    public static int setRCaps(R r, String caps) {
        if (r == null) {
            return -St2Docx.ERR_GENERAL;
        }
        RPr rpr = TextTools.getRPr(r, true);
        if (rpr == null) {
            return -St2Docx.ERR_INVALID_PROP;
        }
        setCaps(rpr, caps);
        return 0;
    }

    public int setRCaps(String caps) {
        if (this.curR == null) {
            return -St2Docx.ERR_NOCUR_TEXT;
        }
        int res = setRCaps(this.curR, caps);
        return res;
    }

    /**
     * Caps for every direct run child, stopping at the first negative code.
     */
    public static int setParaCaps(P p, String caps) {
        if (p == null) {
            return -St2Docx.ERR_GENERAL;
        }

        List<Object> to = p.getContent();
        for (Object o : to) {
            if (o instanceof R) {
                int res = setRCaps((R)o, caps);
                if (res < 0) {
                    return res;
                }
            }
        }

        return 0;
    }

    public int setParaCaps(String caps) {
        if (this.curP == null) {
            return -St2Docx.ERR_NO_CUR_PARA;
        }
        int res = TextTools.setParaCaps(this.curP, caps);
        return res;
    }

    /**
     * Precondition: curP is non-null. Returns true only when the paragraph's last child is exactly
     * of class R. An empty paragraph, a hyperlink, a bookmark wrapper or any R subclass at the end
     * all count as not editable.
     */
    public boolean curRTextEditable() {
        List<Object> pContent = this.curP.getContent();
        if (pContent.isEmpty()) {
            return false;
        }
        Object obj = pContent.get(pContent.size() - 1);
        if (obj == null) {
            return false;
        }
        return obj.getClass() == R.class;
    }

    /**
     * When the paragraph does not end in a plain run, appends an empty one and makes it current.
     * Otherwise curR is returned as set earlier.
     */
    public R ensureEditableR() {
        if (!this.curRTextEditable()) {
            setCurR(TextTools.addRun(this.curP));
        }
        return this.curR;
    }

    /**
     * Adds the text as a run that preserves whitespace and copies the paragraph-mark properties,
     * then wraps it in a bookmark start and end sharing the same id. A null p or text returns
     * null.
     */
    public static R addBookmarkToPara(P p, String text, String name, int id) {
        R r = TextTools.addRun(p, text, true, true);
        if (r == null) {
            return null;
        }
        int index = p.getContent().indexOf(r);
        if (index < 0) {
            return null;
        }
        ObjectFactory factory = Context.getWmlObjectFactory();
        BigInteger ID = BigInteger.valueOf(id);
        CTMarkupRange mr = factory.createCTMarkupRange();
        mr.setId(ID);
        JAXBElement<CTMarkupRange> bmEnd = factory.createBodyBookmarkEnd(mr);
        // The end is inserted first, at index + 1, so index still points at the run. Inserting the
        // start at index then shifts the run to index + 1 and the end to index + 2, giving start,
        // run, end.
        p.getContent().add(index + 1, bmEnd);

        CTBookmark bm = factory.createCTBookmark();
        bm.setId(ID);
        bm.setName(name);
        JAXBElement<CTBookmark> bmStart = factory.createBodyBookmarkStart(bm);
        p.getContent().add(index, bmStart);
        return r;
    }
}
