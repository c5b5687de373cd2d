package com.quabefen.drawpong;

/**
 * This listener will be called when the user has changed the theme in the
 * preferences.
 */
public interface OnThemeChangedListener
{
    /**
     * No theme is passed, so implementers must read the current theme themselves.
     */
    public void onThemeChanged();
}
