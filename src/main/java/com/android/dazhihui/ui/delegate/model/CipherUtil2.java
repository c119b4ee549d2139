package com.android.dazhihui.ui.delegate.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of the trade protocol: hash() makes a 16-byte session key (MD5), digest() the 20-byte
 * integrity value at the head of an encrypted packet (SHA-1).
 */
public final class CipherUtil2 {
    private static MessageDigest md5;
    private static MessageDigest sha1;

    private CipherUtil2() {
    }

    private static MessageDigest get(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 16-byte key from the given material. */
    public static synchronized byte[] hash(byte[] data) {
        if (md5 == null) {
            md5 = get("MD5");
        }
        md5.reset();
        return md5.digest(data);
    }

    /** 20-byte digest of a packet body. */
    public static synchronized byte[] digest(byte[] data) {
        if (sha1 == null) {
            sha1 = get("SHA-1");
        }
        sha1.reset();
        return sha1.digest(data);
    }

    /** Drops the digest engines (on session reset). */
    public static synchronized void reset() {
        md5 = null;
        sha1 = null;
    }
}
