/*
 * Manual check that tries to parse a web address as a local file path, prints a base value derived
 * from that address, then applies a license file and converts the HTML page at the address into a
 * .docx file. Each step is reported on standard output, and a negative return code from either
 * conversion call is treated as failure.
 */
package com.fendanex.projmanager;

import com.fendanex.PathUtility;
import com.fendanex.aspose.StHtmlToDocx;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

class ProjTest {
    public static void main(final String[] args) {

        try {
            Path fPath=Paths.get("https://www.docs.example/data/r15/markdown/dyndoc_ex.html");
            System.out.println("Path ok fPath="+fPath.toString());
        } catch (InvalidPathException e) {
            System.out.println("Path fail");
        }

        String base=PathUtility.getBaseURL("https://www.docs.example/data/r15/markdown/dyndoc_ex.html");
        System.out.println("base="+base);

        int res;
        res=StHtmlToDocx.applyLicense("/home/user/stata/aspose/Aspose.Words.lic");
        if (res<0)
            System.out.println("html2docx license failed res="+res);
        else
            System.out.println("html2docx license succeed");

        // The third argument is the directory part of the page address, passed separately from the
        // full page address.
        res=StHtmlToDocx.htmlURL2Docx("https://www.docs.example/data/r15/markdown/dyndoc_ex.html","/home/user/stata/test.docx","https://www.docs.example/data/r15/markdown/");
        if (res<0)
            System.out.println("html2docx failed res="+res);
        else
            System.out.println("html2docx succeed");
    }
}
