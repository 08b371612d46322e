/*
 * A term is one or more dimensions joined into a single layout entry.
 */
package com.fendanex.collect;

public class Term {
	public Dim[] elements;
	
	public Term(Dim element) {
		this.elements = new Dim[] {element};
	}
	
	public Term(Dim[] elements) {
		this.elements = elements;
	}
	
	/**
	 * For example, dimensions a and b[1 2] give "a#b[1 2]". An empty element array gives "".
	 */
	public String getSpec() {
		String result = "";
		String hash = "";
		for (Dim el: this.elements) {
			result += hash + el.getSpec();
			hash = "#";
		}
		return result;
	}

	@Override
	public String toString() {
		return this.getSpec();
	}
}
