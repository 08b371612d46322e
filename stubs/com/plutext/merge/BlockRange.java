/*
 * Stand-in for Plutext's closed merge library (com.plutext.merge), which cannot be had here.
 * Written from what com.fendanex.docx.Document calls: a block is a whole document whose body
 * DocumentBuilder appends in order. Each setting has the one value Document sets, and the merge does
 * that: RENAME_RETAIN (styles the target lacks are added), ADD_NEW_LIST (lists get new numbers),
 * DEFAULT headers and footers (the first document's) and NONE section breaks.
 */
package com.plutext.merge;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class BlockRange {

	public enum StyleHandler { RENAME_RETAIN }

	public enum NumberingHandler { ADD_NEW_LIST }

	public enum HfBehaviour { DEFAULT }

	public enum SectionBreakBefore { NONE }

	final WordprocessingMLPackage source;

	public BlockRange(WordprocessingMLPackage source) {
		this.source = source;
	}

	public void setStyleHandler(StyleHandler styleHandler) {
		// the merge does the one behaviour this stand-in knows
	}

	public void setNumberingHandler(NumberingHandler numberingHandler) {
		// the merge does the one behaviour this stand-in knows
	}

	public void setRestartPageNumbering(boolean restartPageNumbering) {
		// the merge does the one behaviour this stand-in knows
	}

	public void setHeaderBehaviour(HfBehaviour headerBehaviour) {
		// the merge does the one behaviour this stand-in knows
	}

	public void setFooterBehaviour(HfBehaviour footerBehaviour) {
		// the merge does the one behaviour this stand-in knows
	}

	public void setSectionBreakBefore(SectionBreakBefore sectionBreakBefore) {
		// the merge does the one behaviour this stand-in knows
	}
}
