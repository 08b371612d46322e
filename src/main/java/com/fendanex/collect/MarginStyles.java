/*
 * Holds the width for one side of a cell margin and builds a label naming that side.
 */
package com.fendanex.collect;

public class MarginStyles {
	private CellSide side = CellSide.top;
	private String width;
	
	/**
	 * Parses the side the same way as the border holder: an exact, case-sensitive "right",
	 * "bottom" or "left", with anything else left as top. A null side throws NullPointerException.
	 */
	public MarginStyles(String side, String width) {
		if (side.equals("right")) {
			this.side = CellSide.right;
		} else if (side.equals("bottom")) {
			this.side = CellSide.bottom;
		} else if (side.equals("left")) {
			this.side = CellSide.left;
		}
		this.width = width;
	}
	/**
	 * For example, side "bottom" returns "Bottom margin width".
	 */
	public String getLabelWidth() {
		String s = "";
		switch(this.side) {
			case top:
				s = "Top margin width";
				break;
			case right:
				s = "Right margin width";
				break;
			case bottom:
				s = "Bottom margin width";
				break;
			case left:
				s = "Left margin width";
				break;
		}
		return s;
	}
	public CellSide getSide() {
		return side;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
}
