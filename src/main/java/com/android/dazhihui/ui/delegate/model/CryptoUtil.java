package com.android.dazhihui.ui.delegate.model;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA (PKCS#1 padding) with a key sent as Base64 text; data longer than one block goes block by block. */
public class CryptoUtil {

    /** Encrypts data with the key: an X.509 public key when isPublicKey, else a PKCS#8 private key. */
    public static byte[] encrypt(byte[] data, String key, boolean isPublicKey) throws Exception {
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Key rsaKey = isPublicKey ? factory.generatePublic(new X509EncodedKeySpec(encoded))
                : factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
        int block = ((RSAKey) rsaKey).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0; at < data.length; at += block) {
            out.write(cipher.doFinal(data, at, Math.min(block, data.length - at)));
        }
        return out.toByteArray();
    }
}
