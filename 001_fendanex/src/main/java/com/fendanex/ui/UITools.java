/*
 * Gathers native entry points, including the file dialog used by StFileChooser, along with helpers
 * that centre a window on its parent or on the screen. centerOnParent falls back to centerOnScreen
 * when the parent is missing or not showing. Both paths end in center, which places the window
 * inside a given rectangle.
 */
package com.fendanex.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public final class UITools {
    private UITools() {}

    public static native void queue(String command, boolean async);
    public static native boolean isStataBusy();
    public static native int execute(String command);

    public static native boolean showDialog(String name, String title, String text);

    public static void centerOnParent(Window window) {
        Container parent = window.getParent();
        if (parent == null || !parent.isShowing()) {
            centerOnScreen(window);
        } else {
            center(window, new Rectangle(parent.getLocationOnScreen(), parent.getSize()));
        }
	}

    /**
     * The window is first shrunk to fit the screen, so center never produces a negative offset.
     */
    public static void centerOnScreen(Window window) {
        Toolkit toolKit = Toolkit.getDefaultToolkit();
        Rectangle rcScreen = new Rectangle(toolKit.getScreenSize());
        Dimension size = window.getSize();
        Dimension parentSize = new Dimension(rcScreen.width, rcScreen.height);
        if (size.height > parentSize.height)
            size.height = parentSize.height;
        if (size.width > parentSize.width)
            size.width = parentSize.width;
        window.setSize(size);
        center(window, rcScreen);
    }

    private static void center(Window window, Rectangle r) {
        if (window == null || r == null) {
            throw new IllegalArgumentException("null Window or Rectangle passed");
        }
        Dimension size = window.getSize();
        // For a 1920x1080 screen at the origin and an 800x600 window this gives (560, 240). y is
        // then clamped so the top edge never rises above the rectangle, while x is left as
        // computed.
        int x = (r.width - size.width) / 2 + r.x;
        int y = (r.height - size.height) / 2 + r.y;
        if (y < r.y) {
            y = r.y;
        }
        window.setLocation(x, y);
    }

    public static native void view(String filename);
    
    public static native int _getSysWindowBg();
    
    /**
     * Package-private; StFileChooser treats an empty returned array as no selection.
     */
    static native String [] stFileDialog(String windowClass, String title, String directory, String filters, boolean save, boolean multiSelect);
}
