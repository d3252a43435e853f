/*
 * Builds the three branding managers once and hands them out; colours and configuration read one
 * private SharedPreferences file named by DefaultBuildRules.SETTINGS, while IconManager takes no
 * input.
 */
package com.fentazo.auctions.automation;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.util.DefaultBuildRules;

/**
 * The tenant's branding: colours, icons and configuration, read from the build settings
 * (DefaultBuildRules.SETTINGS). Built once by the application, before the first activity.
 */
public final class BrandingController {

    private final ColorManager colorManager;
    private final IconManager iconManager;
    private final ConfigurationManager configurationManager;

    public BrandingController(Context context) {
        // Opened once and passed to both managers, so they read the same stored values.
        SharedPreferences settings = context.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE);
        colorManager = new ColorManager(settings);
        iconManager = new IconManager();
        configurationManager = new ConfigurationManager(settings);
    }

    /**
     * Each getter returns the instance made in the constructor, so every caller shares it.
     */
    public ColorManager getColorManager() {
        return colorManager;
    }

    public IconManager getIconManager() {
        return iconManager;
    }

    public ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }
}
