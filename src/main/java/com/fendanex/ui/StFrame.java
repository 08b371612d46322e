package com.fendanex.ui;

import com.fendanex.sfi.SFIToolkit;
import com.fendanex.sfi.util.Platform;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * A wrapper class for {@link JFrame}.  It manages the default and the close operation
 * while providing access to the actual {@link JFrame} instance.
 */
public class StFrame
{
	/**
	 * The {@link JFrame} instance.  Do not access directly - use {@link #getFrame()}
	 * to get the instance (if it does not exist, it will be created).
	 * Once created, subsequent calls to {@link #getFrame()} returns the same object.
	 * To make the frame appear again after it has been closed, use {@link #showIfExists()}
	 */
	private JFrame frame = null;
		
	/**
	 * Dialog icon - scaled where possible
	 */
	private Image image = null;
	
	/**
	 * Default button for this frame
	 */
	private JButton defaultButton = null;

	/**
	 * UIManager settings are process-wide, so this changes the look and feel for every Swing
	 * component created later, not just this frame.
	 */
	public StFrame() throws PlatformNotSupportedException {
		String msg = "failed to set look and feel";
		
		try {
			if (Platform.isWindows()) {
		        UIManager.setLookAndFeel( 
		        UIManager.getSystemLookAndFeelClassName());
			}
			else if (Platform.isUnix()) {
			 	boolean nimbusFound = false;
			 	
			 	try {
			 		for (UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels()) {
			 			if ("Nimbus".equals(laf.getName())) {
			 				UIManager.setLookAndFeel(laf.getClassName());
			 				nimbusFound = true;
			 				// This must run after Nimbus is installed, because
			 				// getLookAndFeelDefaults belongs to the current look and feel.
			 				setSysWindowBg();
			 			}
			 		}
			 	}
			 	catch (Exception e) {
			 		// nimbus not installed.... even if it is, 
			 		// no control bg is set 
			 	}
			 		
			 	// This is also reached when an exception stops the search before Nimbus was set.
			 	if (!nimbusFound) {
			 		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			 	}
			 }
			else if (Platform.isSolaris()) {
			}
		} catch (UnsupportedLookAndFeelException e) {
			// A failure is only logged, and the earlier look and feel remains.
			SFIToolkit.errorDebug(msg);
		} catch (IllegalAccessException e) {
			SFIToolkit.errorDebug(msg);
		} catch (InstantiationException e) {
			SFIToolkit.errorDebug(msg);
		} catch (ClassNotFoundException e) {
			SFIToolkit.errorDebug(msg);
		}
		
	}
	
	/**
	 * Get the JFrame. If it doesn't exist, it will be created.
	 */
	public JFrame getFrame() {
		// The frame is created lazily and reused on later calls.
		if (frame == null)
			createFrame();		
		return frame;
	}
	
	/**
	 * If the frame exists, set it's visibility property to true. If the a
	 * default button has been set, set it to be the default button, then
	 * return true.  Otherwise return false without doing anything.
	 * @return if frame exists, return true. otherwise, return false.
	 */
	public boolean showIfExists() {
		if (frame != null){
			frame.setVisible(true);
			
			// Restore the frame from a minimized state.
			frame.setState(Frame.NORMAL);
			if (defaultButton != null)
				frame.getRootPane().setDefaultButton(defaultButton);
			return true;
		}
		return false;
	}

	/**
	 * Sets the default button for the frame.
	 * Note: if button is null, setDefaultButton will
	 * set the defaultButton to null, clearing whatever button
	 * was previously set.
	 * @param button the desired default button
	 */
	public void setDefaultButton(JButton button){
		defaultButton = button;
		// The frame must already exist through getFrame(), or this dereferences null.
		frame.getRootPane().setDefaultButton(button);
	}
	
	/**
	 * Dispose the frame.
	 */
	public void disposeFrame(){
		frame.dispose();
	}
	
	/**
	 * Creates the JFrame that will be wrapped by this object
	 */
	private JFrame createFrame() {
		if (frame == null)	{
			frame = new JFrame();
			
			// The scale is relative to 96 dpi. 144 dpi gives 1.5 and the 24px icon. Only exact
			// 1.25, 1.5, 1.75 and 2.0 match, so 110 dpi (about 1.15) falls to the base icon.
			int screenRes = Toolkit.getDefaultToolkit().getScreenResolution(); 
			double scalingFactor = screenRes  / 96.0;

			URL u;
			if (scalingFactor > 2) 
				u = this.getClass().getClassLoader().getResource("com/fendanex/ui/ico_dialog_40.png");
			else if (scalingFactor == 2.0) 
				u = this.getClass().getClassLoader().getResource("com/fendanex/ui/ico_dialog_32.png");				
			else if (scalingFactor == 1.75) 
				u = this.getClass().getClassLoader().getResource("com/fendanex/ui/ico_dialog_28.png");
			else if (scalingFactor == 1.5) 
				u = this.getClass().getClassLoader().getResource("com/fendanex/ui/ico_dialog_24.png");				
			else if (scalingFactor == 1.25) 
				u = this.getClass().getClassLoader().getResource("com/fendanex/ui/ico_dialog_20.png");				
			else 
				u = this.getClass().getClassLoader().getResource("com/fendanex/ui/ico_dialog.png");

			image =  Toolkit.getDefaultToolkit().getImage(u);
			frame.setIconImage(image);
			
			//default close operation
			frame.addWindowListener(new WindowAdapter(){ 
				  public void windowClosing(WindowEvent e) 
			      {
					frame.dispose();
			      }			
			});
			
			frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			
		}
		return frame;
	}
	
	private static native int _getSysWindowBg();
	private static void setSysWindowBg() {

		if (Platform.isUnix() || Platform.isSolaris()) {

			// The value is unpacked as ARGB. For example, 0xFFEFEFEF gives r=g=b=239, sum 717,
			// which is applied.
			int c = _getSysWindowBg();

			int a = (c >> 24) & 0xFF;
			int r = (c >> 16) & 0xFF;
			int g = (c >> 8) & 0xFF;
			int b = (c >> 0) & 0xFF;
		
			// If the channel sum is below 200, the dark background is ignored and the
			// look-and-feel defaults stay.
			if ((r+g+b) >= 200) {
				Color color = new Color(r,g,b);
				UIManager.put("control", color);
				UIManager.getLookAndFeelDefaults().put
					("background",color);
				UIManager.getLookAndFeelDefaults().put
					("Panel.background", color);
			}
		}
	}
}
