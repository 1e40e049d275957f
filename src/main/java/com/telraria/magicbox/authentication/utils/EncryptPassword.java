package com.telraria.magicbox.authentication.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts credentials for the sign-in services: AES/CBC with a key derived from a random
 * initial vector, which travels with the request so that the server derives the same key.
 */
public class EncryptPassword {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static String generateRandomIV(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            iv.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return iv.toString();
    }

    /** The first length hex digits of the SHA-256 of the text. */
    public static String SHA256(String text, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, length);
    }

    /** Base64 of the text encrypted with the key's bytes and the first 16 bytes of the initial vector. */
    public String encrypt(String plainText, String key, String initialVector) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(initialVector.substring(0, 16).getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
