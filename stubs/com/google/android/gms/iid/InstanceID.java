// Stand-in for Google Play services' InstanceID (com.google.android.gms:play-services-iid), not served here.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Gives a token derived from the app's package, the authorized entity and the scope, with no
 * network: the same arguments always give the same token.
 */
public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** Like the real one, refuses to run on the main thread. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (context.getPackageName() + "|" + authorizedEntity + "|" + scope).getBytes(Charset.forName("UTF-8")));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }
}
