package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerDialog. There is no microphone or speech service:
 * show() opens the dialog, then on the main thread closes it and reports the text given in the system
 * property {@code kdmoa.iflytek.text} as one final result in dictation JSON form
 * {@code {"sn":1,"ls":true,"ws":[{"cw":[{"w":"<text>"}]}]}}, or onError when the property is unset or empty.
 */
public class RecognizerDialog extends Dialog {
    public static final String PROP_TEXT = "kdmoa.iflytek.text";
    static final int ERROR_NO_SPEECH = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener == null) {
                    return;
                }
                String text = System.getProperty(PROP_TEXT);
                if (text == null || text.length() == 0) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "没有识别到语音"));
                    return;
                }
                listener.onResult(new RecognizerResult(toResultJson(text)), true);
            }
        });
    }

    private static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
