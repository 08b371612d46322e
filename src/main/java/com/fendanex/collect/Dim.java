/*
 * Models a named dimension with an optional list of levels and renders it as a text spec.
 */
package com.fendanex.collect;

public class Dim {
	public String name;
	public String[] levels;
	
	public Dim(String name) {
		this.name = name;
		this.levels = new String[0];
	}
	
	public Dim(String name, String[] levels) {
		this.name = name;
		this.levels = levels;
	}
	
	/**
	 * For example, name "year" with levels ["2010", "new york"] gives year[2010 "new york"]. With
	 * no levels, the result is just the name.
	 */
	public String getSpec() {
		String result = this.name;
		if (this.levels.length > 0) {
			boolean first = true;
			result += "[";
			for (String lev: this.levels) {
				if (!first) result += " ";
				// A level containing a space is quoted so it stays a single token inside the
				// brackets.
				if (lev.contains(" ")) {
					lev = "\"" + lev + "\"";
				}
				result += lev;
				first = false;
			}
			result += "]";
		}
		return result;
	}

	@Override
	public String toString() {
		return this.getSpec();
	}
}
