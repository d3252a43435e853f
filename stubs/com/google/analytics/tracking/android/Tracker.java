// Stand-in for the Google Analytics v3 SDK's Tracker: accepts the calls, sends and keeps nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
