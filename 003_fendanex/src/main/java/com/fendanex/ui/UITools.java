package com.fendanex.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public final class UITools 
{	
	/** Never instantiate this class. */
	private UITools()
	{
		
	}
	
	/**
	 * Queue a command for execution in Stata
	 * 
	 * @param command - the command to execute
	 * @param addAsConsoleInput - whether to treat the command as console input
	 */
	public static native void queue(String command, boolean addAsConsoleInput);

	/** 
	 * Determine if Stata is currently busy.
	 * 
	 *  @return true when Stata should be considered busy
	 */
	public static native boolean isStataBusy();
	
	/**
	 * Executes the given command.
	 */
	public static native int execute(String command);
	
	/**
	 * Shows a dialog with the given message, title and options.
	 */
	public static native boolean showDialog(String message, String title, String options);
	
	/**
	 * The isShowing check is required because getLocationOnScreen throws
	 * IllegalComponentStateException for a component not on screen. A hidden or absent parent
	 * falls back to screen centering.
	 */
	public static void centerOnParent(final Window toCenter) {
		
		Container parent = toCenter.getParent();
		if (parent == null || !parent.isShowing())
			centerOnScreen(toCenter);
		else
			center(toCenter,
			 new Rectangle(parent.getLocationOnScreen(), parent.getSize()));
	}
	
	public static void centerOnScreen(final Window toCenter) {
		
		Toolkit toolKit = Toolkit.getDefaultToolkit();
		final Rectangle rcScreen = new Rectangle(toolKit.getScreenSize());
		
		Dimension size = toCenter.getSize();
		final Dimension parentSize =
			new Dimension(rcScreen.width, rcScreen.height);
		// Clamping to the screen keeps the centered x and y at or beyond the screen origin, so an
		// oversized window is never pushed off the left or top.
		if (size.height > parentSize.height)
			size.height = parentSize.height;
		if (size.width > parentSize.width)
			size.width = parentSize.width;
		toCenter.setSize(size);

		center(toCenter, rcScreen);
	}

	private static void center(final Window toCenter, final Rectangle parent){
		
		if (toCenter == null || parent == null)
			throw new IllegalArgumentException("null Window or Rectangle passed");

		Dimension size = toCenter.getSize();
		
		// Integer halving. For example, a 1920x1080 area at 0,0 with an 800x600 window gives
		// x=560, y=240.
		int x = ((parent.width - size.width) / 2) + parent.x;
		
		int y = (parent.height - size.height) / 2 + parent.y;
		
		// Keep the title bar from going above the top of the area.
		if (y < parent.y) 
			y = parent.y;
		
		toCenter.setLocation(x, y);		
	}
}
