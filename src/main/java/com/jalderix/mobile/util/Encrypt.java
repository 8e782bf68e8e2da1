/*
 * All three public methods encode text as UTF-8 and share toHex. rc4toHex and decryptRC4 undo each
 * other for the same key, because the RC4 keystream depends only on the key and XOR applied twice
 * restores the bytes. rc4 builds a fresh state on every call, so calls share no state between
 * threads.
 */
package com.jalderix.mobile.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 for the passwords the protocols send, and RC4 for the passwords kept on the device and
 * those the server returns: rc4toHex gives lower-case hex, decryptRC4 takes it back.
 */
public class Encrypt {

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMD5Str(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String rc4toHex(String data, String key) {
		if (data == null || data.length() == 0) {
			return "";
		}
		return toHex(rc4(data.getBytes(StandardCharsets.UTF_8), key));
	}

	public static String decryptRC4(String hex, String key) {
		if (hex == null || hex.length() == 0) {
			return "";
		}
		// Each byte comes from two hex digits, so "0aff" gives {0x0a, 0xff}. An odd trailing digit
		// is dropped, and a non-hex digit makes Integer.parseInt throw NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(rc4(data, key), StandardCharsets.UTF_8);
	}

	private static byte[] rc4(byte[] data, String key) {
		// Key scheduling shuffles the 256-entry permutation by cycling through the key bytes. With
		// an empty key, k.length is zero and i % k.length throws ArithmeticException.
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		// Each output byte is the input XORed with the next keystream byte, so encrypting and
		// decrypting are the same call.
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The masks keep each nibble in 0–15 despite sign extension, so byte -1 (0xff) gives
			// "ff" from Character.forDigit and not a negative digit.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
