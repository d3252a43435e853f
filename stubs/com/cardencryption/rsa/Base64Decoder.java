// Stand-in for the card-encryption vendor jar's Base64Decoder (com.cardencryption.rsa), not on any registry.
package com.cardencryption.rsa;

import android.util.Base64;

import java.io.IOException;

public class Base64Decoder {

    /** Malformed input is reported as IOException. */
    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad base64 text", e);
        }
    }
}
