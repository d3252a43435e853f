// Stand-in for the card-encryption vendor jar (com.cardencryption.rsa), not on any registry: RSA through javax.crypto.
package com.cardencryption.rsa;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Encrypts text with publicKey (RSA, PKCS#1 v1.5 padding) and returns it in the key's own shape:
 * "***" + keyId + "|" + base64 of the ciphertext + "***".
 */
public class CardEncryptor {

    public String keyId;

    public RSAPublicKey publicKey;

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
            return "***" + keyId + "|" + Base64.encodeToString(encrypted, Base64.NO_WRAP) + "***";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Card encryption failed", e);
        }
    }
}
