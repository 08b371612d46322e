/*
 * Checks in one sequence that styles and a layout stored for a table come back from CollectAPI,
 * and that each store raises the changed flag. The collection, dimension, level, button and export
 * queries are then answered from the state those two stores leave behind. The order matters: the
 * flag is reset before each store, so each assertTrue sees only the effect of the store just made.
 */
package com.fendanex.collect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Launcher;

class CollectAPITest {

	@Test
	void stylesAndLayoutComeBackAndChangesAreReported() {
		Launcher.load();
		// The flag is cleared first, so the assertFalse below does not depend on calls made
		// earlier in the same JVM.
		CollectAPI.resetChanged();
		assertFalse(CollectAPI.isChanged());

		Style[] styles = { new Style("Numeric format", new FormatStyles("%9.2f", "%s"), FormatStyles.class),
				new Style("Top border", new BorderStyles("top", "1pt", "single", "black", ""), BorderStyles.class) };
		CollectAPI.setStyles("results", "Table1", styles);
		assertTrue(CollectAPI.isChanged());
		Style[] back = CollectAPI.getStyles("results", "Table1");
		assertEquals(2, back.length);
		// The check is assertSame, not assertEquals: the returned style holds the very data object
		// that was passed in.
		assertSame(styles[0].theData, back[0].theData);
		assertEquals("%9.2f", ((FormatStyles) back[0].theData).getNformat());

		CollectAPI.resetChanged();
		Layout layout = new Layout(new Term(new Dim[] { new Dim("colname", new String[] { "mpg", "weight" }),
				new Dim("result") }), new Term(new Dim("cmdset", new String[] { "1", "2 b" })));
		CollectAPI.setLayout("Table1", layout);
		assertTrue(CollectAPI.isChanged());
		assertSame(layout, CollectAPI.getLayout("Table1"));
		// The command joins the first term's dimensions with #, lists levels in brackets, quotes a
		// level with a space such as 2 b, and writes () for the empty third term.
		assertEquals("collect layout (colname[mpg weight]#result) (cmdset[1 \"2 b\"]) ()", CollectAPI.getLayoutCommand("Table1"));

		assertEquals("results", CollectAPI.getCurrent());
		assertArrayEquals(new String[] { "results" }, CollectAPI.getCollections());
		assertArrayEquals(new String[] { "colname", "result", "cmdset" }, CollectAPI.getDimensions("results"));
		assertArrayEquals(new String[] { "mpg", "weight" }, CollectAPI.getLevels("results", "colname"));
		// Row 1 is the second level, 2 b, and its label is the level itself.
		assertArrayEquals(new String[] { "2 b", "2 b" }, CollectAPI.getLevLabelPairs("results", "cmdset")[1]);
		assertEquals("Table1", CollectAPI.getTablesButtonLabels()[0][0]);
		assertTrue(CollectAPI.isExportable("docx"));
		assertFalse(CollectAPI.isExportable("exe"));
	}
}
