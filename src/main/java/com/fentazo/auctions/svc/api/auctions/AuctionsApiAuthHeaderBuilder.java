/*
 * Builds the value for an HTTP Authorization header. getAuthHeader returns a Bearer header when
 * the AuthController holds a token, and otherwise a Basic header made by Base64-encoding
 * "id:secret". It asks the controller on every call, so the result follows the current token.
 */
package com.fentazo.auctions.svc.api.auctions;

import android.util.Base64;

import com.fentazo.auctions.util.AuthController;

class AuctionsApiAuthHeaderBuilder {
    private AuthController mAuthController;

    public AuctionsApiAuthHeaderBuilder(AuthController authController) {
        mAuthController = authController;
    }

    public String buildBasicAuthHeader() {
        String auth = "YOUR_CLIENT_ID" + ":" + "YOUR_CLIENT_SECRET";
        // NO_WRAP keeps the encoded credentials on one line; without it, long input would get line
        // breaks inserted, which would corrupt the header value.
        String basicToken = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        return "Basic " + basicToken;
    }

    public String buildBasicAuthHeader(String clientID, String clientSecret) {
        String auth = clientID + ":" + clientSecret;
        String basicToken = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        return "Basic " + basicToken;
    }

    public String getAuthHeader() {
        String authValue = null;
        String token = mAuthController.getAuthToken();
        if (token != null) {
            // use the token supplied by user
            authValue = "Bearer " + token;
        } else {
            // or fall back to id/key
            authValue = buildBasicAuthHeader();
        }
        return authValue;
    }
}
