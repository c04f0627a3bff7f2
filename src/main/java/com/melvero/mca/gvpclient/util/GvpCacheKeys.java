package com.melvero.mca.gvpclient.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cache keys and the stored stream URLs: a key is the MD5 of the request's long description, and
 * a URL is kept AES-encrypted under a key derived from a per-stream secret.
 */
public final class GvpCacheKeys {

    private GvpCacheKeys() {
    }

    /** Lower-case hex MD5 of the text, or null when MD5 is not available. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The text AES/CBC-encrypted with a key and IV taken from the secret, in Base64. */
    public static String encrypt(String secret, String plain) throws GeneralSecurityException {
        if (plain == null) {
            return null;
        }
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, secret).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The reverse of encrypt with the same secret. */
    public static String decrypt(String secret, String encrypted) throws GeneralSecurityException {
        if (encrypted == null) {
            return null;
        }
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, secret).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String secret) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(secret).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        System.arraycopy(key, 16, iv, 0, 16);
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
