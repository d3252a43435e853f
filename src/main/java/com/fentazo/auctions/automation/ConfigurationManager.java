/*
 * Reads tenant configuration from SharedPreferences on every call rather than caching it, so a
 * value written later is seen by the next getter.
 */
package com.fentazo.auctions.automation;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentazo.auctions.util.AuctionConsts;

/**
 * The tenant's configuration, from the build settings.
 */
public final class ConfigurationManager {

    public static final String KEY_GOOGLE_ANALYTICS_KEY = "google_analytics_key";
    public static final String KEY_CLIENT_BASE_URL = "client_base_url";

    private final SharedPreferences settings;

    ConfigurationManager(SharedPreferences settings) {
        this.settings = settings;
    }

    /**
     * Null when no key is configured (no Google Analytics tracker then).
     */
    public String getGoogleAnalyticsKey() {
        // An absent key falls back to AuctionConsts.ANALYTICS_GOOGLE_PROD; a stored empty string,
        // or an empty fallback, becomes null through TextUtils.isEmpty.
        String key = settings.getString(KEY_GOOGLE_ANALYTICS_KEY, AuctionConsts.ANALYTICS_GOOGLE_PROD);
        return TextUtils.isEmpty(key) ? null : key;
    }

    /**
     * Null until the tenant's client base URL is set.
     */
    public Configurations getConfigurations() {
        String clientBaseUrl = settings.getString(KEY_CLIENT_BASE_URL, null);
        // A new Configurations is built on each call. An empty stored URL is still passed through;
        // only a missing key gives null.
        return clientBaseUrl == null ? null : new Configurations(clientBaseUrl);
    }
}
