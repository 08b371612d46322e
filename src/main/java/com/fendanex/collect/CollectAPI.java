/*
 * Declares static native entry points for reading and updating collections, dimensions, levels,
 * styles, layouts, export targets and change or break-key flags. A native library bound at run
 * time supplies the method bodies. Calling any of them before that library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.fendanex.collect;

public class CollectAPI {
	
	static native public boolean isChanged();

	static native public void resetBreakKey();

	static native public boolean isExportable(String target);

	static native public void resetChanged();

	static native public String[][] getTablesButtonLabels();

	static native public String[] getCollections();

	static native public String getCurrent();

	static native public String[] getDimensions(String collection);

	static native public String[][] getDimLabelPairs(String collection);

	static native public String[] getLevels(String collection, String dimension);

	static native public String[][] getLevLabelPairs(String collection, String dimension);

	static native public String[] getExportTargets();

	/**
	 * Styles cross the native boundary as Style objects, so the native side must build and read
	 * that class's public fields.
	 */
	static native public Style[] getStyles(String collection, String table);

	static native public void setStyles(String collection, String table, Style[] styles);

	/**
	 * Layouts are passed as Layout objects, and their public row, column and table arrays are read
	 * directly.
	 */
	static native public Layout getLayout(String table);

	static native public String getLayoutCommand(String table);
	
	static native public void setLayout(String table, Layout layout);

	static native public String[] getAlsoMatched(String table);
}
