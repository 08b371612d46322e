/*
 * Converts HTML files or URLs to DOCX, and DOCX to PDF, text or HTML, through Aspose.Words. Each
 * conversion first checks the static isLicensed flag and returns -2 when it is false, so a
 * successful applyLicense call must come first. Beyond that, a conversion returns -1 on any
 * exception, logged through errorDebug, and 0 on success. HTML is usually reparsed with jsoup
 * first, given a UTF-8 meta charset, serialized, and passed to Aspose as UTF-8 bytes.
 */
package com.fendanex.aspose;

import com.aspose.words.HtmlLoadOptions;
import com.aspose.words.License;
import com.aspose.words.PdfSaveOptions;
import com.aspose.words.SaveFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class StHtmlToDocx {
    /**
     * One flag for the whole class; the most recent applyLicense call decides its value.
     */
    private static boolean isLicensed = false;

    
    /**
     * Each attempt clears the flag first, so a failed call also revokes an earlier license.
     * Returns 0 once the license is set, -1 when setLicense throws, and -2 if neither happened.
     */
    public static int applyLicense(byte[] lic) {
        int res = 0;
        isLicensed = false;
        try (InputStream ins = new ByteArrayInputStream(lic);) {
            License license = new com.aspose.words.License();
            try {
                license.setLicense(ins);
                isLicensed = true;
            } catch (Exception e) {
                res = -1;
                com.fendanex.sfi.SFIToolkit.errorDebug(e);
            }
        } catch(IOException ioe) {
            com.fendanex.sfi.SFIToolkit.errorDebug(ioe);
        }
        
        if (res==0 && !isLicensed) {
            res = -2;
        }
        return res;
    }
    
    /**
     * Handles the flag as the byte-array form does, but only 0 or -1 can result.
     */
    public static int applyLicense(String path) {
        int res = 0;
        isLicensed = false;

        License license = new com.aspose.words.License();
        try {
            license.setLicense(path);
            isLicensed = true;
        } catch (Exception e) {
            res = -1;
            com.fendanex.sfi.SFIToolkit.errorDebug(e);
        }
        return res;
    }
    
    /**
     * An existing charset meta is kept whatever encoding it names. Only a document without one
     * gets a UTF-8 charset meta appended to its head.
     */
    public static void ensureMetaCharsetElement(Document doc) {
        // ensure <meta charset="utf-8"> is present
        Element metaCharset = doc.select("meta[charset]").first();
        if (metaCharset == null) {
            Element head = doc.head();
            if (head != null) {
                head.appendElement("meta").attr("charset", "UTF-8");
            }
        }
    }
    
    public static String normalizeHtmlFile(String infile,String basePath) throws Exception {
        // read html
        File input = new File(infile);
        // The file is decoded as UTF-8, and basePath becomes the base URI jsoup uses to resolve
        // relative links. Callers encode the result as UTF-8, which matches the meta added here.
        Document doc = Jsoup.parse(input,"UTF-8",basePath);
        ensureMetaCharsetElement(doc);
        String res = doc.outerHtml();
        return res;
    }
    
    public static String normalizeHtmlURL(String inurl) throws Exception {
        // read html
        Document doc = Jsoup.parse(new URL(inurl).openStream(),"UTF-8",inurl);
        ensureMetaCharsetElement(doc);
        String res = doc.outerHtml();
        return res;
    }
    
    /**
     * normalize 0 hands the file straight to Aspose; any other value sends it through
     * normalizeHtmlFile first. An empty basePath means no base URI; otherwise PathUtility.toURI
     * converts it before Aspose uses it.
     */
    public static int htmlfile2Docx(String infile, String outfile, String basePath, int normalize) {
        if (!isLicensed) {
            return -2;
        }
        if (normalize!=0) {
            String s;
            try {
                s = normalizeHtmlFile(infile,basePath);
            } catch (Exception e1) {
                com.fendanex.sfi.SFIToolkit.errorDebug(e1);
                return -1;
            }
            InputStream sin = new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
            try {
                com.aspose.words.Document doc;
                if (basePath.isEmpty()) {
                    doc = new com.aspose.words.Document(sin);
                } else {
                    HtmlLoadOptions opts = new HtmlLoadOptions();
                    opts.setBaseUri(com.fendanex.PathUtility.toURI(basePath));
                    doc = new com.aspose.words.Document(sin, opts);
                }
                doc.save(outfile, SaveFormat.DOCX);
            } catch(Exception e) {
                com.fendanex.sfi.SFIToolkit.errorDebug(e);
                return -1;
            }
        } else {
            try {
                com.aspose.words.Document doc;
                if (basePath.isEmpty()) {
                    doc = new com.aspose.words.Document(infile);
                } else {
                    HtmlLoadOptions opts = new HtmlLoadOptions();
                    opts.setBaseUri(com.fendanex.PathUtility.toURI(basePath));
                    doc = new com.aspose.words.Document(infile, opts);
                }
                doc.save(outfile, SaveFormat.DOCX);
            } catch(Exception e) {
                com.fendanex.sfi.SFIToolkit.errorDebug(e);
                return -1;
            }
        }
        return 0;
    }

    /**
     * Always normalizes the input. Unlike the file form, baseurl goes to Aspose unchanged, and an
     * empty one means no base URI.
     */
    public static int htmlURL2Docx(String inurl, String outfile, String baseurl) {
        if (!isLicensed) {
            return -2;
        }
        
        String s;
        try {
            s = normalizeHtmlURL(inurl);
        } catch (Exception e1) {
            com.fendanex.sfi.SFIToolkit.errorDebug(e1);
            return -1;
        }
        InputStream sin = new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
        try {
            com.aspose.words.Document doc;
            if (baseurl.isEmpty()) {
                doc = new com.aspose.words.Document(sin);
            } else {
                HtmlLoadOptions opts = new HtmlLoadOptions();
                opts.setBaseUri(baseurl);
                doc = new com.aspose.words.Document(sin, opts);
            }
            doc.save(outfile, SaveFormat.DOCX);
        } catch(Exception e) {
            com.fendanex.sfi.SFIToolkit.errorDebug(e);
            return -1;
        }
        return 0;
    }

    
    /**
     * An existing file is converted with normalization on, and anything else is treated as a URL.
     * For a URL, an empty basePath is replaced by PathUtility.getBaseURL(infile), while a
     * non-empty one is used as given.
     */
    public static int html2Docx(String infile, String outfile,String basePath) {
        boolean isPath = com.fendanex.PathUtility.fileExists(infile);

        if (isPath) {
            return htmlfile2Docx(infile,outfile,basePath,1);
        }
        
        String baseURL = basePath;
        
        if (baseURL.isEmpty()) {
            baseURL = com.fendanex.PathUtility.getBaseURL(infile);
        }
        
        return htmlURL2Docx(infile,outfile,baseURL);
    }
    
    public static int docx2Pdf(String infile, String outfile) {
        if (!isLicensed) {
            return -2;
        }
        
        // System.out is swapped for a discarding stream while Aspose loads and saves, and it is
        // restored on both the success and the exception path. Because the stream is JVM-wide,
        // output from other threads is also dropped meanwhile.
        PrintStream tmp = System.out;
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));

        try {
            com.aspose.words.Document doc = new com.aspose.words.Document(infile);

            PdfSaveOptions options = new PdfSaveOptions();
            options.setTextCompression(0);

            doc.save(outfile,options);
            System.setOut(tmp);
        } catch(Exception e) {
            System.setOut(tmp);
            com.fendanex.sfi.SFIToolkit.errorDebug(e);
            return -1;
        }
        return 0;
    }
    
    public static int docx2Text(String infile, String outfile) {
        if (!isLicensed) {
            return -2;
        }
        try {
            com.aspose.words.Document doc = new com.aspose.words.Document(infile);
            doc.save(outfile, SaveFormat.TEXT);
        } catch(Exception e) {
            com.fendanex.sfi.SFIToolkit.errorDebug(e);
            return -1;
        }
        return 0;
    }

    public static int docx2Html(String infile, String outfile) {
        if (!isLicensed) {
            return -2;
        }
        try {
            com.aspose.words.Document doc = new com.aspose.words.Document(infile);
            doc.save(outfile, SaveFormat.HTML);
        } catch(Exception e) {
            com.fendanex.sfi.SFIToolkit.errorDebug(e);
            return -1;
        }
        return 0;
    }
}
