/*
 * Wraps an AsyncTask that posts netParams to netUrl through Util4Net.httpPost off the main thread
 * and hands the string reply to a JsonHandler. The setters return this so calls chain, and they
 * should all be made before execute(), because doInBackground reads the fields only when the task
 * runs. onPostExecute sorts the reply: null goes to httpError(-1), text starting with "error" goes
 * to httpError with the number after the colon, and anything else goes to httpSuccess. cancel()
 * acts only after setCancelable(true).
 */
package com.seldavel.net;

import android.os.AsyncTask;

import com.seldavel.util.Util4Log;
import com.seldavel.util.Util4Net;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础的网络请求类,返回原生的JSON数据(单独的字符串),即为缺乏封装 <br>
 * 
 * 调用{@link #execute()}发起请求,并在回调的函数{@link JsonHandler#httpSuccess(String)}中处理结果<br>
 * 
 * 如果想取消请求必须在对应的类中调用方法 <br> setCancelable(true) 然后在需要取消此任务的地方调用 {@link #cancel()}
 * 
 * 
 */
public class JsonTask {

    // 网络请求的任务类
    protected AsyncTask<String, Integer, String> task;
    // URL
    protected String netUrl;
    // 请求参数
    protected Map<String, Object> netParams;
    // 是否可以取消网络请求
    protected boolean cancelable;

    private JsonHandler handler;

    public JsonTask(String netUrl) {
        // This default task can be replaced through setAsyncTask, which MessageTask does.
        task = new JSONAsyncTask<String, Integer, String>();
        this.netUrl = netUrl;
    }

    public JsonTask() {
        this(null);
    }

    public JsonTask setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public JsonTask setJsonHandler(JsonHandler handler) {
        this.handler = handler;
        return this;
    }

    public JsonTask setNetUrl(String netUrl) {
        this.netUrl = netUrl;
        return this;
    }

    public JsonTask addNetParams(String key, Object value) {
        if (netParams == null) {
            netParams = new HashMap<String, Object>();
        }
        netParams.put(key, value);
        return this;
    }

    public JsonTask addNetParams(Map<String, Object> params) {
        if (netParams == null) {
            netParams = new HashMap<String, Object>();
        }
        // Entries are merged into any existing map, and a repeated key keeps the later value; for
        // example, adding {a=1} and then {a=2} posts a=2.
        for (String key : params.keySet()) {
            netParams.put(key, params.get(key));
        }
        return this;
    }

    /**
     * 替换执行网络请求的任务
     * 
     */
    public JsonTask setAsyncTask(AsyncTask<String, Integer, String> task) {
        this.task = task;
        return this;
    }

    public void execute() {
        if (netUrl == null) {
            throw new IllegalArgumentException("网络请求中的URL不能为空");
        }
        // An AsyncTask instance can run only once, so a second execute() on the same JsonTask
        // fails inside the platform.
        task.execute();
    }

    /**
     * 取消网络请求
     * 
     */
    public void cancel() {
        // task.cancel(true) may interrupt the running request, and then onCancelled runs in place
        // of onPostExecute, which delivers httpCancel.
        if (this.cancelable && task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * 执行POST请求,并将结果回调给 {@link JsonHandler}
     * 
     */
    protected class JSONAsyncTask<Params, Progress, Result> extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // 请求网络时间记录
            Util4Log.i("net start " + netUrl);
            return Util4Net.httpPost(netUrl, netParams);
        }

        @Override
        protected void onPostExecute(String json) {
            // With no handler the result is dropped. For example, "error:5" is split on ':' and
            // reported as httpError(5).
            if (handler != null) {
                if (json == null) {
                    handler.httpError(-1);
                } else if (json.startsWith("error")) {// 此处固定返回的格式为"error:" +
                                                     // int
                    int code = Integer.parseInt(json.split("\\:")[1]);
                    handler.httpError(code);
                } else {
                    handler.httpSuccess(json);
                }
            }
            super.onPostExecute(json);
        }

        @Override
        protected void onCancelled() {
            // 只有在cancelable属性设置为true才会取消请求
            if (handler != null) {
                handler.httpCancel();
            }
            super.onCancelled();
        }

    }

}
