/*
 * Stand-in for Aspose.Words (com.aspose.words), a closed library that cannot be had here.
 * Loading and saving hand on to docx4j: a .docx loads as it is, HTML becomes one paragraph for
 * each block of text (jsoup), and the output is a .docx, plain text, HTML or PDF (docx4j's own
 * exporters; PDF needs docx4j's export-fo on the class path and fails without it).
 */
package com.aspose.words;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.docx4j.Docx4J;
import org.docx4j.TextUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class Document {
	private final WordprocessingMLPackage pkg;

	public Document(String path) throws Exception {
		this(new FileInputStream(path), new HtmlLoadOptions());
	}

	public Document(String path, HtmlLoadOptions options) throws Exception {
		this(new FileInputStream(path), options);
	}

	public Document(InputStream stream) throws Exception {
		this(stream, new HtmlLoadOptions());
	}

	public Document(InputStream stream, HtmlLoadOptions options) throws Exception {
		try (InputStream in = new BufferedInputStream(stream)) {
			in.mark(2);
			boolean zip = in.read() == 'P' && in.read() == 'K';
			in.reset();
			if (zip) {
				pkg = WordprocessingMLPackage.load(in);
			} else {
				pkg = WordprocessingMLPackage.createPackage();
				org.jsoup.nodes.Document html = Jsoup.parse(in, "UTF-8", options.baseUri);
				for (Element e : html.body().select("h1,h2,h3,h4,h5,h6,p,li,pre,td,th")) {
					if (!e.ownText().isEmpty()) {
						pkg.getMainDocumentPart().addParagraphOfText(e.text());
					}
				}
			}
		}
	}

	public void save(String path, int format) throws Exception {
		try (OutputStream out = new FileOutputStream(new File(path))) {
			if (format == SaveFormat.TEXT) {
				Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
				TextUtils.extractText(pkg.getMainDocumentPart().getJaxbElement(), w);
				w.flush();
			} else if (format == SaveFormat.HTML) {
				Docx4J.toHTML(pkg, null, null, out);
			} else if (format == SaveFormat.PDF) {
				Docx4J.toPDF(pkg, out);
			} else {
				pkg.save(out);
			}
		}
	}

	public void save(String path, PdfSaveOptions options) throws Exception {
		save(path, SaveFormat.PDF);
	}
}
