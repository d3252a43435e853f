/*
 * Reads the app's current versionName from the package manager, and saves it to or reads it from
 * the app's preferences under one key.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version name and the one saved at the last GCM registration.
 */
public final class AppVersion {

    private static final String KEY_APP_VERSION_NAME = "appVersionName";

    private AppVersion() {
    }

    public static String getSavedAppVersionName(Context context) {
        // Null until saveCurrentVersionName has run once.
        return Prefs.get(context).getString(KEY_APP_VERSION_NAME, null);
    }

    public static String getCurrentVersionAppName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException(e);
        }
    }

    public static void saveCurrentVersionName(Context context) {
        // commit writes synchronously, so the value is on disk when this returns.
        Prefs.get(context).edit().putString(KEY_APP_VERSION_NAME, getCurrentVersionAppName(context)).commit();
    }
}
