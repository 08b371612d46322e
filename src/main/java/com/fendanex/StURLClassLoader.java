/*
 * Every constructor forwards unchanged to the matching URLClassLoader one. The URL-array-only
 * form, which Javacall uses, therefore takes the default system class loader as parent, so classes
 * found there are loaded before the given URLs.
 */
package com.fendanex;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

/**
 * {@code URLClassLoader} that makes {@code addURL} public so that its
 * classpath can be extended at runtime.
 */
public class StURLClassLoader extends URLClassLoader {
    
    public StURLClassLoader(String name, URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
        super(name, urls, parent, factory);
    }
    
    public StURLClassLoader(String name, URL[] urls, ClassLoader parent) {
        super(name, urls, parent);
    }
    
    public StURLClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
        super(urls, parent, factory);
    }
    
    public StURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
    
    public StURLClassLoader(URL[] urls) {
        super(urls);
    }

    /**
     * Javacall.addToClasspath calls this on a cached loader, so appended URLs apply only to
     * classes loaded afterwards.
     */
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }
}
