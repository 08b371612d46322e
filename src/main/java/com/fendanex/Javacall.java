/*
 * Runs a public static int method taking String[] from a named class, through a URLClassLoader
 * cached under that class name and built from a separator-delimited classpath. load turns the
 * classpath text into canonical file URLs, stores them for getLastClasspath, reuses or creates the
 * cached loader, and invokes the method with the thread context class loader swapped for the call.
 * addToClasspath extends an existing cached loader or creates one. discard disposes windows, lets
 * the StJdbc class clean up, then closes and drops every cached loader except the exempt names.
 * All state is static and shared between calls.
 */
package com.fendanex;

import com.fendanex.sfi.Macro;
import com.fendanex.sfi.SFIToolkit;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/* ##################################
 * Javacall
 * Load Java classes from Stata
 * #################################*/

/**
 * Each custom classpath has its own ClassLoader mapped to caller class name
 * When a caller class in an existing classloader is called it will just run the requested static method
 * Otherwise a new classloader will be created
 * Thus no separate namespace support is offered between different jars
 */

public class Javacall {
    /**
     * Class names whose loaders clearCache neither closes nor removes, so they stay in
     * loadersCache after discard.
     */
    final static List<String> discardExemptList = List.of(
        "com.fendanex.h2o.StH2O"
    ); 
    /**
     * URLs from the latest load call, read by getLastClasspath; null before any load and after
     * clearCache.
     */
    static URL[] classpaths = null;
    /**
     * Keyed by caller class name. Once a loader exists for a name, load reuses it as is, even when
     * a later call passes a different classpath.
     */
    static HashMap<String,StURLClassLoader> loadersCache = new HashMap<String,StURLClassLoader>();
    /**
     * Overwritten by every load and convertClasspathToUrls call; getLastClasspath joins entries
     * with it, ";" until the first such call.
     */
    static String pathSeparator = ";";
    
    /**
     * Keys the cache by the canonical class name and splits classpath on the system path.separator
     * property, not on pathSeparator.
     */
    public static ClassLoader addToClasspath(Class<?> clazz, String classpath) throws java.io.IOException {
        String classSpec = clazz.getCanonicalName();
        return addToClasspath(classSpec, convertClasspathToUrls(classpath,System.getProperty("path.separator")));
    }

    public static ClassLoader addToClasspath(String classSpec, String classpath) throws java.io.IOException {
        return addToClasspath(classSpec, convertClasspathToUrls(classpath,System.getProperty("path.separator")));
    }
    
    /**
     * JDBC cleanup must run before clearCache, because it finds the StJdbc loader in loadersCache,
     * which clearCache closes and removes. Window disposal is only queued here.
     */
    public static void discard() {
        closeAllWindow();
        cleanupJDBC();
        clearCache();
    }
    
    public static ClassLoader getClassLoader(String classSpec) {
        return loadersCache.get(classSpec);
    }
    
    /**
     * Each URL becomes a file path, or its URL text if toURI fails, joined by pathSeparator; e.g.
     * file:/a/x.jar and file:/b/y.jar with ";" give "/a/x.jar;/b/y.jar".
     */
    public static String getLastClasspath() {
        String clspath = "";
        String sep = "";
        if(classpaths == null) return "";
        for(URL url : classpaths) {
            clspath += sep;
            try {
                File file = new File(url.toURI());
                String fileName = file.getPath();
                clspath += fileName;
            } catch (URISyntaxException e) {
                clspath += url.toString();
            }
            sep = pathSeparator;
        }
        return clspath;
    }
    
