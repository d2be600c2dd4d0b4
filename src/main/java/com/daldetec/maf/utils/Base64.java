package com.daldetec.maf.utils;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        // The output has no line breaks.
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) {
        // The MIME decoder ignores line breaks and other non-alphabet characters, so wrapped
        // Base64 decodes too.
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
