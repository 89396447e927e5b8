/*
 * Hosts one web page with a JavaScript bridge named "wst", a row of workflow action buttons, and
 * voice dictation. The page address comes from the "url" extra or from the launching intent's
 * data. When neither gives one, a MobileProcessTask handed over through the application is fetched
 * in the background, and its html address is loaded. Buttons arrive as HANDLER_INIT_BUTTONS
 * messages on the handler. A tap is passed back to the page through
 * javaScriptInterface.notifyCallback, along with the contents of the text box. Back navigation is
 * tried in this order: close the console panel, then for one isEhr value use WebView history,
 * otherwise pop KWebView's own page stack.
 */
package com.dallalix.kdmoa.activity.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Des;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.permission.Permission;
import com.dallalix.kdmoa.activity.permission.PermissionResult;
import com.dallalix.kdmoa.bean.bpm.BpmNodeButton;
import com.dallalix.kdmoa.bean.bpm.MobileProcessTask;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.biz.BpmBiz;
import com.dallalix.kdmoa.common.JsonParser;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.webview.KJavaScriptInterface;
import com.dallalix.kdmoa.widget.KWebView;
import com.dallalix.kdmoa.widget.UploadAttachmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示某一个url
 */
@InjectLayout(id = R.layout.activity_webview)
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebViewActivity extends KDBaseActivity {

    /**
     * TAG.
     */
    private static String TAG = WebViewActivity.class.getSimpleName();
    /**
     * 显示进度对话框.
     */
    public static final int HANDLER_SHOW_PROGRESS_DIALOG = 1;
    /**
     * 关闭进度对话框.
     */
    public static final int HANDLER_DISMISS_PROGRESS_DIALOG = 2;
    /**
     * 显示按钮.
     */
    public static final int HANDLER_INIT_BUTTONS = 3;

    public static boolean isFirstInWebview = false;

    @InjectView
    KWebView webView;
    @InjectView
    TextView titleView;
    // Filled from the "title" extra and later replaced by page titles. showConsolePlatform also
    // saves the current title here so hiddenConsolePlatform can restore it.
    @InjectData(key = "title")
    String title;
    @InjectData(key = "url")
    String url;
    // Only the value "/ehr/attendance" changes behaviour: back then follows the WebView's own
    // history instead of KWebView's page stack.
    @InjectData(key = "isEhr")
    String isEhr;

    // Made visible after any in-page back step, so the user can still close the whole screen.
    @InjectView
    public View relativeClose;

    @InjectView
    ImageView topBtnImage;

    @InjectView
    TextView topBtnText;

    @InjectView
    View topBtn;

    @InjectView
    ViewGroup btns;

    @InjectView
    ViewGroup normalBtns;

    @InjectView
    View consoleMessageFrame;

    @InjectView
    ListView consoleMessageListView;

    @InjectView(id = R.id.more)
    View moreButtons;

    // Holds the text sent with every button tap and receives dictation started from the speak
    // button.
    @InjectView(id = R.id.say)
    EditText textInput;

    /**
     * 语音输入配置.
     */

    @InjectView(id = R.id.speak)
    ImageButton speak;


    // 语音识别对象
    private SpeechRecognizer mIat;
    // 语音识别UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private EditText mResultText;
    private Toast mToast;

    // 引擎类型
    private String mEngineType = "cloud";
    // 是否开启翻译
    private boolean mTranslateEnable = false;

    private final Stack<String> mUrls = new Stack<String>();

    FastListAdapter consoleMessageListViewAdapter;

    // initButtons clears and refills these three lists on each call. Click listeners and list
    // dialogs then read them by position, so their contents must not change while a dialog is
    // open.
    List<BpmNodeButton> topButtonsList = new ArrayList<BpmNodeButton>();
    List<BpmNodeButton> normalButtonsList = new ArrayList<BpmNodeButton>();
    List<BpmNodeButton> moreButtonsList = new ArrayList<BpmNodeButton>();

    /**
     * 所有的调试控制台信息.
     */
    List<ConsoleMessage> messageList = new ArrayList<ConsoleMessage>();


    List<String> mUrlNew = new ArrayList<String>();
    private int indexPost = 0;

    // Created in onCreate before initWebView, which registers this object with the WebView.
    KJavaScriptInterface javaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode shrinks the layout so the bottom input row stays above the keyboard, and the
        // keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must be built before initWebView; otherwise addJavascriptInterface would register a null
        // bridge.
        javaScriptInterface = new KJavaScriptInterface(this, webView);
        // A page address in the launching intent's data, under query key "url", overrides the
        // extra.
        if (getIntent().getData() != null) {
            url = getIntent().getData().getQueryParameter("url");
        }
        initWebView();
        // The recognizer and the dialog share mInitListener, so an engine start failure shows up
        // as a toast with its code.
        mIat = SpeechRecognizer.createRecognizer(WebViewActivity.this, mInitListener);
        // One Toast is reused by showTip, so quick successive tips replace the text instead of
        // queuing new toasts.
        mToast = Toast.makeText(WebViewActivity.this, "", Toast.LENGTH_SHORT);

        mIatDialog = new RecognizerDialog(this, mInitListener);
        // Both callbacks are empty, so the rest of onCreate runs whether or not the permissions
        // are granted.
        Permission.checkPermisson(this, REQUEST_PERMISSIONS, new PermissionResult() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {
            }
        });
        /**
         * 讯飞语音
         */
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the live Editable and the cursor position before the dialog opens; the
                // final result is inserted at that position.
                isSpeak = true;
                getOldInput = textInput.getEditableText();
                index = textInput.getSelectionStart();
                voiceListener();
            }
        });
        if (url != null) {
            if (url.length() >= 7) {
                if (url.substring(0, 7).equals("dallalix")) {
                    String[] urls = url.split("&");
                    url = Util4Des.decrypt(urls[1], "dallalix0");
                }
            }
            // Only addresses starting with http or https, in any case, are loaded. Cookies are
            // synced for that address before loading so the page request carries them.
            if (url.toLowerCase().startsWith("http")) {
                titleView.setText(title);
                webView.synCookies(WebViewActivity.this, url);
                webView.loadUrl(url);
            } else {
                toast("ERROR:" + "请求的URL必须以http开头");
            }
        } else {
            // With no address, the screen expects a MobileProcessTask left in the application's
            // temporary slot. Its id drives the background detail query, and its subject becomes
            // the title.
            Object object = getKDApplication().getTmpTransport();
            if (object != null && object instanceof MobileProcessTask) {
                MobileProcessTask bpmTask = (MobileProcessTask) object;
                titleView.setText(bpmTask.getSubject());
                // The AsyncTask field can run only once per activity instance; a second execute
                // would throw.
                task.executeOnExecutor(Executors.newCachedThreadPool(), bpmTask.getId());
            } else {
                toast("ERROR:" + "请求的URL不能为Null");
            }
        }
        // When no title was set, a placeholder is shown and each title received from the page
        // replaces it and the stored title.
        if (titleView.getText().equals("")) {
            titleView.setText("加载中");
            webView.setOnTitleReceivedListener(new KWebView.OnTitleReceivedListener() {
                @Override
                public void onTitleReceivedListener(String title) {
                    WebViewActivity.this.title = title;
                    titleView.setText(title);
                }
            });
        }
        initConsoleController();
        // Paired with unregisterActivity in onDestroy, so upload results reach this screen only
        // while it exists.
        UploadAttachmentManager.getInstance().registerActivity(WebViewActivity.this);
    }

    public KWebView getWebView() {
        return webView;
    }

    /**
     * 讯飞语音接受.
     */
    int index;
    // index and getOldInput are read in mRecognizerDialogListener.onResult. isSpeak tells that
    // listener whether to write into textInput or call back into JavaScript.
    Editable getOldInput;
    boolean isSpeak = false;

    // Runs only if the recognizer was created. Results from an earlier dictation are cleared
    // first; otherwise printResult would prepend old sentences to the new text.
    public void voiceListener() {
        if (null != mIat) {
            // 设置参数
            mIatResults.clear();
            setParam();
            mIatDialog.setListener(mRecognizerDialogListener);
            // Showing the dialog is posted to the main-thread handler, so callers on other threads
            // can start dictation.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mIatDialog.show();
                }
            });
            showTip(getString(R.string.text_begin));
        }
    }

    // Page requests skip the cache (LOAD_NO_CACHE), so every load and reload goes to the network.
    // Wide viewport plus overview mode fit pages to the screen width.
    public void initWebView() {
        webView.setActivity(this);
        webView.showProgress(true);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, hence the version guard; it lets https
        // pages load http resources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // JavaScript must be on for the "wst" bridge registered below to be callable from the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        //初始化接口
        webView.addJavascriptInterface(javaScriptInterface, "wst");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The alpha of 100 out of 255 applies to the white colour drawable set just before,
        // leaving the WebView background about 39% opaque.
        webView.setBackgroundColor(getResources().getColor(R.color.white));
        // 设置填充透明度 范围：0-255
        webView.getBackground().setAlpha(100);
    }


    @Override
    protected void onResume() {
        //按标志位刷新页面
        if (KConstants.ISPsmsCalendarActivityBack) {
            // The flag is reset inside the posted runnable, just before the reload, so one flag
            // set causes exactly one reload.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    KConstants.ISPsmsCalendarActivityBack = false;
                    webView.reload();
                }
            });
        }
        super.onResume();
    }

    /**
     * 参数设置.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        this.mTranslateEnable = false;
        if (mTranslateEnable) {
            Log.i(TAG, "translate enable");
            mIat.setParameter("asr_sch", "1");
            mIat.setParameter("addcap", "translate");
            mIat.setParameter("trssrc", "its");
        }

        // With lag fixed to "mandarin", the else branch runs: language zh_cn with the mandarin
        // accent.
        String lag = "mandarin";
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);

            if (mTranslateEnable) {
                mIat.setParameter("orilang", "en");
                mIat.setParameter("translang", "cn");
            }
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);

            if (mTranslateEnable) {
                mIat.setParameter("orilang", "cn");
                mIat.setParameter("translang", "en");
            }
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", "1000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("audio_format", "wav");
        // The recording is written as a wav file under the external storage root.
        // WRITE_EXTERNAL_STORAGE is one of the permissions requested in onCreate.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");


    }

    // Reads the "src" and "dst" fields of a result that includes translation, and shows both in
    // textInput; if either is empty it shows a tip instead.
    private void printTransResult(RecognizerResult results) {
        String trans = JsonParser.parseTransResult(results.getResultString(), "dst");
        String oris = JsonParser.parseTransResult(results.getResultString(), "src");

        if (TextUtils.isEmpty(trans) || TextUtils.isEmpty(oris)) {
            showTip("解析结果失败，请确认是否已开通翻译功能。");
        } else {
            textInput.setText("原始语言:\n" + oris + "\n目标语言:\n" + trans);
        }
    }

    // Results arrive in pieces keyed by their "sn" field. The LinkedHashMap keeps arrival order,
    // and a repeated sn replaces its text in place. Example: sn 1 gives "hello", sn 2 gives "
    // world", so the returned buffer is "hello world".
    private StringBuffer printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the JSON fails to parse, sn stays null; LinkedHashMap accepts a null key, so that
        // piece is still kept.
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer;
    }


    // Posted to the main-thread handler so recognizer callbacks on any thread can show a tip.
    private void showTip(final String str) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });
    }


    private void initConsoleController() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // File chooser result codes go to the upload manager; every other result is handed to the
        // bridge for the page.
        if (requestCode == UploadAttachmentManager.FILECHOOSER_RESULTCODE || requestCode == UploadAttachmentManager.INPUT_FILE_REQUEST_CODE) {
            UploadAttachmentManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            javaScriptInterface.notifyCallback(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The recognizer is cancelled before it is destroyed, so an open session ends first.
        super.onDestroy();
        UploadAttachmentManager.getInstance().unregisterActivity();
        // 销毁识别对象
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
    }


    // Loads the task detail for the id passed to execute. onPostExecute loads the returned html
    // address into the WebView only when dealMessage accepts the reply and the task is non-null.
    private AsyncTask<String, Void, KMessage<MobileProcessTask>> task = new AsyncTask<String, Void, KMessage<MobileProcessTask>>() {
        @Override
        protected void onPreExecute() {
            // Cancelling the progress dialog, for example with the back key, cancels this task
            // too.
            getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            showProgressDialog();
        }

        @Override
        protected KMessage<MobileProcessTask> doInBackground(String... params) {
            KMessage<MobileProcessTask> msg = null;
            // When cancelled before work starts, no query is made and null is returned.
            if (isCancelled()) {
                dismissProgressDialog();
            } else {
                msg = new BpmBiz(getKDApplication()).doQueryTaskDetail(params[0]);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(KMessage<MobileProcessTask> msg) {
            if (isCancelled()) {
                //任务已取消
                dismissProgressDialog();
            } else if (!isActivityFinished()) {
                dismissProgressDialog();
                // dealMessage is run only while the activity is not finished, so nothing is loaded
                // into a closing screen.
                if (dealMessage(msg)) {
                    MobileProcessTask bpmTask = msg.getInfo();
                    if (bpmTask != null) {
                        String htmlUrl = bpmTask.getHtml();
                        webView.loadUrl(htmlUrl);
                    }
                }
            }

        }
    };

    @Override
    public Handler getHandler() {
        return handler;
    }

    // Receives requests from other components as messages. what selects showing the progress
    // dialog (obj is the text), hiding it, or building buttons (obj is the list, arg1 the input
    // flag).
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_SHOW_PROGRESS_DIALOG) {
                showProgressDialog((String) msg.obj);
            } else if (msg.what == HANDLER_DISMISS_PROGRESS_DIALOG) {
                dismissProgressDialog();
            } else if (msg.what == HANDLER_INIT_BUTTONS) {
                // arg1 equal to 1 shows the text input row; any other value hides it.
                initButtons((List<BpmNodeButton>) msg.obj, msg.arg1);
            }
            super.handleMessage(msg);
        }
    };

    int ret = 0;
    /**
     * 讯飞语音.
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        // Each partial result is merged by printResult, but text is used only once isLast is true,
        // when the buffer holds the whole sentence.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            StringBuffer resultTest;
            resultTest = printResult(results);
            if (isLast) {
                if (isSpeak) {
                    String test = "";
                    // Inserts at the saved cursor when it lies inside the old text. Example: old
                    // text "abcd" with cursor at 2 and result "XY" gives "abXYcd". A cursor at the
                    // end (4) takes the append branch and gives "abcdXY".
                    if (index >= 0 && index < getOldInput.length()) {
                        test = getOldInput.insert(index, resultTest.toString()) + "";
                    } else {
                        test = getOldInput + resultTest.toString();
                    }

                    textInput.setText(test + "");
                    textInput.setSelection(textInput.length());
                    isSpeak = false;
                } else {
                    // Dictation not started by the speak button is returned to the page through
                    // the bridge callback.
                    javaScriptInterface.callbackToJavaScript(resultTest.toString());
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // The extra translation hint is added only for error code 14002 while translation is
            // on.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getPlainDescription(true));
            }
        }

    };
    /**
     * 讯飞语音.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // Logs every init code but shows a tip only on failure.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    // Rebuilds all button areas from one list. Buttons with position "top" go to the title bar;
    // bottom buttons with isnormaluse equal to 1 are common ones, and the rest go behind the more
    // button. Example: top A, common B and other C give a single top button A, a bottom row with
    // B, and a visible more button.
    public void initButtons(List<BpmNodeButton> buttonsList, int showTextInput) {

        normalButtonsList.clear();
        moreButtonsList.clear();
        topButtonsList.clear();

        normalBtns.removeAllViews();
        if (showTextInput == 1) {
            setsay.setVisibility(View.VISIBLE);
        } else {
            setsay.setVisibility(View.GONE);
        }
        //把按钮进行分组。
        for (int i = 0; i < buttonsList.size(); i++) {
            BpmNodeButton btn = buttonsList.get(i);
            if ("top".equals(btn.getPosition())) {
                topButtonsList.add(btn);
            } else {
                //下面的按钮
                if (btn.getIsnormaluse() == 1) {
                    //常用按钮
                    normalButtonsList.add(btn);
                } else {
                    //更多按钮
                    moreButtonsList.add(btn);
                }
            }
        }

        //处理常用按钮
        if (normalButtonsList.size() == 0 && moreButtonsList.size() == 0) {
            // With no bottom buttons at all, the whole bottom bar is hidden.
            btns.setVisibility(View.GONE);
        } else if (normalButtonsList.size() == 0 && moreButtonsList.size() > 0) {
            // More buttons without any common button is an error: an alert is shown, and the bar's
            // visibility and row are left as they were.
            KDialogHelper.showAlert(this, "Error", "[initButtons]传入的按钮不能没有常用按钮而存在非常用按钮");
        } else {
            btns.setVisibility(View.VISIBLE);
            if (moreButtonsList.size() > 0) {
                moreButtons.setVisibility(View.VISIBLE);
            } else {
                moreButtons.setVisibility(View.GONE);
            }
            initBottomNormalButtons();
        }
        //处理顶部按钮
        topBtn.setVisibility(View.VISIBLE);
        if (topButtonsList.size() == 0) {
            // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does
            // not shift.
            topBtn.setVisibility(View.INVISIBLE);
        } else if (topButtonsList.size() == 1) {
            final BpmNodeButton btn = topButtonsList.get(0);
            topBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleButtonOnClick(btn);
                }
            });

            // A known icon name takes priority over the button name; with neither, both views are
            // hidden and an alert is shown.
            int iconResourceId = getResourceWithBtnIcon(btn.getIcon());
            if (iconResourceId > 0) {
                topBtnText.setVisibility(View.GONE);
                topBtnImage.setVisibility(View.VISIBLE);
                topBtnImage.setImageResource(iconResourceId);
            } else {
                if (btn.getBtnname() != null && !btn.getBtnname().equals("")) {
                    topBtnText.setVisibility(View.VISIBLE);
                    topBtnImage.setVisibility(View.GONE);
                    topBtnText.setText(btn.getBtnname());
                } else {
                    topBtnText.setVisibility(View.GONE);
                    topBtnImage.setVisibility(View.GONE);
                    KDialogHelper.showAlert(this, "Error", "[initButtons]传入的顶部按钮不能既没有正确的图标，又没有名称");
                }
            }

        } else {
            // Two or more top buttons collapse into one more icon, which opens them as a list
            // dialog at the top.
            topBtnText.setVisibility(View.GONE);
            topBtnImage.setVisibility(View.VISIBLE);
            topBtnImage.setImageResource(R.drawable.btn_more);
            topBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTopButtons();
                }
            });
        }
    }

    /**
     * 根据BPM中定义的方法获取特定图标
     */
    private int getResourceWithBtnIcon(String icon) {

        // Maps the BPM icon name to a drawable. Comparing on the literals makes a null icon fall
        // through to -1, which callers read as "no icon".
        if ("edit".equals(icon)) {
            return R.drawable.btn_edit;
        } else if ("new".equals(icon)) {
            return R.drawable.btn_add;
        } else if ("list".equals(icon)) {
            return R.drawable.btn_list;
        } else if ("history".equals(icon)) {
            return R.drawable.btn_history;
        } else if ("submit".equals(icon)) {
            return R.drawable.btn_submit;
        } else {
            return -1;
        }
    }

    // Each button gets weight 1 with zero width, so all common buttons share the row equally.
    private void initBottomNormalButtons() {
        LinearLayout.LayoutParams paramsWithoutMargin = new LinearLayout.LayoutParams(0,
                getResources().getDimensionPixelSize(R.dimen.btn_height), 1.0f);
        LinearLayout.LayoutParams paramsWithMargin = new LinearLayout.LayoutParams(0,
                getResources().getDimensionPixelSize(R.dimen.btn_height), 1.0f);// 需要用到Margin，所以这里指定下
        // Every button after the first gets a 7dp left margin, so the gaps sit between buttons and
        // not before the first one.
        paramsWithMargin.setMargins(Util4Density.dip2px(this, 7.0f), 0, 0, 0);
        for (int i = 0; i < normalButtonsList.size(); i++) {
            final BpmNodeButton btn = normalButtonsList.get(i);
            TextView buttonTextView = new TextView(this);

            if (i == 0)
                buttonTextView.setLayoutParams(paramsWithoutMargin);
            else
                buttonTextView.setLayoutParams(paramsWithMargin);

            buttonTextView.setGravity(Gravity.CENTER);
            buttonTextView.setText(btn.getBtnname());
            buttonTextView.setTextColor(Color.WHITE);
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            buttonTextView.setBackgroundResource(R.drawable.btn_orange_background);
            buttonTextView.setClickable(true);
            buttonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleButtonOnClick(btn);
                }
            });
            normalBtns.addView(buttonTextView);
        }
    }

    // The clicked position indexes moreButtonsList, the same list shown in the dialog.
    public void showMoreBtn(View view) {
        KDialogHelper.showListDialog(this, moreButtonsList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleButtonOnClick(moreButtonsList.get(position));
            }
        }, Gravity.BOTTOM);
    }

    private void showTopButtons() {
        KDialogHelper.showListDialog(this, topButtonsList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleButtonOnClick(topButtonsList.get(position));
            }
        }, Gravity.TOP);
    }

    /**
     * 处理按钮的点击事件
     *
     * @param clickedButton 按下的按钮
     */
    private void handleButtonOnClick(BpmNodeButton clickedButton) {
        // Every button follows the activity-result path toward the page: request code 2 with
        // result -1, which equals Activity.RESULT_OK. The button's operator type and the current
        // input text travel as extras.
        Intent intent = new Intent();
        intent.putExtra("btnType", clickedButton.getOperatortype());
        intent.putExtra("text", textInput.getText().toString());
        javaScriptInterface.notifyCallback(2, -1, intent);
    }


    // Empties the stored console messages, refreshes the list and closes the panel.
    public void cleanMessage(View view) {

        messageList.clear();
        consoleMessageListViewAdapter.notifyDataSetChanged();
        hiddenConsolePlatform();
    }


    public void hiddenConsolePlatform() {
        consoleMessageFrame.setVisibility(View.GONE);
        titleView.setText(title);
    }

    // Saves the current title before replacing it, so hiddenConsolePlatform can restore it.
    private void showConsolePlatform() {
        consoleMessageFrame.setVisibility(View.VISIBLE);
        title = titleView.getText().toString();
        titleView.setText("Console控制台");
    }

    @Override
    public void onBackPressed() {
        // An open console panel takes the back press; it is closed and nothing else happens.
        if (consoleMessageFrame.getVisibility() == View.VISIBLE) {
            hiddenConsolePlatform();
            return;
        }


        // For this isEhr value, back walks the WebView history; when no history is left, the
        // activity is left.
        if (isEhr != null && !TextUtils.isEmpty(isEhr) && isEhr.equals("/ehr/attendance")) {
            if (webView.canGoBack()) {
                webView.goBack();
                relativeClose.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
            return;
        }

        //从栈中取出上一页的url，没有则退出页面
        String popUrl = webView.popLastPageUrl();
        // A null result means KWebView's page stack is empty, so the activity is left; otherwise
        // the previous address is loaded again.
        if (popUrl == null) {
            //返回上一层activity
            super.onBackPressed();
        } else {
            webView.loadUrl(popUrl);
            relativeClose.setVisibility(View.VISIBLE);
        }
    }

    // Finishes the activity here, and then also calls the base class goBack.
    public void closeActivity(View view) {
        finish();
        super.goBack(view);
    }


    // A pause or stop that does not end the screen (the permission screen at the first start) lets
    // the one-shot detail load go on, as nothing starts it again.
    @Override
    protected void onStop() {
        if (isFinishing() && task != null && !task.isCancelled()) {
            task.cancel(true);
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        if (isFinishing() && task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Cancels the detail query whenever the activity finishes, by any route.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.finish();
    }

    // Same order of checks as onBackPressed, but each exit goes through the base class goBack
    // instead of the system back handling.
    @Override
    public void goBack(View v) {
        if (consoleMessageFrame.getVisibility() == View.VISIBLE) {
            hiddenConsolePlatform();
            return;
        }

        if (isEhr != null && !TextUtils.isEmpty(isEhr) && isEhr.equals("/ehr/attendance")) {
            if (webView.canGoBack()) {
                webView.goBack();
                relativeClose.setVisibility(View.VISIBLE);
            } else {
                super.goBack(v);
            }
            return;
        }

        //从栈中取出上一页的url，没有则退出页面
        String popUrl = webView.popLastPageUrl();
        if (popUrl == null) {
            //返回上一层activity
            super.goBack(v);
        } else {
            webView.loadUrl(popUrl);
            relativeClose.setVisibility(View.VISIBLE);
        }

    }

    // Returning false makes an HttpClient using this handler hand back redirect responses instead
    // of following them.
    public class MyRedirectHandler extends DefaultRedirectHandler {

        @Override
        public boolean isRedirectRequested(final HttpResponse response,
                                           final HttpContext context) {
            return false;
        }
    }

    @InjectView(id = R.id.setsay)
    LinearLayout setsay;

    // Field initializers run at construction, so the array is ready when onCreate passes it to the
    // permission check even though it is declared last.
    private String[] REQUEST_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA};

}
