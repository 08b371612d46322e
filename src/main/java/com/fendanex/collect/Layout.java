/*
 * Describes a table layout as row, column and table lists of Term objects and renders it as a
 * "collect layout" command string. Each axis's terms are joined by spaces and wrapped in
 * parentheses.
 */
package com.fendanex.collect;

public class Layout {
	public Term[] row;
	public Term[] column;
	public Term[] table;
	
	/**
	 * Axes that are not given become empty arrays rather than null, so getTermSpec can always loop
	 * over them.
	 */
	public Layout() {
		this.row = new Term[0];
		this.column = new Term[0];
		this.table = new Term[0];
	}
	
	public Layout(Term row) {
		this.row = new Term[] {row};
		this.column = new Term[0];
		this.table = new Term[0];
	}

	public Layout(Term row, Term column) {
		this.row = new Term[] {row};
		this.column = new Term[] {column};
		this.table = new Term[0];
	}

	public Layout(Term row, Term column, Term table) {
		this.row = new Term[] {row};
		this.column = new Term[] {column};
		this.table = new Term[] {table};
	}

	/**
	 * Array constructors store the caller's arrays themselves, so later changes to those arrays
	 * show up in the spec.
	 */
	public Layout(Term[] row) {
		this.row = row;
		this.column = new Term[0];
		this.table = new Term[0];
	}

	public Layout(Term[] row, Term[] column) {
		this.row = row;
		this.column = column;
		this.table = new Term[0];
	}

	public Layout(Term[] row, Term[] column, Term[] table) {
		this.row = row;
		this.column = column;
		this.table = table;
	}
	
	/**
	 * Joins term specs with single spaces and returns "" for an empty list.
	 */
	private String getTermSpec(Term[] termList) {
		String result = "";
		String space = "";
		for (Term trm: termList) {
			result += space + trm.getSpec();
			space = " ";
		}
		return result;
	}
	
	public String getRowSpec() {
		return this.getTermSpec(this.row);
	}

	public String getColumnSpec() {
		return this.getTermSpec(this.column);
	}

	public String getTableSpec() {
		return this.getTermSpec(this.table);
	}

	/**
	 * A layout with one row term "a" and no other terms yields "collect layout (a) () ()". Empty
	 * axes still produce their parentheses.
	 */
	public String getSpec() {
		String result = "collect layout";
		result += " (" + this.getRowSpec() + ")";
		result += " (" + this.getColumnSpec() + ")";
		result += " (" + this.getTableSpec() + ")";
		return result;
	}

	@Override
	public String toString() {
		return this.getSpec();
	}
}
