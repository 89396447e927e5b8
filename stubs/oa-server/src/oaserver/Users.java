// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Users (data/users.json), their sessions (key = the vkey the app sends) and the SMS check codes.
 */
public class Users {

    /** KUser properties kept on a user record. */
    public static final String[] KUSER_KEYS = {"pk", "account", "name", "code", "py", "dept", "deptCode",
            "fullDeptName", "stationName", "stationCode", "email", "mobilePhone", "companyPhone", "status",
            "lastUpdateTime", "modules", "bind"};

    private final OaData data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> pendingCodes = new HashMap<String, String>();
    private final Map<String, String> sentCodes = new HashMap<String, String>();

    public Users(OaData data) {
        this.data = data;
    }

    /** The user record, or null. */
    public synchronized JSONObject find(String account) {
        if (account == null) {
            return null;
        }
        for (Object o : data.list("users")) {
            JSONObject u = (JSONObject) o;
            if (account.equalsIgnoreCase(u.getString("account"))) {
                return u;
            }
        }
        return null;
    }

    /** The user's name, or the account when there is no such user. */
    public String name(String account) {
        JSONObject user = find(account);
        return user == null ? account : user.getString("name");
    }

    /** Starts a session for the user; returns its key. */
    public synchronized String openSession(JSONObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) {
            key.append(String.format("%02x", x & 0xff));
        }
        sessions.put(key.toString(), user.getString("account"));
        return key.toString();
    }

    /** The user of a live session whose key is vkey and whose account is account, else null. */
    public synchronized JSONObject sessionUser(String account, String vkey) {
        String owner = vkey == null ? null : sessions.get(vkey);
        if (owner == null || account == null || !owner.equalsIgnoreCase(account)) {
            return null;
        }
        return find(owner);
    }

    public synchronized void closeSession(String vkey) {
        sessions.remove(vkey);
    }

    /** Makes a new 6-digit code for the user and "sends" it to the user's mobile phone. */
    public synchronized String newCheckCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(account, code);
        sentCodes.put(account, code);
        return code;
    }

    /** True when code is the user's pending code; the code is then used up. */
    public synchronized boolean useCheckCode(String account, String code) {
        String pending = pendingCodes.get(account);
        if (pending != null && pending.equals(code == null ? null : code.trim())) {
            pendingCodes.remove(account);
            return true;
        }
        return false;
    }

    /** The last code sent to the user (the "SMS"), or null. */
    public synchronized String lastCheckCode(String account) {
        return sentCodes.get(account);
    }

    /** The user as a tagged common.KUser (no password). */
    public JSONObject toKUser(JSONObject user) {
        return Wire.bean("common.KUser", user, KUSER_KEYS);
    }
}
