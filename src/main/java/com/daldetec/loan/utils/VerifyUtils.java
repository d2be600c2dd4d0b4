/*
 * Accepts a code only if it equals, ignoring case, characters 8 to 23 of the MD5Util hash of the
 * app's package name joined with a fixed suffix.
 */
package com.daldetec.loan.utils;

import android.content.Context;

import com.daldetec.maf.utils.MD5Util;

public class VerifyUtils {

	private VerifyUtils() {
		throw new AssertionError("no instance");
	}
	public final static boolean verify(Context context, String code) {
		String key = MD5Util.encode(context.getPackageName() + "loan_sdk_yunfenqi");
		key = key.substring(8, 24);
		return key.equalsIgnoreCase(code);
	}
}
