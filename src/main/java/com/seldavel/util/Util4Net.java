/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and returns the response body as one
 * string. GET, form-encoded POST and JSON POST each open a connection and use one value as both
 * the connect and the read timeout. They write any body, then read the response only on status
 * 200. Each returns the body on 200, "error:" plus the status on any other status, and null when
 * an exception is logged or the connection is null. Response lines are joined without their line
 * breaks, and the connection is disconnected in a finally block.
 */
package com.seldavel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Util4Net {
    /**
     * Only status 200 counts as success, so other 2xx codes such as 204 take the error path.
     */
    public static final int HTTP_OK = 200;
    /**
     * Prefix of the error result, so a 404 response yields "error:404".
     */
    private static String error = "error:";
    /**
     * Default timeout in milliseconds (30 seconds), applied separately to connecting and to each
     * read.
     */
    private static final int TIME_OUT_DEFAULT = 30000;

    /**
     * 使用GET访问网络
     *
     * @param url 访问地址
     * @return 人家返回的数据
     */

    public String httpGet(String url) {
        // Delegates to the static overload with the default timeout.
        return httpGet(url, TIME_OUT_DEFAULT);
    }

    /**
     * Returns null rather than a string when the URL is malformed or the connection fails or times
     * out, so callers must check for null as well as for the "error:" prefix.
     */
    public static String httpGet(String url, int timeOutMillis) {
        String s = null;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = constructorConn(u);
            if (conn == null) {
                Util4Log.printInfo("HttpURLConnection is null...");
            } else {
                conn.setConnectTimeout(timeOutMillis);
                conn.setReadTimeout(timeOutMillis);
                // getResponseCode sends the request and waits for the status line, so the timeouts
                // have to be set before this call.
                int code = conn.getResponseCode();
                if (code == HTTP_OK) {
                    // getResponseString closes the stream once it has read it.
                    s = getResponseString(conn.getInputStream());
                } else {
                    Util4Log.e("Net Error:",code + "");
                    s = error + code;
                }
            }
        } catch (Exception e) {
            Util4Log.handleLog(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return s;
    }

    public static String httpPost(String url, Map<String, Object> myParams) {
        // Sends no Cookie header and uses the default timeout.
        return httpPost(url, myParams, TIME_OUT_DEFAULT, null);
    }

    /**
     * 使用POST发送数据到服务器
     *
     * @param url      地址
     * @param myParams 数据,将键值为转换为params
     * @return 服务器返回的数据
     */
    public static String httpPost(String url, Map<String, Object> myParams, int timeOutMillis) {
        Util4Log.d("request_url","request: "+url);
        return httpPost(url, myParams, timeOutMillis, null);
    }

    public static String httpPost(String url, Map<String, Object> myParams, String cookie) {
        return httpPost(url, myParams, TIME_OUT_DEFAULT, cookie);
    }

    /**
     * Sends the map as a URL-encoded form body without setting a Content-Type. A non-null cookie
     * is sent verbatim as the Cookie header.
     */
    public static String httpPost(String url, Map<String, Object> myParams, int timeOutMillis, String cookie) {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        InputStreamReader re = null;
        String s = null;
        boolean readerFlag = false;
        boolean streamFlag = false;
        try {
            // Only values are encoded, not keys; for example {q="a b"} becomes the bytes of
            // "q=a+b".
            byte[] data = getRequestData(myParams, "UTF-8").toString().getBytes();
            URL u = new URL(url);
            // This is the same protocol branch as constructorConn. For a protocol whose connection
            // is not HTTP the cast throws, which is logged and gives null.
            if (u.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) u.openConnection();
                conn = https;
            } else {
                conn = (HttpURLConnection) u.openConnection();
            }
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // Without this, getOutputStream throws; with it, HttpURLConnection sends its default
            // GET as POST.
            conn.setDoOutput(true);
            conn.setConnectTimeout(timeOutMillis);
            conn.setReadTimeout(timeOutMillis);
            //做http请求
            OutputStream os = conn.getOutputStream();
            os.write(data);
            // Closing the body stream completes the request body before the status is read.
            os.close();
            int code = conn.getResponseCode();
            if (code == HTTP_OK) {// 200
                re = new InputStreamReader(conn.getInputStream());
                // The two flags record which readers were actually created, so the finally block
                // closes only those.
                streamFlag = true;
                br = new BufferedReader(re);
                readerFlag = true;
                StringBuffer rst = new StringBuffer(100);
                String line;
                // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                while ((line = br.readLine()) != null) {
                    rst.append(line);
                }
                s = rst.toString();
            } else {
                Util4Log.e("Net Error:",code + "");
                s = error + code;
            }
        } catch (Exception e) {
            Util4Log.handleLog(e);
            // Discards any partial result so every failure returns null.
            s = null;
        } finally {
            if (readerFlag) {
                try {
                    br.close();
                } catch (IOException ioe) {
                }
            }
            if (streamFlag) {
                try {
                    re.close();
                } catch (IOException ioe) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return s;
    }

    /**
     * 使用JSON POST并发送数据到服务器
     *
     * @param url  地址
     * @param json 数据
     * @return 服务器返回的数据
     */
    public static String jsonPost(String url, String json) {
        // Uses the default timeout.
        return jsonPost(url, json, TIME_OUT_DEFAULT);
    }

    public static String jsonPost(String url, String json, int timeOutMillis) {
        String s = null;
        HttpURLConnection conn = null;
        try {
            // A null json throws here; the exception is logged and the method returns null.
            byte[] data = json.getBytes();
            URL u = new URL(url);
            conn = constructorConn(u);
            if (conn == null) {
                Util4Log.printInfo("HttpURLConnection is null...");
            } else {
                // Both headers declare JSON, for the request body and for the expected answer.
                conn.setRequestProperty("content-type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoOutput(true);
                conn.setConnectTimeout(timeOutMillis);
                conn.setReadTimeout(timeOutMillis);
                //做http请求
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
                int code = conn.getResponseCode();
                if (code == HTTP_OK) {// 200
                    s = getResponseString(conn.getInputStream());
                } else { //服务器返回错误码
                    Util4Log.e("Net Error:",code + "");
                    s = error + code;
                }
            }
        } catch (Exception e) {
            Util4Log.handleLog(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return s;
    }

    /**
     * 将InputStream读成一个String
     *
     * @param is 网络请求的Stream
     * @return 服务器的响应数据
     */
    private static String getResponseString(InputStream is) throws IOException {
        BufferedReader re = new BufferedReader(new InputStreamReader(is));
        try {
            StringBuffer rst = new StringBuffer(100);
            String line;
            while ((line = re.readLine()) != null) {
                rst.append(line);
            }
            return rst.toString();
        } finally {
            re.close();
        }
    }

    /**
     * 将map拼接成params的方式
     * key1=value1&key2=value2
     *
     * @param params map集合
     * @param encode 编码
     * @return 拼接好的字符串
     */
    public static StringBuffer getRequestData(Map<String, Object> params, String encode) throws Exception {
        // Builds "key1=value1&key2=value2" in the map's iteration order. Each value goes through
        // String.valueOf, so null becomes "null", and is then URL-encoded with the given charset
        // name. Keys are appended raw.
        StringBuffer stringBuffer = new StringBuffer();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), encode))
                        .append("&");
            }
            // Removes the trailing '&'; a null or empty map yields an empty buffer.
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        }
        return stringBuffer;
    }

    /**
     * The protocol is compared case-insensitively. openConnection only creates the connection
     * object, so no traffic happens until the caller makes the request.
     */
    public static HttpURLConnection constructorConn(URL u) throws Exception {
        HttpURLConnection conn;
        if (u.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection https = (HttpsURLConnection) u.openConnection();
            conn = https;
        } else {
            conn = (HttpURLConnection) u.openConnection();
        }
        return conn;
    }
}
