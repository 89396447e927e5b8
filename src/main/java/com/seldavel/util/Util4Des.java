package com.seldavel.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密 (the format shared with the OA server):
 * <ul>
 * <li>cipher "DES/ECB/PKCS5Padding" (javax.crypto);</li>
 * <li>key: the key String's UTF-8 bytes through DESKeySpec, so only the first 8 bytes count;</li>
 * <li>plaintext: the String's UTF-8 bytes;</li>
 * <li>ciphertext text: standard Base64 (RFC 4648, padded) without line breaks.</li>
 * </ul>
 * null or "" input is returned unchanged. A failure is logged and gives null.
 */
public class Util4Des {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String plain, String key) {
        if (plain == null || plain.length() == 0) {
            return plain;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Util4Log.e("=====DES ENCRYPT EXCEPTION=====", e);
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || cipherText.length() == 0) {
            return cipherText;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            Util4Log.e("=====DES DECRYPT EXCEPTION=====", e);
            return null;
        }
    }

    private static SecretKey toKey(String key) throws Exception {
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8)));
    }
}
