// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The app's wire format on the server side: DES of {@code params}, form bodies, and type-tagged beans
 * (a JSON object whose first key "class" names the bean relative to com.dallalix.kdmoa.bean).
 */
public final class Wire {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    /** Key the app's biz layer encrypts {@code params} with. */
    public static final String PARAMS_KEY = "DES_KEY0";

    private Wire() {
    }

    /** DES/ECB/PKCS5, key = first 8 UTF-8 bytes through DESKeySpec, text = Base64 of the cipher bytes. */
    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(UTF8)));
    }

    public static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), UTF8);
    }

    /** A new tagged bean: {"class": cls}, further keys in insertion order. */
    public static JSONObject bean(String cls) {
        JSONObject o = new JSONObject(true);
        o.put("class", cls);
        return o;
    }

    /** A tagged bean with the given keys copied from a data record (keys the record lacks are left out). */
    public static JSONObject bean(String cls, Map<String, Object> from, String... keys) {
        JSONObject o = bean(cls);
        copy(from, o, keys);
        return o;
    }

    /** A plain (untagged) copy of the given keys, for replies read by fastjson into a known class. */
    public static JSONObject plain(Map<String, Object> from, String... keys) {
        JSONObject o = new JSONObject(true);
        copy(from, o, keys);
        return o;
    }

    private static void copy(Map<String, Object> from, JSONObject to, String... keys) {
        for (String k : keys) {
            if (from != null && from.get(k) != null) {
                to.put(k, from.get(k));
            }
        }
    }

    /** application/x-www-form-urlencoded, UTF-8. */
    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (body == null || body.length() == 0) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
