/*
 * Holds a numeric format and a string format, each with a fixed display label that does not depend
 * on the stored value.
 */
package com.fendanex.collect;

public class FormatStyles {
	private String nformat;
	private String sformat;
	
	public FormatStyles(String nformat, String sformat) {
		this.nformat = nformat;
		this.sformat = sformat;
	}

	public String getLabelNformat() {
		return "Numeric format";
	}

	public String getLabelSformat() {
		return "String format";
	}

	public String getNformat() {
		return nformat;
	}

	public void setNformat(String nformat) {
		this.nformat = nformat;
	}

	public String getSformat() {
		return sformat;
	}

	public void setSformat(String sformat) {
		this.sformat = sformat;
	}
}
