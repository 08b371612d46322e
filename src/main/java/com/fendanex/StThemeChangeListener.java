/*
 * Callback invoked by StThemeChangeEventDispatcher when the theme changes.
 */
package com.fendanex;

public interface StThemeChangeListener {
    void onThemeChange();
}
