/*
 * Extends JsonTask so that the reply is parsed into a NetMessage for a MessageHandler. The
 * constructor installs an anonymous JSONAsyncTask whose onPostExecute applies the parent's null
 * and "error:code" rules, but passes toMessage(result) to httpSuccess. It then calls super, so a
 * JsonHandler set on the same object is called as well. execute() throws if rtnClass is null.
 */
package com.seldavel.net;

import android.os.AsyncTask;

import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;

import org.json.JSONObject;

/**
 * 这个类扩充了JSON数据的封装，返回{@link NetMessage}的对象类型 <br>
 * 
 * 
 * 
 */
public class MessageTask extends JsonTask {

    private Class<?> rtnClass;
    private MessageHandler handler;

    /**
     * The URL is null here, so setNetUrl must be called before execute().
     */
    public MessageTask(Class<?> rtnClass) {
        this(null, rtnClass);
    }

    /**
     * The return type is JsonTask, so a chain that continues after this call sees only JsonTask
     * methods.
     */
    public JsonTask setMessageHandler(MessageHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * @param netUrl
     *            网络请求URL
     * 
     * @param rtnClass
     *            返回的数据，["{\"desc\":\"查询成功\",\"sid\":1}"]这种数据返回的{@link NetMessage}中的
     *            info属性的实体类型，为null时执行请求会抛出异常
     * 
     */
    public MessageTask(String netUrl, Class<?> rtnClass) {
        // The implicit super() has already run JsonTask(), which set netUrl to null and created a
        // plain task; both are overwritten here.
        this.netUrl = netUrl;
        this.rtnClass = rtnClass;
        AsyncTask<String, Integer, String> task = new JSONAsyncTask<String, Integer, Integer>() {
            @Override
            protected void onPostExecute(String result) {
                if (handler != null) {
                    if (result == null) {
                        handler.httpError(-1);
                    } else if (result.startsWith("error")) {// 此处固定返回错误的格式为"error:错误码"
                                                             // int
                        int code = Integer.parseInt(result.split("\\:")[1]);
                        handler.httpError(code);
                    } else {
                        handler.httpSuccess(toMessage(result));
                    }
                }
                super.onPostExecute(result);
            }
        };
        // The plain task from JsonTask's constructor is discarded in favour of this parsing one.
        setAsyncTask(task);
    }

    @Override
    public void execute() {
        if (rtnClass == null) {
            throw new NullPointerException("未指定Message中返回的实体类型");
        }
        super.execute();
    }

    /**
     * 返回类型为 {@link NetMessage} 对象,此过程在 <br> onPostExecute(String) 中执行,即在网络请求,且请求后
     * <br>
     * <br>
     * 
     * @return Message<T>
     * 
     */
    private NetMessage<Object> toMessage(String json) {
        NetMessage<Object> basic = null;
        // A body that is not a JSON object gives null; a missing sid or desc also gives null.
        try {
            JSONObject jObj = new JSONObject(json);
            basic = new NetMessage<Object>();
            // setSid fills desc from DESC_MAPPING, and the setDesc call that follows then
            // overwrites it with the server's text.
            basic.setSid(jObj.getInt("sid"));
            basic.setDesc(jObj.getString("desc"));
            if (jObj.has("info")) {
                // Whatever value info holds is read as text, and toInfo decides whether that text
                // is parsed.
                String info = jObj.getString("info");
                basic.setInfo(toInfo(info));
            }
        } catch (Exception e) {
            Util4Log.e("=====JSON解析时发生异常=====", e);
            basic = null;
        }
        return basic;
    }

    private Object toInfo(String json) {
        Object t = null;
        // A null or empty info string leaves info null.
        if (json != null && json.length() > 0) {
            try {
                char firstChar = json.charAt(0);
                // For example, "[1,2]" or "{...}" is parsed as rtnClass, while "ok" is kept as the
                // String "ok".
                if (firstChar == '{' || firstChar == '[') {
                    //只解析对象、数组格式，其他内容直接作为字符串返回
                    t = Util4Json.toObject(json, this.rtnClass);
                } else {
                    t = json;
                }
            } catch (Exception e) {
                // When parsing fails, t stays null, and the message is still delivered with null
                // info.
                Util4Log.e("=====JSON解析时发生异常=====", e);
            }
        }
        return t;
    }

}
