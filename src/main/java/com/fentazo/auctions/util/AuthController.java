/*
 * A lazy singleton over the preferences from Prefs, reached through BaseApplication's instance, so
 * it works only after the application's onCreate has run. Setters commit synchronously and getters
 * read the preferences on each call, so the object itself holds no state. shouldRefreshToken
 * combines the stored credentials with the expiry that setAuthToken derived. clearTokens wipes
 * what sign-in stored but leaves the brand name and the static-pages flag.
 */
package com.fentazo.auctions.util;

import android.content.SharedPreferences;

/**
 * The signed-in session, kept in the app's preferences so the splash screen can re-login after a
 * restart: the access token and when it expires, the user name and the password (stored encrypted
 * with EncryptionUtils under AuctionConsts.ENCRYPTION_KEY), plus the tenant's brand name and its
 * automated static pages flag.
 */
public final class AuthController {

    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_TOKEN_EXPIRES_AT = "authTokenExpiresAt";
    private static final String KEY_USER = "authUser";
    private static final String KEY_PASSWORD = "authPassword";
    private static final String KEY_BRAND_NAME = "brandName";
    private static final String KEY_AUTOMATED_STATIC_PAGES = "automatedStaticPages";

    private static AuthController sInstance;

    public static synchronized AuthController getInstance() {
        if (sInstance == null) {
            sInstance = new AuthController();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return Prefs.get(BaseApplication.getAppInstance());
    }

    /**
     * Null when signed out.
     */
    public String getAuthToken() {
        return prefs().getString(KEY_AUTH_TOKEN, null);
    }

    /**
     * @param expiresIn seconds from now
     */
    public void setAuthToken(String accessToken, long expiresIn) {
        // Expiry is stored as an absolute time: expiresIn 3600 at time T gives T + 3,600,000 ms,
        // which shouldRefreshToken compares with the clock.
        prefs().edit()
                .putString(KEY_AUTH_TOKEN, accessToken)
                .putLong(KEY_TOKEN_EXPIRES_AT, System.currentTimeMillis() + expiresIn * 1000L)
                .commit();
    }

    public void saveCredentials(String user, String password) {
        // A null password stays null, and putString with null removes the key, so
        // shouldRefreshToken then reports no refresh.
        String sealed = null;
        if (password != null) {
            try {
                sealed = EncryptionUtils.encrypt(AuctionConsts.ENCRYPTION_KEY, password);
            } catch (Exception e) {
                // The encryption failure is rethrown unchecked before anything is written, so
                // neither the user nor the password is stored.
                throw new IllegalStateException(e);
            }
        }
        prefs().edit().putString(KEY_USER, user).putString(KEY_PASSWORD, sealed).commit();
    }

    public String getUser() {
        return prefs().getString(KEY_USER, null);
    }

    public String getPassword() {
        String sealed = prefs().getString(KEY_PASSWORD, null);
        if (sealed == null) {
            return null;
        }
        try {
            return EncryptionUtils.decrypt(AuctionConsts.ENCRYPTION_KEY, sealed);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when a stored user and password can sign in again and the token is missing or has
     * expired.
     */
    public boolean shouldRefreshToken() {
        // Only the presence of the sealed password is tested, so this check never decrypts.
        if (getUser() == null || prefs().getString(KEY_PASSWORD, null) == null) {
            return false;
        }
        return getAuthToken() == null
                || System.currentTimeMillis() >= prefs().getLong(KEY_TOKEN_EXPIRES_AT, 0L);
    }

    /**
     * True while signed in.
     */
    public boolean isRegistered() {
        return getAuthToken() != null;
    }

    /**
     * Forgets the session: token, expiry and the stored credentials.
     */
    public void clearTokens() {
        prefs().edit()
                .remove(KEY_AUTH_TOKEN)
                .remove(KEY_TOKEN_EXPIRES_AT)
                .remove(KEY_USER)
                .remove(KEY_PASSWORD)
                .commit();
    }

    public void setAutomatedStaticPages(boolean automatedStaticPages) {
        prefs().edit().putBoolean(KEY_AUTOMATED_STATIC_PAGES, automatedStaticPages).commit();
    }

    public void saveBrandName(String brandName) {
        prefs().edit().putString(KEY_BRAND_NAME, brandName).commit();
    }
}
