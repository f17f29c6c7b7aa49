/*
 * Static helpers that turn text into Base64 strings, either as a one-way SHA-1 digest or by AES
 * encryption under a key derived from a passphrase with SHA-256. Both encode the text as UTF-8
 * first and emit Base64 without line breaks.
 */
package com.renvozo.mobile.findmeitu.account.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and encryption helpers for the cloud account.
 */
public class CloudCoder {

    /**
     * One-way SHA-1 hash of the text, as Base64.
     */
    public static String hashDeviceInfo(String plain) {
        try {
            // SHA-1 always yields 20 bytes, so the result is always 28 Base64 characters; a null
            // plain throws NullPointerException.
            return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException("failed to hash", e);
        }
    }

    /**
     * Encrypts plain with an AES key made from the first 16 bytes of the SHA-256 of key, as Base64.
     */
    public static String encodeToBase64(String key, String plain)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        try {
            // SHA-256 gives 32 bytes, and keeping the first 16 makes an AES-128 key; the same key
            // string always gives the same key bytes.
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte text becomes 16 bytes (24
            // Base64 characters), and a 16-byte text becomes 32.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            // Other security failures, such as a missing algorithm, become unchecked;
            // UnsupportedEncodingException is not a GeneralSecurityException and passes out as
            // declared.
            throw new IllegalStateException("failed to encrypt", e);
        }
    }
}
