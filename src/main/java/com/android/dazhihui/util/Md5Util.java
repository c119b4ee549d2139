/*
 * Computes MD5 digests of files, strings and byte arrays and renders each digest as hex text, two
 * characters per byte with the high nibble first. All hashing goes through one shared
 * MessageDigest. The hashing methods are therefore synchronized, and each one leaves the digest
 * reset for the next caller, either through digest() or through an explicit reset.
 */
package com.android.dazhihui.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * Indexed by a nibble value from 0 to 15 in appendHexByte.
	 */
	protected static char[] HEX_DIGITS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };
	/**
	 * Shared by every call, so it must only be used inside synchronized methods; it stays null if
	 * the provider lacks MD5.
	 */
	protected static MessageDigest md5Digest;
	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for an empty or unreadable file. Otherwise it feeds the file in 4096-byte
	 * chunks and hex-encodes the digest.
	 */
	public static synchronized String md5File(File file) {
		byte[] buffer = new byte[4096];
		try (FileInputStream in = new FileInputStream(file)) {
			int len = in.read(buffer);
			boolean empty = false;
			if(len > 0) {
				for (; len > 0; len = in.read(buffer)) {
					md5Digest.update(buffer, 0, len);
				}
			} else {
				empty = true;
			}
			if(empty) {
				return null;
			}
		} catch (Exception ex) {
			// Drops any partial input so the shared digest starts clean on the next call.
			md5Digest.reset();
			return null;
		}
		return toHex(md5Digest.digest());
	}

	public static String md5(String s) {
		// getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
		// it.
		return md5(s.getBytes());
	}

	public static synchronized String md5(byte[] data) {
		md5Digest.update(data);
		return toHex(md5Digest.digest());
	}

	private static String toHex(byte[] data) {
		return toHexRange(data, 0, data.length);
	}

	private static String toHexRange(byte[] data, int offset, int len) {
		StringBuffer buf = new StringBuffer(2 * len);
		for (int i = offset, end = offset + len; i < end; ++i) {
			appendHexByte(data[i], buf);
		}
		return buf.toString();
	}

	private static void appendHexByte(byte b, StringBuffer buf) {
		// Masking before shifting keeps a negative byte in 0..15; 0xAB gives indexes 10 and 11.
		int high = (b & 0xF0) >> 4;
		int low = b & 0xF;
		char h = HEX_DIGITS[high];
		char l = HEX_DIGITS[low];
		buf.append(h);
		buf.append(l);
	}
}
