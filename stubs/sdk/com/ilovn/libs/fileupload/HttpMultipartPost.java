package com.ilovn.libs.fileupload;

import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Stand-in for the com.ilovn.libs.fileupload HttpMultipartPost: a multipart/form-data POST of the given
 * files, each as a part named "file", plus the given form parts. httpmime builds the body; it is sent over
 * HttpURLConnection (httpclient's default client cannot start beside android's own org.apache.http.conn.ssl
 * classes). An AsyncTask: execute() sends in the background; on the main thread CallBack gets the percentage
 * sent as it rises, CallBackMsg the response body (null when the request failed).
 */
public class HttpMultipartPost extends AsyncTask<Void, Integer, String> {

    public interface CallBack {
        void update(Integer percent);
    }

    public interface CallBackMsg {
        void msg(String result);
    }

    private final String url;
    private final String[] filePaths;
    private final String charset;
    private final FormBodyPart[] parts;
    private CallBack callBack;
    private CallBackMsg callBackMsg;

    public HttpMultipartPost(String url, String[] filePaths, String charset, FormBodyPart[] parts) {
        this.url = url;
        this.filePaths = filePaths;
        this.charset = charset;
        this.parts = parts;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBackMsg(CallBackMsg callBackMsg) {
        this.callBackMsg = callBackMsg;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .setCharset(Charset.forName(charset));
            for (String path : filePaths) {
                builder.addPart("file", new FileBody(new File(path)));
            }
            if (parts != null) {
                for (FormBodyPart part : parts) {
                    if (part != null) {
                        builder.addPart(part);
                    }
                }
            }
            HttpEntity entity = builder.build();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            conn.setFixedLengthStreamingMode(entity.getContentLength());
            OutputStream out = new CountingOutputStream(conn.getOutputStream(), entity.getContentLength());
            entity.writeTo(out);
            out.close();
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            result = body.toString(charset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
        if (callBack != null) {
            callBack.update(percent[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callBackMsg != null) {
            callBackMsg.msg(result);
        }
    }

    /** Counts the bytes written and reports whole percentages of the total. */
    private class CountingOutputStream extends FilterOutputStream {
        private final long total;
        private long sent;
        private int lastPercent = -1;

        CountingOutputStream(OutputStream out, long total) {
            super(out);
            this.total = total;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        private void count(int n) {
            sent += n;
            if (total > 0) {
                int percent = (int) (sent * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(percent);
                }
            }
        }
    }
}
