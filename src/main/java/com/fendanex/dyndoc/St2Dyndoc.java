/*
 * Converts Markdown to HTML with pegdown, keeping the processor in the shared static peg. Each
 * conversion first replaces peg through a getNewProcessor overload. The file overload also sets a
 * parse time limit when one is given and writes UTF-8 output, returning 0 or -1. The string
 * overload returns the HTML, or "" on failure.
 */
package com.fendanex.dyndoc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.io.FileUtils;
import org.pegdown.PegDownProcessor;

public class St2Dyndoc {

	/**
	 * Null until a getNewProcessor overload runs; both conversion methods call one first.
	 */
	static public PegDownProcessor peg = null;

	static public void getNewProcessor(boolean usehardwrap)
	{
		if (!usehardwrap)
			peg = new PegDownProcessor(65535 - 8);
		else
			peg = new PegDownProcessor(65535);
	}
	
	/**
	 * The long argument is pegdown's maximum parsing time in milliseconds.
	 */
	static public void getNewProcessor(long time)
	{
		peg = new PegDownProcessor(65535, time);
	}

	static public void getNewProcessor(long time, boolean usehardwrap)
	{
		if (!usehardwrap)
			peg = new PegDownProcessor(65535 - 8, time);
		else
			peg = new PegDownProcessor(65535, time);
	}


	static public int filetoHTML(String infile, String outfile, int time, int hardwrap) {
		boolean usehardwrap = false;
		if ( hardwrap != 0 )
			usehardwrap = true;
		try {
			//Use Apache
			File f = new File(infile);
			String sin = FileUtils.readFileToString(f, "UTF-8");
			// time is in seconds, so 5 becomes 5000 ms. Zero or negative keeps pegdown's default
			// limit.
			if (time > 0)
			{
				getNewProcessor(time * 1000, usehardwrap);
			}
			else
			{
				getNewProcessor(usehardwrap);
			}
			
			String s = peg.markdownToHtml(sin);
			// FileOutputStream creates outfile or truncates an existing one.
			BufferedWriter bou = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(outfile), "UTF-8"));
			bou.write(s);
			bou.close();
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}
	
	static public String filetoHTML(String sin, int hardwrap) {
		boolean usehardwrap = false;
		if ( hardwrap != 0 )
			usehardwrap = true;
		try {
			getNewProcessor(usehardwrap);
			String s = peg.markdownToHtml(sin);
			return s;
		} catch (Exception e) {
			return "";
		}
	}
	
}