    /**
     * A malformed URL is printed as an error and 0 is returned. Other exceptions from the inner
     * load, such as a missing class, propagate unchanged.
     */
    public static int load(String classSpec, String method, String clspath, String pathSeparator, String[] args) throws Throwable {
        Javacall.pathSeparator = pathSeparator;
        URL[] urls = null;
        int result = 0;
        try {
            urls = convertClasspathToUrls(clspath,pathSeparator);
            result = load(classSpec, method, urls, args);
        }
        catch (MalformedURLException e) {
            SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
        }
        catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if(null != t
            && ExitException.class.isAssignableFrom(t.getClass())) {
                // An ExitException, or a subclass of it, thrown by the called method ends quietly;
                // result is still 0 because invoke never returned.
                return result;
            }
            // When errorDebug returns true the InvocationTargetException wrapper is rethrown;
            // otherwise only its innermost cause is.
            if(SFIToolkit.errorDebug("")) {
                throw e;
            }
            else {
                throw getRootCause(e);
            }
        }
        return result;
    }
    
    /**
     * Follows getCause until it is null or returns the same throwable; returns e itself when it
     * has no cause.
     */
    static Throwable getRootCause(Throwable e) {
        Throwable cause = null;
        Throwable result = e;

        while(null != (cause = result.getCause())
            && (result != cause) ) {
            result = cause;
        }
        return result;
    }
    
    /**
     * A new key gets a fresh loader over urls. For an existing key, every given URL is passed to
     * addURL, and newList (URLs not yet present, then the original ones) is built only for the
     * listing shown when errorDebug returns true.
     */
    private static ClassLoader addToClasspath(String classSpec, URL[] urls) {
        StURLClassLoader urlLoader = loadersCache.get(classSpec);
        if(urlLoader == null) {
            urlLoader = new StURLClassLoader(urls);
            loadersCache.put(classSpec, urlLoader);
            return urlLoader;
        }
        List<URL> toAddList = new ArrayList<URL>(Arrays.asList(urls));
        List<URL> original = new ArrayList<URL>(Arrays.asList(urlLoader.getURLs()));
        List<URL> newList = new ArrayList<URL>();
        for(URL url: toAddList) {
            if(!original.contains(url)) {
                newList.add(url);
            }
        }
        for(URL url: toAddList) {
            urlLoader.addURL(url);
        }
        newList.addAll(original);
        if(SFIToolkit.errorDebug("")) {
            SFIToolkit.displayln("Classpaths (add):");
            for(URL url: newList) {
                SFIToolkit.displayln("{p 4 4 2}"+url.toString()+"{p_end}");
            }
        }
        loadersCache.put(classSpec, urlLoader);
        return urlLoader;
    }
    
    /**
     * Does nothing unless a loader is cached under the StJdbc name. Otherwise it loads that class
     * through the loader and calls its static onClassLoaderCleanup(ClassLoader) with the loader as
     * context class loader, then waits 25 ms.
     */
    private static void cleanupJDBC() {
        final String classSpec = "com.fendanex.plugins.jdbc.StJdbc";
        URLClassLoader urlLoader = loadersCache.get(classSpec);
        if(urlLoader == null) return;
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        try { 
            String method = "onClassLoaderCleanup";
            Thread.currentThread().setContextClassLoader(urlLoader);
            Class<?> cls = urlLoader.loadClass("com.fendanex.plugins.jdbc.StJdbc");
            Class<?>[] paramTypes = { ClassLoader.class };
            Object[] params = new Object[] { urlLoader };
            java.lang.reflect.Method m = cls.getMethod("onClassLoaderCleanup", paramTypes);
            m.invoke(null, params);
            try {
                Thread.sleep(25);
            } catch(InterruptedException e) {}
        } catch(ClassNotFoundException | NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // The message is printed only when errorDebug(e) returns false; the stack trace is
            // always printed. The context loader is restored in finally.
            if (!SFIToolkit.errorDebug(e)) {
                SFIToolkit.errorln(e.getMessage());
            }
            e.printStackTrace();
            return;
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }
    
    /**
     * Removing through the iterator lets entries be deleted during the loop. Exempt keys skip
     * remove via continue, and a failed close is reported but the entry is still removed.
     */
    private static void clearCache() {
        Iterator<Map.Entry<String,StURLClassLoader>> it = loadersCache.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String,StURLClassLoader> pair = it.next();
            try { 
                String key = pair.getKey();
                if(discardExemptList.contains(key)) continue;
                pair.getValue().close();
            } catch(IOException e) {
                SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
            }
            it.remove();
        }
        classpaths = null;
    }

    private static void closeAllWindow() {
        // Returns without disposing anything when the global console equals "console". Otherwise
        // every window from Window.getWindows is disposed later on the AWT event thread.
        if (Macro.getGlobal("console",5).equals("console")) return;
        EventQueue.invokeLater(new Runnable() {
          @Override
          public void run() {
            Window[] w = Window.getWindows();
            for (int i = 0; i < w.length; i++) {
               w[i].dispose();
            }
          }
        });
    }

    /**
     * Each entry has tilde handling applied and is made canonical against the JVM working
     * directory. If that file does not exist, the entry is retried under SFIToolkit.getWorkingDir;
     * e.g. "lib/x.jar" becomes cwd + "/lib/x.jar". Paths that are still missing are kept as URLs.
     */
    private static URL[] convertClasspathToUrls(String clspath, String pathSeparator) throws IOException {
        Javacall.pathSeparator = pathSeparator;
        List<URL> u = new ArrayList<URL>();
        String[] paths = clspath.split(pathSeparator);
        File f;

        for(String path : paths) {
            path = SFIToolkit.processTildePath(path);
            f = new File(path);
            f = f.getCanonicalFile();

            if(!f.exists()) {
                String cwd = SFIToolkit.getWorkingDir();
                f = new File(cwd + File.separator + path);
            }

            u.add(f.getCanonicalFile().toURI().toURL());
        }
        return u.toArray(new URL[u.size()]);
    }
    
    /**
     * Stores classpaths even when a cached loader is reused. The method is found with getMethod,
     * so it must be public and take String[]. A non-static method or a non-int return type raises
     * NoSuchMethodException. The old context class loader is restored in finally, even when the
     * call fails.
     */
    private static int load(String classSpec, String method, URL[] classpaths, String[] args) throws Exception {
        Javacall.classpaths = classpaths;
        if(SFIToolkit.errorDebug("")) {
            SFIToolkit.displayln("Classpaths:");
            for(URL url: classpaths) {
                SFIToolkit.displayln("{p 4 4 2}"+url.toString()+"{p_end}");
            }
        }
        StURLClassLoader urlLoader = loadersCache.get(classSpec);
        int result = 0;
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        try {
            if(urlLoader == null) {
                urlLoader = new StURLClassLoader(classpaths);
                // The loader is cached before loadClass, so it stays in loadersCache even if the
                // class or method lookup then fails.
                loadersCache.put(classSpec, urlLoader);
            }
            Thread.currentThread().setContextClassLoader(urlLoader);
            Class<?> cls = urlLoader.loadClass(classSpec);
            java.lang.reflect.Method m = cls.getMethod(method, new Class[] { String[].class });
            int modifiers = m.getModifiers();
            if(!java.lang.reflect.Modifier.isStatic(modifiers)) {
                throw new java.lang.NoSuchMethodException(method + " : not static");
            }
            if(!m.getReturnType().equals(int.class)) {
                throw new java.lang.NoSuchMethodException(method + " : return type mismatch");
            }
            // Wrapping args in Object[] makes invoke pass the array as the single String[]
            // argument instead of spreading it as varargs.
            Object[] param = new Object[] { args };
            result = (int) m.invoke(null, param);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
        return result;
    }
}
