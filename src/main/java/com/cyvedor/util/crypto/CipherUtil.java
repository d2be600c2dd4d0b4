package com.cyvedor.util.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the login handoff ("encrystr") the web server appends to a page address: Base64 of the
 * AES/ECB/PKCS5 encrypted "userId_userName" under the key shared with the server.
 */
public final class CipherUtil {

	/**
	 * AES takes keys of 16, 24 or 32 bytes, so this text must keep a length the cipher accepts.
	 */
	private static final byte[] KEY = "CloudInstalment1".getBytes();

	/** the plain text, or null when the value is not a handoff of this key */
	public static String decrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Any failure ends in the catch and gives null: a null value, bad Base64, or a padding
			// error from another key.
			return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
