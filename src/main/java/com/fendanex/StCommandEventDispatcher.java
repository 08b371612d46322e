/*
 * Holds a static, shared list of command listeners and calls onCommandCall on each when
 * dispatchCommandEvent runs. A listener that throws NoClassDefFoundError or NullPointerException
 * is reported and dropped.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StCommandEventDispatcher {
    /**
     * Duplicates are allowed, and removeListener removes only the first match.
     */
    static List<StCommandListener> actions = new ArrayList<StCommandListener>();
    
    public static void addListener(StCommandListener action) {
        actions.add(action);
    }

    public static void removeListener(StCommandListener action) {
        actions.remove(action);
    }
    
    public static void dispatchCommandEvent() {
        // Iterating over a copy lets listeners be removed during dispatch without
        // ConcurrentModificationException. Any other exception stops the loop.
        Iterator<StCommandListener> it = new ArrayList<StCommandListener>(actions).iterator();
        while(it.hasNext()) {
            StCommandListener action = it.next();
            try {
                action.onCommandCall();
            } catch (NoClassDefFoundError|NullPointerException e) {
                SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "; removing invalid listener\n");
                actions.remove(action);
            }
        }
    }

    public static void unregisterAll() {
        actions.clear();
    }
}
