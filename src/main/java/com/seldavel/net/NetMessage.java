/*
 * Holds one parsed server reply: a status code sid, a description, a typed info payload and a
 * string encrypt flag. DESC_MAPPING gives default text for the status constants, and setSid and
 * getDesc consult it, so the description normally follows the code. The server's own text survives
 * in getDesc only when sid is FAIL_OTHER and desc is non-blank. isEncrypt turns the flag string
 * into a boolean.
 */
package com.seldavel.net;

import java.util.HashMap;

/**
 * 通信格式 <br>
 * 示例 {"desc":"查询成功","sid":1, "info":{...}}，info 为业务实体，直接获取{@link #info}
 * <br>
 * 除了info的字段还有encrypt：字符串格式的布尔值，可能不存在
 * 
 * 
 */
public class NetMessage<Info> {

    /**
     * 服务器通信错误公共类型定义
     *
     */
    public static final int FAIL_OTHER = 11;
    /** 错误,登陆已超时 */
    public static final int FAIL_LOGIN_TIME_OUT = 3;
    /** 错误,用户名密码错误 */
    public static final int FAIL_UNAME_PASS_ERROR = 4;
    /** 错误,参数校验失败 */
    public static final int FAIL_PARAM_ERROR = 5;
    /** 错误,服务器内部错误 */
    public static final int FAIL_SERVER_ERROR = 6;
    /** 错误,客户端版本过低 */
    public static final int FAIL_VERSION_TOO_LOW = 7;
    /** 错误,没有向服务器注册要使用的方法请求 */
    public static final int FAIL_NO_SUCH_METHOD = 8;
    /** 错误,达到某一限制 */
    public static final int FAIL_LIMIT = 9;
    /** 错误,客户端版本有误 */
    public static final int FAIL_VERSION_ERROR = 10;
    /** 成功,操作成功 */
    public static final int SUCCESS = 1;
    /** 成功,查询无结果 */
    public static final int SUCCESS_NO_RESULT = 2;
    /** 错误码与默认说明的对应关系 */
    public static final HashMap<Integer, String> DESC_MAPPING;
    static {
        // The codes 1 to 11 each have an entry, and any other code maps to null.
        DESC_MAPPING = new HashMap<Integer, String>();
        DESC_MAPPING.put(SUCCESS, "操作成功");
        DESC_MAPPING.put(SUCCESS_NO_RESULT, "查询无结果");
        DESC_MAPPING.put(FAIL_LOGIN_TIME_OUT, "登陆已超时");
        DESC_MAPPING.put(FAIL_UNAME_PASS_ERROR, "用户名密码错误,请重新登录");
        DESC_MAPPING.put(FAIL_PARAM_ERROR, "客户端参数错误");
        DESC_MAPPING.put(FAIL_SERVER_ERROR, "服务器内部错误");
        DESC_MAPPING.put(FAIL_VERSION_TOO_LOW, "客户端版本过低,请更新最新版本");
        DESC_MAPPING.put(FAIL_NO_SUCH_METHOD, "请求失败,请重试");
        DESC_MAPPING.put(FAIL_LIMIT, "此系统被限制进入");
        DESC_MAPPING.put(FAIL_VERSION_ERROR, "客户端版本有误");
        DESC_MAPPING.put(FAIL_OTHER, "其他错误");
    }

    /**
     * It defaults to 0, which has no entry, so getDesc() on a new NetMessage() returns null.
     */
    private int sid;
    /** 错误字符串说明,与错误码{@link #sid}对应,其中错误码为{@link #FAIL_OTHER}时为提示信息说明 */
    private String desc;
    /** 参与传递的业务实体 */
    private Info info;
    /** String格式的boolean类型，表示{@link #info}的属性是否经过加密 */
    private String encrypt;
    @SuppressWarnings("unused")
    private Class<Info> entityClass;

    public NetMessage() {}

    public NetMessage(int dSid) {
        setSid(dSid);
    }

    /**
     * @return 错误码,参考此类{@link #SUCCESS}等错误码
     * 
     */
    public int getSid() {
        return sid;
    }

    /**
     * 设置错误码,错误码不为{@link #FAIL_OTHER}时{@link #desc}取对应的默认说明
     * 
     */
    public void setSid(int sid) {
        this.sid = sid;
        if (sid == FAIL_OTHER) {
            // Here getDesc() returns this.desc unchanged, so a non-blank text is kept. A null or
            // blank desc is left as is, and getDesc later falls back to "其他错误".
            if (this.desc != null && !"".equals(this.desc.trim())) {// 为不能发现的错误，则采取提示信息
                this.desc = getDesc();
            }
        } else {
            // This overwrites any earlier desc, so setDesc must follow setSid for the server text
            // to be stored.
            this.desc = DESC_MAPPING.get(sid);
        }
    }

    /**
     * @return 错误说明
     * 
     */
    public String getDesc() {
        // For example, with sid 4 and desc "x", getDesc returns the mapped text for 4, while with
        // sid 11 and desc "x" it returns "x".
        if (sid == FAIL_OTHER && (this.desc != null)
                && !"".equals(this.desc.trim())) {
            return desc;
        } else {
            return DESC_MAPPING.get(this.sid);
        }
    }

    /**
     * @param desc
     *            设置错误说明,错误码为 {@link #FAIL_OTHER}时用
     * 
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * 业务实体
     * 
     */
    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * {@link Info}里面的属性是否加密过
     * 
     */
    public boolean isEncrypt() {
        // null, "false" or any other text gives false, while "TRUE" gives true.
        return "true".equalsIgnoreCase(encrypt);
    }

    /**
     * 是否加密过
     * 
     */
    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }
    
    /**
     * 返回加密字段
     * 
     */
    public String getEncrypt() {
        return encrypt;
    }

    @Override
    public String toString() {
        // This prints the raw desc field rather than getDesc(), so it can differ from the
        // description callers see.
        return "KMessage [desc=" + desc + ", sid=" + sid + ", info=" + info
                + "]";
    }
}
