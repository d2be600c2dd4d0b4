package com.cyvedor.util.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a value (the user id) for transport in request parameters and analytics: UTF-8 bytes as
 * URL-safe Base64 without padding or line breaks.
 */
public class Encoder {

	/**
	 * Null is encoded as if it were empty text. The URL_SAFE alphabet uses '-' and '_', so the
	 * result needs no escaping in a URL.
	 */
	public static String encode(String value) throws UnsupportedEncodingException {
		return Base64.encodeToString((value == null ? "" : value).getBytes("UTF-8"),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
