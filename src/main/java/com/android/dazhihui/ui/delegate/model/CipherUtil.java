package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC of trade packets. Data is already padded to 16 bytes by the caller. The session key
 * is TradePacket's; the packet id, little-endian in the first 4 bytes, is the IV, so equal
 * bodies in two packets encrypt differently.
 */
public final class CipherUtil {
    private static Cipher cipher;

    private CipherUtil() {
    }

    private static synchronized byte[] run(int mode, byte[] key, byte[] data, int packetId) {
        if (key == null || data == null) {
            return null;
        }
        byte[] iv = new byte[16];
        iv[0] = (byte) packetId;
        iv[1] = (byte) (packetId >> 8);
        iv[2] = (byte) (packetId >> 16);
        iv[3] = (byte) (packetId >> 24);
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
            }
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Encrypts a packet body with the session key. */
    public static byte[] encrypt(byte[] data, int packetId) {
        return run(Cipher.ENCRYPT_MODE, TradePacket.getSessionKey(), data, packetId);
    }

    /** Decrypts a packet body with the session key; null without a key or for bad lengths. */
    public static byte[] decrypt(byte[] data, int packetId) {
        return run(Cipher.DECRYPT_MODE, TradePacket.getSessionKey(), data, packetId);
    }

    /** Decrypts with the given key (the handshake check, before a session key exists). */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, key, data, 0);
    }

    public static synchronized void reset() {
        cipher = null;
    }
}
