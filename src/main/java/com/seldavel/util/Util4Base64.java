package com.seldavel.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding). encode writes no line breaks; decode also
 * accepts text with line breaks.
 */
public class Util4Base64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Decodes to UTF-8 text; null gives null.
     */
    public static String decode2Str(String text) {
        if (text == null) {
            return null;
        }
        return new String(decode(text), Charset.forName("UTF-8"));
    }
}
