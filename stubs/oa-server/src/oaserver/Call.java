// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.Map;

/**
 * One mobile.do request: the form fields, the session's user (null for methods open without a session)
 * and the decrypted {@code params}.
 */
public class Call {

    /** Missing or unreadable params: answered with sid 5. */
    public static class BadParams extends RuntimeException {
        public BadParams(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final String action;
    private final String method;
    private final Map<String, String> form;
    private final JSONObject user;

    public Call(String action, String method, Map<String, String> form, JSONObject user) {
        this.action = action;
        this.method = method;
        this.form = form;
        this.user = user;
    }

    public String getAction() {
        return action;
    }

    public String getMethod() {
        return method;
    }

    public String form(String key) {
        return form.get(key);
    }

    /** The session's user record (users.json entry), or null. */
    public JSONObject user() {
        return user;
    }

    public String account() {
        return user == null ? null : user.getString("account");
    }

    /** True when the request carried params. */
    public boolean hasParams() {
        String p = form.get("params");
        return p != null && p.length() > 0;
    }

    /** The decrypted params text. */
    public String plain() {
        String p = form.get("params");
        if (p == null || p.length() == 0) {
            throw new BadParams("no params", null);
        }
        try {
            return Wire.decrypt(p, Wire.PARAMS_KEY);
        } catch (Exception e) {
            throw new BadParams("cannot decrypt params", e);
        }
    }

    /** params sent through getMessageWithJsonParams with a bean: the tagged JSON object. */
    public JSONObject json() {
        String text = plain();
        try {
            Object o = JSON.parse(text, Feature.OrderedField);
            if (o instanceof JSONObject) {
                return (JSONObject) o;
            }
        } catch (RuntimeException e) {
            throw new BadParams("params not JSON: " + text, e);
        }
        throw new BadParams("params not a JSON object: " + text, null);
    }

    /**
     * A string param: the raw text (getMessageWithStringParams), or a JSON-quoted string
     * (getMessageWithJsonParams with a String) unquoted.
     */
    public String text() {
        String text = plain();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            try {
                return JSON.parseObject(text, String.class);
            } catch (RuntimeException e) {
                return text;
            }
        }
        return text;
    }
}
