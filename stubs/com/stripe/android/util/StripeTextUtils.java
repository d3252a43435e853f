// Stand-in for Stripe Android 2.x's util.StripeTextUtils (com.stripe:stripe-android), not served here.
package com.stripe.android.util;

public class StripeTextUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
