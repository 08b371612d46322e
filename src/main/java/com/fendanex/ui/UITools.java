/*
 * Static helpers for window placement, display scaling, Java version detection and global fonts,
 * next to native methods whose bodies live outside Java. Centering funnels through center, which
 * takes a target rectangle from the owner window, the screen, or the four native _getWindow*
 * values. The scale helpers multiply pixel sizes by a factor that can exceed 1.0 only on Java 8
 * and earlier. getJavaMajorVersion drives that choice, the Retina check and the rectangle
 * conversion in centerOnStata.
 */
package com.fendanex.ui;

import com.fendanex.sfi.util.Platform;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class UITools {
	/**
	 * Private constructor: no instances, only static members.
	 */
	private UITools() {
	}
	
	static public native void queue (String c, boolean nested);
	
	static public native boolean isStataBusy ();
	
	static public native boolean isStataModal ();
	
	static public native int execute (String c);
	
    static public native boolean showDialog(String type, String title, String msg);
    
    static public native void registerWindows();

	static public void centerOnParent(Window window) {
		Container          parent = window.getOwner();
		// Falls back to the native window rectangle when there is no owner or the owner is hidden,
		// since getLocationOnScreen needs a showing component.
		if (parent == null || !parent.isShowing()){
			centerOnStata(window);
		} else {
			center(window, new Rectangle(parent.getLocationOnScreen(),
						           parent.getSize()));
		}
	}
	
	static public void centerOnScreen(Window window) {
	    Toolkit     toolKit = Toolkit.getDefaultToolkit ();
	    Rectangle   rcScreen = new Rectangle(toolKit.getScreenSize ());
	    
        // The window is first clipped to the screen size so that centering never puts its top-left
        // corner off screen.
        Dimension size = window.getSize();        
        Dimension parent = new Dimension (rcScreen.width, rcScreen.height);
        if (size.height > parent.height) {
                size.height = parent.height;
        }
        if (size.width > parent.width) {
                size.width = parent.width;
        }
        window.setSize(size);
	    
	    center(window, rcScreen);
	}
	
	static private void center (Window window, Rectangle r) {
        if (window == null || r == null){
	    		throw (new IllegalArgumentException("null Window or Rectangle passed"));
	    	}
	    	
        Dimension          size = window.getSize();

	    // With r = (100, 50, 800, 600) and a 400x700 window, x = 300 and y = 0, which is then
	    // raised to 50. Only y is clamped, so a window wider than r can start left of r.x.
	    int                x = (r.width - size.width) / 2 + r.x,
	                       y = (r.height - size.height) / 2 + r.y;
	    
	    if (y < r.y) {
	    		y = r.y;	    	
	    }
	    
	    window.setLocation(x, y);
	}
	
	static public void centerOnStata (Window window) {
		Rectangle r = new Rectangle (_getWindowX (),
		                             _getWindowY (),
		                             _getWindowCX (),
		                             _getWindowCY ());
		
		// On Java 9 and later the native rectangle is divided by screenRes/96: at 144 dpi the
		// scale is 1.5 and a width of 1200 becomes 800.
		if (UITools.getJavaMajorVersion() >= 9) {
			int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
			double scale = 1.0;

			scale = screenRes/96.0;
			r.width = (int) ((1/scale)*r.width);
			r.height = (int) ((1/scale)*r.height);
			r.x = (int) ((1/scale)*r.x);
			r.y = (int) ((1/scale)*r.y);
		}
		center (window, r);
	}
	
    /**
     * True only if a single screen configuration contains the whole rectangle; one spread across
     * two monitors returns false.
     */
    static public boolean isRectFullyVisible(Rectangle rect) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (int j = 0; j < gs.length; j++) {
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration[] gc = gd.getConfigurations();
            for (int i=0; i < gc.length; i++) {
               if(gc[i].getBounds().contains(rect)){
                   return true;
               }
            }
        }
        return false;
    }

	static public native void view (String s);

	static public native int _getSysWindowBg();
	static public native int _getWindowX ();
	static public native int _getWindowY ();
	static public native int _getWindowCX ();
	static public native int _getWindowCY ();
	public static native int _getSnLast();	
	static public native boolean _isDarkThemeAcive();
	
	/**
	 * Package-private and used by StFileChooser, which passes bSaveMode true from showSaveDialog
	 * and false from showOpenDialog.
	 */
	static native void stFileDialog (StFileChooser chooser, String windowClass, String win, String directory, String filters, boolean bSaveMode, boolean multiselect);
	
	private static boolean isOnRetinaDisplayJava8() {
        GraphicsConfiguration graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        GraphicsDevice device;

        if (graphicsConfiguration == null) {
            device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        } else {
            device = graphicsConfiguration.getDevice();
        }

        try {
            // The method is looked up by reflection on the device's runtime class. Only an Integer
            // result of 2 counts, and any reflective failure gives false.
            Method getScaleFactorMethod = device.getClass().getMethod("getScaleFactor");

            Object scale = getScaleFactorMethod.invoke(device);

            return scale instanceof Integer && ((Integer) scale == 2);

        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
	
	private static boolean isOnRetinaDisplayJava9() {
		 GraphicsConfiguration gfxConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

	     AffineTransform transform = gfxConfig.getDefaultTransform();
	     // Any scaling in the default transform, not just 2x, counts as Retina here.
	     return !transform.isIdentity();
	}
	
	public static boolean isRetina() {
		if (Platform.isMac()) {
			if (getJavaMajorVersion() >= 9) {
				return isOnRetinaDisplayJava9();
			} else {
				return isOnRetinaDisplayJava8();
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Java 9 and later return 1.0. Older versions return 1.0 on Mac and dots per inch over 96 on
	 * Windows and other systems, never below 1.0. At 120 dpi the factor is 1.25 and scaleX(10) =
	 * ceil(12.5) = 13; at 72 dpi the 0.75 is raised to 1.0.
	 */
	public static double getScaleFactor() {
		int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
		double scale = 1.0;
		if (getJavaMajorVersion() >= 9) {
			// no extra scaling on Java 9 and later
			return scale;
		} else {
			if (Platform.isWindows()) {
				scale = screenRes/96.0;
			} else if (Platform.isMac()) {
				scale = 1.0;
			} else {
				scale = screenRes/96.0;
			}
			return Math.max(scale, 1.0);
		}
	}
	
	public static int scaleX(int x) {
		return (int)Math.ceil(x*getScaleFactor());
	}
	
	public static int scaleY(int y) {
		return (int)Math.ceil(y*getScaleFactor());
	}
	
	static int scale(int v) {
		return (int)Math.ceil(v*getScaleFactor());
	}

	/**
	 * Guards setupGlobalFonts so its work runs only once per JVM.
	 */
	static boolean globalFontsSetup = false;
	
	/**
	 * "1.8.0_202" gives 8 from the single character after "1."; "11.0.2" gives 11 from the text
	 * before the first dot; "17", with no dot, is parsed whole.
	 */
	public static int getJavaMajorVersion() {
		String version = System.getProperty("java.version");
		
		if (version.startsWith("1.")) {
	        version = version.substring(2, 3);
	    } else {
	        int dot = version.indexOf(".");
	        if(dot != -1) { version = version.substring(0, dot); }
	    } 
		
		return Integer.parseInt(version);
	}
	
	/**
	 * On Mac, replaces each UI default whose key ends in ".font" with a new FontUIResource of the
	 * same family, style and size. It uses the ".SF NS Text" family instead when
	 * Platform.isMac("10.12") holds. On other platforms it only sets the flag.
	 */
	public static void setupGlobalFonts() {
		if (globalFontsSetup) {
			return;
		}
		
		if (Platform.isMac()) {
			UIDefaults defaults = UIManager.getDefaults();
		    Enumeration<Object> keys = defaults.keys();

		    while (keys.hasMoreElements()) {
		        Object key = keys.nextElement();
		        if (key instanceof String && ((String)key).endsWith(".font")) {
		           FontUIResource font = (FontUIResource) UIManager.get(key);
		           int size = font.getSize();
		           Font f = new Font(font.getFamily(), font.getStyle(), size);
		           if (Platform.isMac("10.12")) {
		        	   f = new Font(".SF NS Text", font.getStyle(), size);
		           }
		           font = new FontUIResource(f);
		           defaults.put(key, font);
		        }
		    }
		}
		globalFontsSetup = true;
	}

}
