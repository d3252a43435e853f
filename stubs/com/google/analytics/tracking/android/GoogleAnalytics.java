// Stand-in for the Google Analytics v3 SDK for Android (libGoogleAnalyticsServices), not on any registry: accepts the calls, keeps nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * New Tracker each call; the SDK caches by name.
     */
    public Tracker getTracker(String name, String trackingId) {
        return new Tracker();
    }

    public void setDryRun(boolean dryRun) {
    }
}
