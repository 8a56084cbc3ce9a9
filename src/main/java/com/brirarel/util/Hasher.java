/*
 * One shared instance turns text into its SHA-256 digest in hex. It holds no fields, and each call
 * takes a fresh MessageDigest.
 */
package com.brirarel.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way SHA-256 digest of text, written as lowercase hex.
 */
public class Hasher {

    private static final Hasher INSTANCE = new Hasher();

    private Hasher() {
    }

    public static Hasher getInstance() {
        return INSTANCE;
    }

    public String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte from sign-extending. Each of the 32
                // bytes gives two digits, 64 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this branch only rethrows the checked
            // exception as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
