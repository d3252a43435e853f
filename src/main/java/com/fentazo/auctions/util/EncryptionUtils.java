/*
 * Encrypts and decrypts strings with AES in CBC mode, taking the key directly from bytes of a
 * password. encrypt puts a fresh random IV in front of the ciphertext and Base64-encodes the
 * result, and decrypt splits that same layout apart again. getRawKey serves both paths and sets
 * the key length to the cipher block size.
 */
package com.fentazo.auctions.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utils for encryption and decryption data.
 */

public final class EncryptionUtils {
    private static final String CHARSET = "UTF-8";

    /**
     * use V1 encryption as default
     */

    public static final int ENCRYPTION_VERSION = 1;

    /**
     * Encrypt data with temp password.
     * @param tempPass - temp password
     * @param data - data for encryption
     * @return encrypted data
     * @throws Exception
     */
    public static String encrypt(String tempPass, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // size is the AES block size of 16 bytes, used as both the key length and the IV length.
        int size = cipher.getBlockSize();
        byte[] keysArray = getRawKey(tempPass.getBytes(CHARSET), size, ENCRYPTION_VERSION);
        SecretKeySpec keySpec = new SecretKeySpec(keysArray, "AES");
        byte[] rnd = new byte[size];
        SecureRandom.getInstance("SHA1PRNG").nextBytes(rnd);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(rnd);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(data.getBytes(CHARSET));
        // The output is the IV followed by the ciphertext: a 5-byte UTF-8 string pads to 16 bytes,
        // which gives 32 bytes and a 44-character Base64 string with no line breaks.
        byte[] encryptedData = new byte[encrypted.length + size];
        System.arraycopy(rnd, 0, encryptedData, 0, size);
        System.arraycopy(encrypted, 0, encryptedData, size, encrypted.length);
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    public static String decrypt(String tempPass, String data) throws Exception {
        return decrypt(tempPass, data, ENCRYPTION_VERSION);
    }

    public static String decrypt(String tempPass, String data, int encryptVersion) throws Exception {
        byte[] allData = Base64.decode(data.getBytes(CHARSET), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        int size = cipher.getBlockSize();
        byte[] keysArray = getRawKey(tempPass.getBytes(CHARSET), size, ENCRYPTION_VERSION);
        SecretKeySpec keySpec = new SecretKeySpec(keysArray, "AES");
        byte[] rnd = new byte[size];
        // The first block-size bytes are the IV that encrypt wrote; input that decodes to fewer
        // than 16 bytes makes this copy throw.
        System.arraycopy(allData, 0, rnd, 0, size);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(rnd);
        byte[] encryptedData = new byte[allData.length - size];
        System.arraycopy(allData, size, encryptedData, 0, encryptedData.length);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
        byte[] decrypted = cipher.doFinal(encryptedData);
        return new String(decrypted, CHARSET);
    }

    /**
     * Builds a key from the first half of seed and the half that ends one byte before seed's last
     * byte. With keySize 16 and a 20-byte seed, the key is seed[0..7] then seed[11..18], and
     * seed[19] is never used. seed must be at least half + 1 bytes long (9 for AES), or the second
     * copy throws.
     */
    public static byte[] getRawKey(byte[] seed, int keySize, int encryptVersion) throws Exception {
        byte[] rawKey = new byte[keySize];
        int half = keySize / 2;
        System.arraycopy(seed, 0, rawKey, 0, half);
        System.arraycopy(seed, seed.length - half - 1, rawKey, half, half);
        return rawKey;
    }
}
