/*
 * Turns the server's JSON envelope of sid, desc, an encrypt flag and an info payload into a typed
 * KMessage. Encrypted payloads are decrypted with KConstants.KEY before being bound to the
 * requested type. getKMessageList and getKMessageAs parse with fastjson, while getKMessage uses
 * org.json and passes the payload to getInfo. Every method catches parse failures and returns a
 * KMessage built with FAIL_OTHER and a fixed parse-error description instead of throwing.
 */
package com.dallalix.kdmoa.common;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.bean.common.KMessage;

import java.util.List;

/**
 * Message转换工具
 *
 */
public class KMessageHelper<T> {

    private static final String BASE_PACKAGE = KConstants.BASE_BEAN_PACKAGE;

    /**
     * 初步DEMO测试
     *
     * @param info
     * @param infoType
     * @return
     */
    public KMessage<List<T>> getKMessageList(String info, final Class infoType) {
        KMessage<List<T>> obj = new KMessage<List<T>>();
        try {
            KMessage<Object> reply = JSON.parseObject(info, new TypeReference<KMessage<Object>>() {
            });
            obj.setDesc(reply.getDesc());
            obj.setSid(reply.getSid());

            obj.setEncrypt(reply.getEncrypt());
            if (reply != null && reply.getInfo() != null) {
                // Encrypted info arrives as a ciphertext string, so it is taken as text; plain
                // info is re-serialised to JSON so parseArray can bind each element to infoType.
                String listJson = reply.isEncrypt() ? String.valueOf(reply.getInfo()) : JSON.toJSONString(reply.getInfo());
                if (reply.isEncrypt()) {
                    listJson = Util4Des.decrypt(listJson, KConstants.KEY);
                }
                // A plain payload of two JSON objects, for example, yields a two-element list of
                // infoType instances.
                List<T> list = JSON.parseArray(listJson, infoType);
                obj.setInfo(list);
            }

        } catch (Exception e) {
            Util4Log.e("=====JSON EXCEPTION=====", e);
            obj = new KMessage<List<T>>(KMessage.FAIL_OTHER);
            obj.setDesc("数据解析有误：JSON Parse Exception");
        }

        return obj;
    }


    public KMessage<T> getKMessageAs(String info, final Class infoType) {
        KMessage<T> obj = new KMessage<T>();
        try {
            KMessage<JSONObject> reply = JSON.parseObject(info, new TypeReference<KMessage<JSONObject>>() {
            });
            obj.setDesc(reply.getDesc());
            obj.setSid(reply.getSid());
            obj.setEncrypt(reply.getEncrypt());
            if (reply != null && reply.getInfo() != null) {
                Object result = null;
                if (reply.isEncrypt()) {
                    String tmp = JSON.toJSONString(reply.getInfo());
                    tmp = Util4Des.decrypt(tmp, KConstants.KEY);
                    if (infoType != null) {
                        result = JSON.parseObject(tmp, infoType);
                    } else {
                        result = JSON.parseObject(tmp, new TypeReference<T>() {
                        });
                    }

                } else if (infoType != null) {
                    // When the target is String, the payload's JSON text is returned unchanged
                    // instead of being converted.
                    if ("String".equals(infoType.getSimpleName())) {
                        String subTmp = JSON.toJSONString(reply.getInfo());
                        result = subTmp;
                    } else {
                        result = JSON.toJavaObject(reply.getInfo(), infoType);
                    }

                } else {
                    // With no infoType, the payload is round-tripped through JSON text and parsed
                    // with a TypeReference for T.
                    result = JSON.parseObject(JSON.toJSONString(reply.getInfo()), new TypeReference<T>() {
                    });
                }
                obj.setInfo((T) result);
            }

        } catch (Exception e) {
            Util4Log.e("=====JSON EXCEPTION=====", e);
            obj = new KMessage<T>(KMessage.FAIL_OTHER);
            obj.setDesc("数据解析有误：JSON Parse Exception");
        }

        return obj;
    }

    public KMessage<T> getKMessage(String info) {
        return getKMessage(info, null);
    }


    /**
     * @param info 所有接口返回的JSON格式都是这个样子
     */
    public KMessage<T> getKMessage(String info, Class infoType) {
        KMessage<T> message = new KMessage<T>();
        try {
            long startTimestamp = SystemClock.uptimeMillis();
            org.json.JSONObject jObj = new org.json.JSONObject(info);
            // getInt and getString throw when sid or desc is missing, sending the whole reply to
            // the failure path.
            message.setSid(jObj.getInt("sid"));
            message.setDesc(jObj.getString("desc"));
            // optString gives an empty string for a missing info key, so such a reply keeps a null
            // payload and the encrypt flag is never read.
            String realInfo = jObj.optString("info");
            if (realInfo != null && !realInfo.equals("")) {
                // The encrypt flag is required only when info is non-empty; if it is missing,
                // getBoolean throws and the result becomes FAIL_OTHER.
                boolean isEncrypt = jObj.getBoolean("encrypt");
                if (isEncrypt) {
                    message.setEncrypt("true");
                    realInfo = Util4Des.decrypt(realInfo, KConstants.KEY);
                }
                T t = getInfo(realInfo, infoType);
                message.setInfo(t);
            }
            // Logs how long parsing took, measured with uptimeMillis.
            Util4Log.printTakeTime(null, "KMessage Format", startTimestamp, SystemClock.uptimeMillis());
        } catch (Throwable e) {
            Util4Log.e("=====JSON EXCEPTION=====", e);
            message = new KMessage<T>(KMessage.FAIL_OTHER);
            message.setDesc("数据解析有误：JSON Parse Exception");
        }
        return message;
    }


    private T getInfo(String info, Class infoType) {
        T obj = null;
        if (info != null && info.length() > 0) {
            // The first character picks the path: '{' or '[' means JSON, bound to infoType or,
            // without one, resolved against BASE_PACKAGE; anything else, such as the text OK, is
            // returned as the raw string cast to T.
            int char0 = info.charAt(0);
            if (char0 == '{' || char0 == '[') {//JSON
                if (infoType != null) {
                    obj = Util4Json.toObject(info, infoType);
                } else {
                    obj = Util4Json.toObject(info, BASE_PACKAGE);
                }
            } else {
                obj = (T) info;//其他
            }
        }
        return obj;
    }

}
