/*
 * Reset button whose icon size follows the screen's DPI, scaled against 96 DPI.
 */
package com.fendanex.ui;

import com.fendanex.StImportDelimitedUI_Range;

import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class StResetButton extends JButton {
	private static final long serialVersionUID = 1L;
	
	public StResetButton() {
		super();
		int screenRes = Toolkit.getDefaultToolkit().getScreenResolution(); 
		double scalingFactor = screenRes  / 96.0;
		String fname = "/com/fendanex/ui/ico_reset.png";
		
		// Only the exact factors 1.25, 1.5, 1.75 and 2, or any factor above 2, pick another file.
		// 144 DPI gives 1.5 and ico_reset_24.png, while 110 DPI (about 1.15) keeps the default
		// icon.
		if (scalingFactor > 2.0) 
			fname = "/com/fendanex/ui/ico_reset_40.png";
		else if (scalingFactor == 2.0) 
			fname = "/com/fendanex/ui/ico_reset_32.png";				
		else if (scalingFactor == 1.75) 
			fname = "/com/fendanex/ui/ico_reset_28.png";
		else if (scalingFactor == 1.5) 
			fname = "/com/fendanex/ui/ico_reset_24.png";				
		else if (scalingFactor == 1.25) 
			fname = "/com/fendanex/ui/ico_reset_20.png";
		
		// The leading slash makes the path absolute, so it resolves from the classpath root
		// whatever package the loading class is in.
		setIcon(new ImageIcon(StImportDelimitedUI_Range.class.getResource(fname)));

	}
}
