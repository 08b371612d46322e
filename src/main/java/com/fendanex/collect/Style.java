/*
 * Pairs a display label with a data object and a Class token; clazz is not checked against
 * theData's actual type.
 */
package com.fendanex.collect;

public class Style {
	public String label;
	public Object theData;
	public Class<? extends Object> clazz;
	
	public Style(String label, Object theData, Class<? extends Object> clazz) {
		this.label = label;
		this.theData = theData;
		this.clazz = clazz;
	}
}
