/*
 * Keeps a static list of theme listeners and calls onThemeChange on each when dispatchThemeEvent
 * runs. Listeners throwing NoClassDefFoundError or NullPointerException are reported and removed,
 * while other exceptions end dispatch.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StThemeChangeEventDispatcher {
    /**
     * The same listener may be added more than once; removeListener drops only its first entry.
     */
    static List<StThemeChangeListener> actions = new ArrayList<StThemeChangeListener>();
    
    public static void addListener(StThemeChangeListener action) {
        actions.add(action);
    }

    public static void removeListener(StThemeChangeListener action) {
        actions.remove(action);
    }
    
    public static void dispatchThemeEvent() {
        // Iterating over a snapshot lets failing listeners be removed from actions inside the
        // loop.
        Iterator<StThemeChangeListener> it = new ArrayList<StThemeChangeListener>(actions).iterator();
        while(it.hasNext()) {
            StThemeChangeListener action = it.next();
            try {
                action.onThemeChange();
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
