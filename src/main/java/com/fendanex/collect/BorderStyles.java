/*
 * Holds one side's border settings as strings (width, pattern, color and an SMCL control value)
 * and supplies a display label for each setting that names that side. The side is fixed when the
 * object is built and has no setter, so every label getter switches on the same stored side. The
 * four values can be changed later through the setters.
 */
package com.fendanex.collect;

public class BorderStyles {
	/**
	 * Top is the fallback: the constructor only overrides it for an exact match of another side's
	 * name.
	 */
	private CellSide side = CellSide.top;
	private String width;
	private String pattern;
	private String color;
	private String smcl;
	
	/**
	 * The side is matched case-sensitively, so "Right", "top" or any unknown text all leave the
	 * side at top. A null side throws NullPointerException because equals is called on it.
	 */
	public BorderStyles(String side, String width, String pattern, String color, String smcl) {
		if (side.equals("right")) {
			this.side = CellSide.right;
		} else if (side.equals("bottom")) {
			this.side = CellSide.bottom;
		} else if (side.equals("left")) {
			this.side = CellSide.left;
		}
		this.width = width;
		this.pattern = pattern;
		this.color = color;
		this.smcl = smcl;
	}
	
	/**
	 * For example, a border built with side "left" returns "Left border width". Because side is
	 * never null, one case always matches and the empty default is not returned.
	 */
	public String getLabelWidth() {
		String s = "";
		switch(this.side) {
			case top:
				s = "Top border width";
				break;
			case right:
				s = "Right border width";
				break;
			case bottom:
				s = "Bottom border width";
				break;
			case left:
				s = "Left border width";
				break;
		}
		return s;
	}

	public String getLabelPattern() {
		String s = "";
		switch(this.side) {
			case top:
				s = "Top border pattern";
				break;
			case right:
				s = "Right border pattern";
				break;
			case bottom:
				s = "Bottom border pattern";
				break;
			case left:
				s = "Left border pattern";
				break;
		}
		return s;
	}

	public String getLabelColor() {
		String s = "";
		switch(this.side) {
			case top:
				s = "Top border color";
				break;
			case right:
				s = "Right border color";
				break;
			case bottom:
				s = "Bottom border color";
				break;
			case left:
				s = "Left border color";
				break;
		}
		return s;
	}

	/**
	 * This follows the same switch as the other label getters, with "SMCL control" as the suffix.
	 */
	public String getLabelSmcl() {
		String s = "";
		switch(this.side) {
			case top:
				s = "Top border SMCL control";
				break;
			case right:
				s = "Right border SMCL control";
				break;
			case bottom:
				s = "Bottom border SMCL control";
				break;
			case left:
				s = "Left border SMCL control";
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

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSmcl() {
		return smcl;
	}

	public void setSmcl(String smcl) {
		this.smcl = smcl;
	}
}
