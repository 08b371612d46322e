/*
 * Tests two Markdown-to-HTML routes, St2Flexmark and St2Dyndoc, on both files and strings, along
 * with the Base64 file utilities. MD covers a heading, a list, a table, two lines split by a
 * single newline, and an image whose relative path is resolved against the temporary directory.
 * The integer flags switch image embedding, hard wraps and extensions, as each expected output
 * shows.
 */
package com.fendanex.dyndoc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarkdownTest {
	@TempDir
	Path dir;

	/**
	 * first and second are split by one newline so the hard-wrap setting can be seen, and the
	 * image path is relative to the base directory.
	 */
	static final String MD = "# Heading\n\n- one\n\n| a | b |\n|---|---|\n| 1 | 2 |\n\nfirst\nsecond\n\n![pic](img/pic.png)\n";

	String write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
		return p.toString();
	}

	/**
	 * Writes a 4 by 4 PNG at img/pic.png, where the image link in MD points.
	 */
	void picture() throws Exception {
		Files.createDirectories(dir.resolve("img"));
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("img/pic.png").toFile());
	}

	@Test
	void flexmarkFileWithImageAsDataUri() throws Exception {
		picture();
		write("doc.md", MD);
		String out = dir.resolve("doc.html").toString();
		// The input name is relative and is found through the base directory argument. With these
		// flags the image is inlined as a data URI and the newline becomes a space.
		assertEquals(0, St2Flexmark.filetoHTML("doc.md", out, dir.toString(), 0, 1, 1));
		String html = Files.readString(Path.of(out));
		assertTrue(html.contains("<h1 id=\"heading\">Heading</h1>") && html.contains("<td> 1 </td>"), html);
		assertTrue(html.contains("<img src=\"data:image/png;base64,"), html);
		assertTrue(html.contains("first second"), "no hard wrap");

		// With the flags changed to 1, 0, 0, the image keeps its link and the newline becomes a
		// line break.
		assertEquals(0, St2Flexmark.filetoHTML("doc.md", out, dir.toString(), 1, 0, 0));
		html = Files.readString(Path.of(out));
		assertTrue(html.contains("<img src=\"img/pic.png\""), html);
		assertTrue(html.contains("first<br />\nsecond"), "hard wrap");
	}

	@Test
	void flexmarkStringWithAndWithoutExtensions() {
		// The string form with a last flag of 1 turns ++ into ins and ^ into sup; without that
		// argument the marks stay literal.
		assertEquals("<p><ins>in</ins> 2<sup>10</sup></p>\n", St2Flexmark.filetoHTML("++in++ 2^10^", dir.toString(), 0, 0, 1));
		assertEquals("<p>++in++ 2^10^</p>\n", St2Flexmark.filetoHTML("++in++ 2^10^", dir.toString(), 0, 0));
	}

	@Test
	void missingInputLeavesTheOutputAlone() throws Exception {
		String out = write("keep.html", "keep");
		// For both routes, a missing input returns -1 and the existing output is not overwritten.
		assertEquals(-1, St2Flexmark.filetoHTML("none.md", out, dir.toString(), 0, 0, 0));
		assertEquals("keep", Files.readString(Path.of(out)));
		assertEquals(-1, St2Dyndoc.filetoHTML(dir.resolve("none.md").toString(), out, 0, 0));
		assertEquals("keep", Files.readString(Path.of(out)));
	}

	@Test
	void pegdownFileAndString() throws Exception {
		String in = write("doc.md", MD);
		String out = dir.resolve("peg.html").toString();
		assertEquals(0, St2Dyndoc.filetoHTML(in, out, 0, 1));
		String html = Files.readString(Path.of(out));
		// This route gives the heading an anchor and writes br without a space.
		assertTrue(html.contains("<h1><a href=\"#heading\" name=\"heading\">Heading</a></h1>"), html);
		assertTrue(html.contains("first<br/>second"), html);
		assertEquals("<p><em>x</em></p>", St2Dyndoc.filetoHTML("*x*", 0));
	}

	@Test
	void base64RoundTripGivesTheSameBytes() throws Exception {
		picture();
		// The PNG is encoded to text, checked to hold no zero byte, then decoded back; both paths
		// are relative to the directory argument.
		assertEquals(0, Base64Utils.bse64EncodeFileTo("img/pic.png", "pic.b64", dir.toString()));
		assertFalse(Files.readString(dir.resolve("pic.b64")).contains("\0"));
		assertEquals(0, Base64Utils.bse64DecodeFileTo("pic.b64", "back.png", dir.toString()));
		assertArrayEquals(Files.readAllBytes(dir.resolve("img/pic.png")), Files.readAllBytes(dir.resolve("back.png")));
	}
}
