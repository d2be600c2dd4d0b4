package com.cyvedor.util.crypto;

import java.security.MessageDigest;

/**
 * Request signature: the lower-case hex MD5 of the UTF-8 text.
 */
public final class SignUtil {

	public static String sign(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// & 0xff maps the signed byte to 0..255, so -1 prints "ff"; %02x pads 10 to "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
