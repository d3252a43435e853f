/*
 * Declares public static string constants, grouped by service under section comments: an OAuth2
 * encryption key and client credentials, a GCM sender ID, an App Center app ID, Stripe and NMI
 * tokens, and production and development Google Analytics keys.
 */
package com.fentazo.auctions.util;

public class AuctionConsts {

    // OAuth2
    public static final String ENCRYPTION_KEY           = "YOUR_ENCRYPTION_KEY";
    public static final String OAUTH_CLIENT_USER        = "YOUR_OAUTH_CLIENT_ID";
    public static final String OAUTH_CLIENT_PASS        = "YOUR_OAUTH_CLIENT_SECRET";

    //GCM
    public static final String GCM_SENDER_ID            = "YOUR_GCM_SENDER_ID";

    //APP Center ID
    public static final String APPCENTER_APP_ID         = "YOUR_APPCENTER_APP_ID";

    // STRIPE
    public static final String STRIPE_TOKEN             = "";

    // NMI
    public static final String NMI_TOKEN                = "";

    // GOOGLE ANALYTICS
    public static final String ANALYTICS_GOOGLE_PROD    = "";
    public static final String ANALYTICS_GOOGLE_DEV     = "";

}
