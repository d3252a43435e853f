/*
 * A lazy singleton that answers build-rule questions from a private preferences file it reopens on
 * every call, so a value written to SETTINGS takes effect on the next read. It needs
 * BaseApplication's instance, so it works only after the application's onCreate.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Build rules shared by every tenant. Each rule is a setting in the SETTINGS preferences file,
 * read on every call, with the default this build uses when the setting is absent.
 */
public class DefaultBuildRules {

    public static final String SETTINGS = "build_rules";

    public static final String KEY_ALLOWING_LOWER_BIDS = "allowing_lower_bids";
    public static final String KEY_SHIPPING_OPTIONS_ENABLED = "shipping_options_enabled";
    public static final String KEY_SQUARE_LOT_LIST_ROW_IMAGE = "square_lot_list_row_image";

    private static DefaultBuildRules sInstance;

    public static synchronized DefaultBuildRules getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultBuildRules();
        }
        return sInstance;
    }

    /**
     * Protected, so a subclass can read its own rules from the same file.
     */
    protected SharedPreferences settings() {
        return BaseApplication.getAppInstance().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Live auctions only: lets the bid list offer amounts below the next increment.
     */
    public boolean isAllowingLowerBids() {
        return settings().getBoolean(KEY_ALLOWING_LOWER_BIDS, false);
    }

    /**
     * On by default: the shipping preferences screen sends the chosen method with a registration.
     */
    public boolean isShippingOptionsEnabled() {
        return settings().getBoolean(KEY_SHIPPING_OPTIONS_ENABLED, true);
    }

    public boolean isUsingSquareLotListRowImage() {
        // Absent means false, as for the lower-bids rule; only shipping options default to true.
        return settings().getBoolean(KEY_SQUARE_LOT_LIST_ROW_IMAGE, false);
    }
}
