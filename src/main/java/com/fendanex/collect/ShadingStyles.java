/*
 * Holds a background color, a foreground color and a fill pattern as plain strings, each with a
 * fixed display label. None of the values are checked or parsed here, and the setters replace them
 * as given.
 */
package com.fendanex.collect;

public class ShadingStyles {
	private String backgroundColor;
	private String foregroundColor;
	private String fillPattern;
	
	public ShadingStyles(String backgroundColor, String foregroundColor, String fillPattern) {
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.fillPattern = fillPattern;
	}
	
	/**
	 * These labels are constants and do not depend on the stored colors or pattern.
	 */
	public String getLabelBackgroundColor() {
		return "Background color";
	}
	public String getLabelForegroundColor() {
		return "Foreground color";
	}
	public String getLabelFillPattern() {
		return "Fill pattern";
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public String getForegroundColor() {
		return foregroundColor;
	}
	public void setForegroundColor(String foregroundColor) {
		this.foregroundColor = foregroundColor;
	}
	public String getFillPattern() {
		return fillPattern;
	}
	public void setFillPattern(String fillPattern) {
		this.fillPattern = fillPattern;
	}
}
