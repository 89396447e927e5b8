// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * A reply {"sid":int,"desc":str,"info":...,"encrypt":false}. info is whatever the Biz call reads: a tagged
 * bean or list (read by Util4Json), a plain object or array (read by fastjson into the Biz class), or a
 * string.
 */
public class Reply {

    public static final int OK = 1;
    public static final int NO_RESULT = 2;
    public static final int TIMEOUT = 3;
    public static final int BAD_LOGIN = 4;
    public static final int BAD_PARAMS = 5;
    public static final int SERVER_ERROR = 6;
    public static final int NO_METHOD = 8;
    public static final int OTHER = 11;

    private final int sid;
    private final String desc;
    private final Object info;

    public Reply(int sid, String desc, Object info) {
        this.sid = sid;
        this.desc = desc;
        this.info = info;
    }

    public static Reply ok(Object info) {
        return new Reply(OK, "操作成功", info);
    }

    public static Reply ok(String desc, Object info) {
        return new Reply(OK, desc, info);
    }

    public static Reply noResult(String desc) {
        return new Reply(NO_RESULT, desc, null);
    }

    /** sid 11: the app shows desc. */
    public static Reply fail(String desc) {
        return new Reply(OTHER, desc, null);
    }

    public static Reply of(int sid, String desc) {
        return new Reply(sid, desc, null);
    }

    public int getSid() {
        return sid;
    }

    public String getDesc() {
        return desc;
    }

    public Object getInfo() {
        return info;
    }

    public String toJson() {
        JSONObject o = new JSONObject(true);
        o.put("sid", sid);
        o.put("desc", desc);
        if (info != null) {
            o.put("info", info);
        }
        o.put("encrypt", false);
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }
}
