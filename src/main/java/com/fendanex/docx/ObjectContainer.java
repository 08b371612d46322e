/*
 * Anything that can take an arbitrary content object appended to its body.
 */
package com.fendanex.docx;

public interface ObjectContainer {
	public void addObject(Object obj);
}
