/*
 * Loads a named class from a list of class path entries and calls one of its static methods,
 * returning the int that method yields. Each class name keeps its own URLClassLoader in
 * loadersCache, which is reused while the requested paths stay the same. The last paths and
 * separator are kept so getLastClasspath can report them. discard disposes every window and closes
 * every cached loader, after which the next call builds new ones.
 */
package com.fendanex;

import com.fendanex.sfi.Macro;
import com.fendanex.sfi.SFIToolkit;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Javacall {
	static URL[] classpaths;
	static HashMap<String, URLClassLoader> loadersCache = new HashMap<String, URLClassLoader>();
	static String pathSeparator = ";";

	public static void discard() {
		closeAllWindow();
		clearCache();
	}

	private static void clearCache() {
		Iterator<Map.Entry<String, URLClassLoader>> it = loadersCache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, URLClassLoader> pair = it.next();
			try {
				pair.getValue().close();
			} catch (IOException e) {
				SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			}
			it.remove();
		}
		classpaths = null;
	}

	private static void closeAllWindow() {
		// Window disposal is skipped when the global macro console holds "console"; otherwise it
		// runs later on the event dispatch thread.
		if (Macro.getGlobal("console", 5).equals("console")) {
			return;
		}

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();

				for (int i = 0; i < windows.length; ++i) {
					windows[i].dispose();
				}
			}
		});
	}

	/**
	 * Splits clspath with pathSeparator, which String.split reads as a regular expression, and
	 * turns each entry into a canonical file URL. An entry that does not exist as given is
	 * resolved against the working directory. A MalformedURLException is shown and 0 is returned.
	 */
	public static int load(String classSpec, String method, String clspath, String pathSeparator, String args[])
			throws Exception {
		Javacall.pathSeparator = pathSeparator;

		List<URL> classUrls = new ArrayList<URL>();

		URL urls[] = null;
		classUrls = new ArrayList<URL>();
		int result = 0;
		String paths[] = clspath.split(pathSeparator);
		try {
			for (String path : paths) {
				File f = null;
				f = new File(path);
				f = f.getCanonicalFile();
				if (!f.exists()) {
					String cwd = SFIToolkit.getWorkingDir();
					f = new File(cwd + File.separator + path);
				}

				classUrls.add(f.getCanonicalFile().toURI().toURL());
			}
			urls = classUrls.toArray(new URL[classUrls.size()]);

			result = load(classSpec, method, urls, args);
		} catch (MalformedURLException e) {
			SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
		}

		return result;
	}

	private static int load(String classSpec, String method, URL[] classpaths, String args[]) throws Exception {
		URLClassLoader urlLoader;

		Javacall.classpaths = classpaths;

		if (SFIToolkit.errorDebug("")) {
			SFIToolkit.displayln("Classpaths:");
			for (URL url : classpaths) {
				SFIToolkit.displayln("{p 4 4 2}" + url.toString() + "{p_end}");
			}
		}

		urlLoader = loadersCache.get(classSpec);

		int result = 0;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {
			// The cached loader is reused only when its URLs equal the new ones in the same order;
			// otherwise a new loader replaces the cache entry.
			if (urlLoader == null || !java.util.Arrays.equals(urlLoader.getURLs(), classpaths)) {
				urlLoader = new URLClassLoader(classpaths);
				loadersCache.put(classSpec, urlLoader);
			}

			// The context class loader is switched for the call and restored in finally, even when
			// loading or the method throws.
			Thread.currentThread().setContextClassLoader(urlLoader);

			Class<?> cls = urlLoader.loadClass(classSpec);
			// getMethod finds only public methods; the target must also be static, take String[]
			// and return int, or NoSuchMethodException is thrown.
			Method m = cls.getMethod(method, String[].class);
			int modifiers = m.getModifiers();
			if (!Modifier.isStatic(modifiers))
				throw new NoSuchMethodException(method + " : not static");

			if (!m.getReturnType().equals(int.class))
				throw new NoSuchMethodException(method + " : return type mismatch");
			Object[] param = { args };
			result = (Integer) m.invoke(null, param);
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}

		return result;
	}

	/**
	 * Joins the last loaded paths with the last separator, using file paths where a URL converts
	 * to one. Returns "(empty)" before any load or after discard.
	 */
	public static String getLastClasspath() {
		String clspath = "";
		String sep = "";
		if (classpaths == null)
			return "(empty)";

		for (URL url : classpaths) {
			clspath = clspath + sep;
			try {
				File file = new File(url.toURI());
				String fileName = file.getPath();
				clspath = clspath + fileName;
			} catch (URISyntaxException e) {
				clspath = clspath + url.toString();
			}
			sep = pathSeparator;
		}
		return clspath;
	}

}
