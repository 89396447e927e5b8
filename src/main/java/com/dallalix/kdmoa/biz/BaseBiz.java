/*
 * Sends named remote calls to a server endpoint and parses the replies into KMessage objects, as
 * the base of the per-module biz classes. The constructor seeds a shared params map with OS,
 * version, device and, when the application's user group has a user, account and session values. A
 * subclass sets classEntity (and subClassEntity for lists), then calls one of the
 * getMessageWith... methods. Those methods store the method name and an encrypted payload in
 * params and hand off to getMessageWithParamsFixed, which posts params to getURL(), logs the time
 * taken and picks a parsing route from classEntity. params and both type fields persist between
 * calls on one instance, so each call must set them before sending.
 */
package com.dallalix.kdmoa.biz;

import android.os.SystemClock;
import android.text.TextUtils;

import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.seldavel.util.Util4Net;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KMessageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBiz {


    /**
     * Form fields posted on every request; entries put by the constructor or by an earlier call
     * stay until overwritten or removed.
     */
    protected Map<String, Object> params = new HashMap<String, Object>();
    protected static final String TAG = "KDMOA-NET";
    protected static final int TIME_OUT = 30 * 1000;
    protected static final String BASE_PACKAGE = KConstants.BASE_BEAN_PACKAGE;

    /**
     * A null ka leaves only OS in the map; a missing user group or user skips account and vkey.
     */
    public BaseBiz(KDApplication ka) {
        this.params.put("OS", KConstants.OS);
        if (ka != null) {
            this.params.put("VER", ka.getVersion());
            this.params.put("devId", ka.getDevId());
            KUserGroup ug = ka.getUserGroup();
            if (ug != null) {
                KUser user = ug.getKedaUser();
                if (user != null) {
                    this.params.put("account", user.getAccount());
                    this.params.put("vkey", user.getSessionId());
                }
            }

        }

    }

    protected abstract String getURL();

    protected String encrypt(String json) {
        String res = Util4Des.encrypt(json, "DES_KEY0");
        return res;
    }

    protected String decrypt(String desString) {
        String res = Util4Des.decrypt(desString, "DES_KEY0");
        return res;
    }


    /**
     * Target type for the reply's info: null means no target class, and a class whose simple name
     * is List switches to list parsing with subClassEntity as the element type.
     */
    protected Class classEntity = null;
    protected Class subClassEntity = null;

    protected static synchronized <T> KMessage<T> toKMessage(String jsonStr) {
        return toKMessage(jsonStr, null);
    }

    /**
     * Static and synchronized, so parsing is serialized on BaseBiz.class across all instances. A
     * null type or any class whose simple name is String parses info with no target class; every
     * other class goes through getKMessageAs.
     */
    protected static synchronized <T> KMessage<T> toKMessage(String jsonStr, Class infoType) {
        KMessage message = null;
        if (infoType == null || "String".equals(infoType.getSimpleName())) {
            message = new KMessageHelper<>().getKMessage(jsonStr, null);
        } else if ("String".equals(infoType.getSimpleName())) {
            message = new KMessageHelper<String>().getKMessage(jsonStr, String.class);
        } else {
            message = new KMessageHelper<>().getKMessageAs(jsonStr, infoType);
        }
        return message;
    }

    /**
     * A true flag parses info as a list of infoType; false falls back to the single-object
     * overload.
     */
    protected static synchronized <T> KMessage<List<T>> toKMessage(String jsonStr, Class infoType, boolean flag) {
        KMessage<List<T>> message;
        if (flag) {
            message = new KMessageHelper<T>().getKMessageList(jsonStr, infoType);
        } else {
            message = toKMessage(jsonStr, infoType);
        }
        return message;
    }


    @SuppressWarnings("rawtypes")
    public KMessage getMessageWithJsonParams(String methodName, Object obj) {
        params.put("method", methodName);
        // Removing first keeps a payload from an earlier call on this instance from being resent
        // when obj is null.
        params.remove("params");
        if (obj != null) {
            params.put("params", toJsonEncrypt(obj));
        }
        return getMessageWithParamsFixed();
    }

    /**
     * Works like getMessageWithJsonParams but serializes the object through Util4Json.toJsonOld
     * before encrypting.
     */
    public KMessage getMessageWithJsonParamsOld(String methodName, Object obj) {
        params.put("method", methodName);
        params.remove("params");
        if (obj != null) {
            params.put("params", toJsonEncryptOld(obj));
        }
        return getMessageWithParamsFixed();
    }

    /**
     * The argument shadows the field, hence this.params; the string is encrypted as is, without
     * JSON serialization.
     */
    @SuppressWarnings("rawtypes")
    public KMessage getMessageWithStringParams(String methodName, String params) {

        this.params.put("method", methodName);
        this.params.remove("params");

        if (params != null) {
            this.params.put("params", encrypt(params));
        }
        return getMessageWithParamsFixed();
    }

    /**
     * Returns null when the post yields no response; otherwise the reply is parsed according to
     * classEntity and subClassEntity as they stand at call time.
     */
    public KMessage getMessageWithParamsFixed() {
        KMessage kMessage = null;

        long start = SystemClock.uptimeMillis();
        String result = Util4Net.httpPost(getURL(), this.params, TIME_OUT);
        long end = SystemClock.uptimeMillis();
        Object method = this.params.get("method");
        // A missing or empty method name is logged as UNKNOWN.
        String strMethod = method == null ? "UNKNOWN" : (String) method;
        Util4Log.printTakeTime(TAG, "Request " + getURL() + "/" + (TextUtils.isEmpty(strMethod) ? "UNKNOWN" : strMethod), start, end);

        if (result != null) {
            Util4Log.d("response_result", "response: " + result);

            // list results are parsed element by element as subClassEntity
            if (classEntity != null && "List".equals(classEntity.getSimpleName())) {
                kMessage = toKMessage(result, subClassEntity, true);
            } else {
                kMessage = toKMessage(result, classEntity);
            }

        }
        return kMessage;
    }

    /**
     * Serializes with BASE_PACKAGE and then passes the JSON through encrypt, so every JSON payload
     * leaves encrypted.
     */
    protected String toJsonEncrypt(Object o) {
        String data = Util4Json.toJson(o, BASE_PACKAGE);
        return encrypt(data);
    }

    protected String toJsonEncryptOld(Object o) {
        String data = Util4Json.toJsonOld(o, BASE_PACKAGE, false);
        return encrypt(data);
    }

    public void setClass(Class classEntity) {
        this.classEntity = classEntity;
    }

    public void setSubClass(Class classEntity) {
        subClassEntity = classEntity;
    }

}
