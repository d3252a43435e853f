/*
 * Reads the tenant's theme choices from the SharedPreferences handed in by this package, so each
 * getter returns the stored value at the moment it is called. When a key is absent, the toolbar is
 * not white and the star is left untinted.
 */
package com.fentazo.auctions.automation;

import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The tenant's colours, from the build settings.
 */
public final class ColorManager {

    public static final String KEY_WHITE_THEME = "white_theme";
    public static final String KEY_WATCH_STAR_COLOR = "watch_star_color";

    private final SharedPreferences settings;

    ColorManager(SharedPreferences settings) {
        this.settings = settings;
    }

    /**
     * True for a white toolbar.
     */
    public boolean isUsingWhiteTheme() {
        return settings.getBoolean(KEY_WHITE_THEME, false);
    }

    /**
     * Multiplied over the watch star; white by default, which leaves the star as drawn.
     */
    public int getWatchStarColor() {
        return settings.getInt(KEY_WATCH_STAR_COLOR, Color.WHITE);
    }
}
