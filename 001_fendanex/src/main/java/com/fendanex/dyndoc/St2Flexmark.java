/*
 * Converts Markdown to HTML with flexmark, using pegdown-compatible options. Both filetoHTML
 * overloads call getNewProcessor first, which replaces the shared static OPTIONS, PARSER and
 * RENDERER, so every conversion uses processors built for that call's flag. The file overload
 * reads UTF-8 input and writes UTF-8 HTML, returning 0 or -1. The string overload returns the
 * HTML, or "" on failure.
 */
package com.fendanex.dyndoc;

import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.profiles.pegdown.PegdownOptionsAdapter;
import com.vladsch.flexmark.util.options.DataHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

public class St2Flexmark {
	
	/**
	 * Starting values only; getNewProcessor overwrites all three statics before each conversion.
	 */
	static DataHolder OPTIONS = PegdownOptionsAdapter.flexmarkOptions(65535);
    
	static Parser PARSER = Parser.builder(OPTIONS).build();
	static HtmlRenderer RENDERER = HtmlRenderer.builder(OPTIONS).build();

	static public void getNewProcessor(boolean usehardwrap)
	{
		if (!usehardwrap)
			OPTIONS = PegdownOptionsAdapter.flexmarkOptions(65535 - 8);
		else
			OPTIONS = PegdownOptionsAdapter.flexmarkOptions(65535);
		
		// Parser and renderer take their settings from OPTIONS when built, so both must be rebuilt
		// after OPTIONS changes.
		PARSER = Parser.builder(OPTIONS).build();
		RENDERER = HtmlRenderer.builder(OPTIONS).build();
	}

	static public int filetoHTML(String infile, String outfile, int hardwrap) {
		boolean usehardwrap = false;
		// Any nonzero value counts as true, so 2 and -1 behave the same as 1.
		if ( hardwrap != 0 )
			usehardwrap = true;
		
		try {
			getNewProcessor(usehardwrap);

			File f = new File(infile);
			String sin = FileUtils.readFileToString(f, "UTF-8");

			Node document = PARSER.parse(sin);
			String s = RENDERER.render(document);

			BufferedWriter bou;
			{
				String[] paths = { "" };
				OpenOption[] empprop = {};
				// Paths.get with one empty extra element resolves to outfile itself. With no open
				// options, Files.newBufferedWriter creates the file or truncates an existing one.
				bou = Files.newBufferedWriter(Paths.get(outfile,paths),StandardCharsets.UTF_8,empprop);
			}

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
			Node document = PARSER.parse(sin);

			String s = RENDERER.render(document);

			return s;
		} catch (Exception e) {
			return "";
		} 
	}
}
