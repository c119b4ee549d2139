package com.android.dazhihui.util;

import java.security.SecureRandom;

/** One-time values for signed requests. */
public class NonceUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh random nonce: 16 hex digits. */
    public static String createNonce() {
        return String.format("%016x", RANDOM.nextLong());
    }
}
