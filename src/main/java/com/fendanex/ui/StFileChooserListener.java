/*
 * Callback that StFileChooser runs on the event thread when setFiles receives a selection.
 */
package com.fendanex.ui;

public interface StFileChooserListener {
	public void filesSelected();
}
