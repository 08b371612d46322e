/*
 * Base dialog that closes on Escape and on Enter through overridable hooks, and reapplies a chosen
 * default button each time it is shown. Subclasses override onOK and onCancel; both dispose the
 * dialog by default.
 */
package com.fendanex.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class StDialog extends JDialog {
	private JButton defaultBtn = null;

	public StDialog() { this((Frame) null, false); }
	public StDialog(Frame owner) { this (owner, false);}
    public StDialog(Frame owner, boolean modal) {this(owner, null, modal);}
    public StDialog(Frame owner, String title) {this(owner, title, false); }
    public StDialog(Frame owner, String title, boolean modal) {
    	super (owner, title, modal);
    }
    public StDialog(Dialog owner) { this (owner, false); }
    public StDialog(Dialog owner, boolean modal) { this(owner, null, modal);}
    public StDialog(Dialog owner, String title) { this(owner, title, false); }
    /**
     * Only the Dialog-owned constructors set DISPOSE_ON_CLOSE; the Frame-owned ones keep JDialog's
     * default close operation.
     */
    public StDialog(Dialog owner, String title, boolean modal) {
    	super (owner, title, modal);
    	this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);		
    }

    /**
     * The button is stored so setVisible can apply it again. getRootPane returns the pane built by
     * createRootPane.
     */
    public void setDefaultButton(JButton button) {
    	defaultBtn = button;		
    	getRootPane().setDefaultButton(defaultBtn);
    }

    protected void onCancel() {
    	this.dispose();
    }
    
    protected void onOK() {
    	this.dispose();
    }

    @Override
    public void setVisible(boolean b) {
    
        // Reapplied on every show, so the stored button is the default again even if the root
        // pane's default was changed while the dialog was hidden.
        if (defaultBtn!=null)
        	rootPane.setDefaultButton(defaultBtn);
        super.setVisible(b);
    }

    @Override
    protected JRootPane createRootPane() {
        ActionListener actionListenerCancel = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                onCancel();
            }
        };
        
        ActionListener actionListenerOK = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                onOK();
            }
        };
        
        JRootPane rootPane = new JRootPane();
        KeyStroke cancel = 
        	KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 
        			0);
        
        // WHEN_IN_FOCUSED_WINDOW makes the key work wherever focus sits inside the dialog, not
        // only on the root pane.
        rootPane.registerKeyboardAction(actionListenerCancel, 
                cancel, JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke enter = 
			KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 
					0);
		rootPane.registerKeyboardAction(actionListenerOK, 
				enter, JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }
}
