/*
 * Shows one workflow approval task and sends the user's decision. onCreate takes the task from the
 * application's temporary transport and loads its detail in the background. The detail either
 * opens as a URL in WebViewActivity or renders as base64 HTML in the WebView, and the action
 * buttons are built from it. A button click stores its operation type in btnType and calls submit,
 * which runs the page's beforeClick script. The page answers through startFunction, which fills
 * approvalVO and either opens a follow-up screen or validates the note and posts it with
 * netSubmit. The page can also ask for user, date and attachment pickers, whose answers return
 * through escaped javascript callbacks, and a speech dialog inserts dictated text into the
 * approval note.
 */
package com.dallalix.kdmoa.activity.bpm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.permission.Permission;
import com.dallalix.kdmoa.activity.permission.PermissionResult;
import com.dallalix.kdmoa.activity.todo.ApprovalHistoryActivity;
import com.dallalix.kdmoa.activity.widget.UserSelectActivity;
import com.dallalix.kdmoa.bean.bpm.BpmApprovalVO;
import com.dallalix.kdmoa.bean.bpm.BpmNodeButton;
import com.dallalix.kdmoa.bean.bpm.MobileProcessTask;
import com.dallalix.kdmoa.bean.bpm.TaskAttach;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.JsonParser;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KWebView;
import com.dallalix.kdmoa.widget.attachment.Attachment;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for acting on one task; the WebView page and this activity talk both ways, through the
 * "wst" bridge and through javascript: URLs.
 */
@InjectLayout(id = R.layout.bpm_approval_detail)
@SuppressLint("SetJavaScriptEnabled")
public class BpmApprovalDetailActivity extends com.dallalix.kdmoa.activity.bpm.BpmBaseActivity {
    private static String TAG = com.dallalix.kdmoa.activity.bpm.BpmApprovalDetailActivity.class.getSimpleName();
    /**
     * Made-up operation type for the attachment button, so handleButtonOnClick opens the
     * attachment list instead of submitting; comparing it with the int btnType unboxes it, so ==
     * compares the values.
     */
    private final static Integer BTN_TYPE_ATT = -1;
    @InjectView(id = R.id.speak)
    private ImageButton speak;
    @InjectView(id = R.id.say)
    private EditText approvalSays;
    @InjectView
    private View approval;
    @InjectView
    private TextView title;
    @InjectView
    private View btns;
    @InjectView(id = R.id.more)
    private View moreButtons;
    @InjectView
    private ViewGroup normalBtns;
    @InjectView
    View chartBtn;
    private MobileProcessTask bpmTask;
    @InjectView(id = R.id.appview)
    private KWebView appView;

    @InjectView
    private CheckBox allowDirectExecuteCheckBox;
    /**
     * Set by handleButtonOnClick and read later by submit, startFunction, tips and netSubmit, so
     * it always describes the last button pressed.
     */
    private int btnType;// 当前点击按钮的操作类型
    /**
     * Id of the page element that last asked for a user or date; the callbacks send it back so the
     * page knows which field to fill, and a newer request overwrites it.
     */
    private String domId;
    /**
     * Five-second timer started by submit that dismisses the progress dialog if the page never
     * calls startFunction; startFunction cancels it.
     */
    private Timer errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stay hidden until the detail query succeeds; INVISIBLE keeps their layout space,
        // and initButtons later decides the final state of the more button.
        moreButtons.setVisibility(View.INVISIBLE);
        approval.setVisibility(View.INVISIBLE);
        //讯飞
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mIatDialog = new RecognizerDialog(this, mInitListener);

        // Asks for RECORD_AUDIO; both outcomes are ignored, so the speak button works either way
        // and any recording failure arrives through onError.
        Permission.checkPermisson(this, REQUEST_PERMISSIONS, new PermissionResult() {

            @Override
            public void success() {
            }

            @Override
            public void fail() {
            }
        });
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (null == mIat) {
                    showTip( "创建对象失败");
                    return;
                }

                // Snapshots the note and cursor so the final dictation is inserted where the
                // cursor was when the dialog opened.
                sayText = approvalSays.getEditableText();
                index= approvalSays.getSelectionStart();

                // Cleared per session so printResult concatenates only this session's pieces.
                mIatResults.clear();

                setParam();
                mIatDialog.setListener(mRecognizerDialogListener);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mIatDialog.show();
                    }
                });
                showTip(getString(R.string.text_begin));
            }
        });
        appView.setScrollBarStyle(KWebView.SCROLLBARS_INSIDE_OVERLAY);
        // Scripts are enabled and this activity is exposed as "wst", which lets the page call
        // startFunction, openSelectUser, showDate and showAtt.
        appView.getSettings().setJavaScriptEnabled(true);
        appView.addJavascriptInterface(this, "wst");
        appView.getSettings().setDefaultTextEncodingName("gbk");
        appView.setWebChromeClient(new WebChromeClient());
        // The list screen hands the task over through the temporary transport; when it is absent,
        // the screen shows a refresh hint and closes.
        bpmTask = (MobileProcessTask) getKDApplication().getTmpTransport();
        if (bpmTask == null) {
            toast("请刷新列表后重试");
            finish();
        } else {
            title.setText(bpmTask.getSubject());
            task = new KAsyncTask<Void, Void, KMessage<MobileProcessTask>>() {
                @Override
                protected void onPreExecute() {
                    // Cancelling the progress dialog cancels the detail query as well.
                    getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                    showProgressDialog();
                }

                @Override
                protected KMessage<MobileProcessTask> doInBackground(Void... params) {

                    return getBpmBiz().doQueryTaskDetail(bpmTask.getId());
                }

                @Override
                protected void onPostExecute(KMessage<MobileProcessTask> msg) {
                    dismissProgressDialog();
                    // The activity may have finished while the query ran; nothing is touched then.
                    if (isActivityFinished()) {
                        return;
                    }
                    if (dealMessage(msg)) {
                        approval.setVisibility(View.VISIBLE);
                        // Replaces the summary from the list with the full detail returned by the
                        // server.
                        bpmTask = msg.getInfo();

                        if (bpmTask.isHasChart()) {
                            chartBtn.setVisibility(View.VISIBLE);
                        }
                        if (!bpmTask.isAllowDirectExecute()){
                            allowDirectExecuteCheckBox.setVisibility(View.GONE);
                        }

                        try {
                            String html = bpmTask.getHtml();

                            // The html field holds either a URL, recognised by its first four
                            // characters matching "http" in any case, or base64 HTML; a string
                            // shorter than four characters throws here, is logged, and the buttons
                            // are still built.
                            if (html.substring(0, 4).equalsIgnoreCase("http")) {
                                Map<String, Object> data = new HashMap<String, Object>();
                                data.put("title", bpmTask.getSubject());
                                data.put("url", html);
                                startActivity(WebViewActivity.class, data);
                                finish();
                            } else {
                                // Decodes the base64 bytes as UTF-8 and loads them with the server
                                // address as base URL, so relative links resolve against the
                                // server.
                                byte[] htmlBytes = Util4Base64.decode(html);
                                String decodedHtml = new String(htmlBytes, "utf-8");
                                appView.loadDataWithBaseURL(KConstants.SERVER_IP, decodedHtml, "text/html", "utf-8", null);
                            }
                        } catch (Exception e) {
                            Util4Log.handleLog(e);
                        }

                        // With attachments, a button is put at the head of the list with
                        // isnormaluse 0, so it becomes the first entry of the more menu; for
                        // example, three attachments give the label with "(3)".
                        if (bpmTask.getAttachList() != null && bpmTask.getAttachList().size() > 0) {
                            BpmNodeButton btn = new BpmNodeButton();
                            btn.setBtnname("附件(" + bpmTask.getAttachList().size() + ")");
                            btn.setIsnormaluse(0);
                            btn.setOperatortype(BTN_TYPE_ATT);//设为-1
                            bpmTask.getButtions().add(0, btn);
                        }
                        initButtons(bpmTask.getButtions());


                    }
                }
            }.execute();
        }
    }

    /**
     * Configures the recognizer before each dialog: cloud engine, JSON results, 4000 ms
     * leading-silence timeout, 1000 ms trailing silence, punctuation on, and a wav copy under the
     * external storage directory. Because mTranslateEnable is set false and lag is fixed to
     * mandarin, every call sets zh_cn with the mandarin accent and no translation parameters.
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

        String lag = "mandarin";
        // 设置语言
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

        // 设置语音前端点：静音超时时间，单位ms
        mIat.setParameter("vad_bos", "4000");
        // 设置语音后端点：后端点静音检测时间，单位ms，识别结束，表示一句话语音输入的最后一个字为结尾。
        mIat.setParameter("vad_eos", "1000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Every partial result updates mIatResults, but the note changes only on the last one. If the
     * saved cursor is inside the text, the joined result is inserted there; otherwise it is
     * appended. For example, with note "ok" and cursor 2 (equal to the length), the result is
     * appended. insert changes the saved Editable itself, and the cursor then moves to the end.
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        public void onResult(RecognizerResult results, boolean isLast) {
            StringBuffer resultTest = printResult(results);
            if (isLast) {
                String test;
                if (index < 0 || index >= sayText.length()) {

                    test = sayText +resultTest.toString();
                } else {
                    test = "" + sayText.insert(index, resultTest.toString());
                }

                approvalSays.setText( test+"");
                approvalSays.setSelection(approvalSays.length());
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Code 14002 gets an extra hint only when translation is on; every other error shows
            // the SDK's plain description.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getPlainDescription(true));

            }
        }

    };

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // Any code other than SUCCESS is shown to the user.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Reads the src and dst fields of a translation result; if either is empty, a tip is shown;
     * otherwise the whole note is replaced with both texts.
     */
    private void printTransResult(RecognizerResult results) {
        String trans = JsonParser.parseTransResult(results.getResultString(), "dst");
        String oris = JsonParser.parseTransResult(results.getResultString(), "src");


        if (TextUtils.isEmpty(trans) || TextUtils.isEmpty(oris)) {
            showTip("解析结果失败，请确认是否已开通翻译功能。");
        } else {
            approvalSays.setText("原始语言:\n" + oris + "\n目标语言:\n" + trans);
        }
    }

    /**
     * Stores each piece under its "sn" value in an insertion-ordered map, so pieces keep their
     * arrival order and a repeated sn replaces its earlier text. A JSON failure leaves sn null,
     * and the piece is kept under the null key. Returns all pieces joined so far.
     */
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

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer;
    }

    /**
     * Posts to handler so recognizer callbacks can call it from any thread; the single Toast is
     * reused, so a new tip replaces the previous text instead of queuing another toast.
     */
    private void showTip(final String str) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });

    }

    Editable sayText;
    int index;
    /**
     * Passes the process instance id through the temporary transport; takes a View so a layout can
     * bind it as a click handler.
     */
    public void showHistory(View v) {
        getKDApplication().setTmpTransport(bpmTask.getActInstId());
        startActivity(ApprovalHistoryActivity.class, "type", "bpm");
    }

    public void showChart(View v) {
        // The chart screen receives the whole task through the temporary transport.
        getKDApplication().setTmpTransport(bpmTask);
        startActivity(ChartActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the detail query so its result cannot arrive after destruction, then cancels and
        // releases the recognizer.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        //讯飞

        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }

    /**
     * One value object reused for every submit; startFunction overwrites its fields each time, and
     * follow-up screens receive this same instance.
     */
    private BpmApprovalVO approvalVO = new BpmApprovalVO();

    /**
     * Called by the page after beforeClick, on the WebView's JavaScript bridge thread. It first
     * removes the timeout timer; the field is read into a local and cleared before cancelling.
     * Null or "undefined" becomes empty. A value starting with "error" shows the text after the
     * first colon, so "error:Missing field" shows "Missing field" and a bare "error" shows an
     * empty toast. Any other value becomes the form data.
     */
    @JavascriptInterface
    public void startFunction(String str) {
        Timer timer = errorHandler;
        errorHandler = null;
        if (timer != null) {
            timer.cancel();
        }
        if(str == null || str.equals("undefined")){
            str="";
        }
        String msg;
        if(str.startsWith("error")){
            dismissProgressDialog();
            int colon = str.indexOf(':');
            msg = colon >= 0 ? str.substring(colon + 1) : "";
            KDialogHelper.showToast(BpmApprovalDetailActivity.this, msg);
            return;
        }
        approvalVO.setTaskId(bpmTask.getId());
        approvalVO.setApprovalNote(approvalSays.getText().toString());
        approvalVO.setOperationType(btnType + "");
        approvalVO.setFormType(bpmTask.isFormType());
        approvalVO.setBounds(str);
        approvalVO.setAllowDirectExecute(allowDirectExecuteCheckBox.isChecked());
        // Types 16, 17, 7 and 6 open a follow-up screen with the value object in the temporary
        // transport; the request code equals btnType so onActivityResult can recognise the return.
        if (btnType == 16) {
            getKDApplication().setTmpTransport(approvalVO);
            startActivityForResult(BpmTaskCommunicateActivity.class, btnType);
        } else if (btnType == 17) {
            getKDApplication().setTmpTransport(approvalVO);
            startActivityForResult(BpmTaskAddApprovalActivity.class, btnType);
        } else if (btnType == 7) {
            BpmApprovalDetailActivity.this.getKDApplication().setTmpTransport(approvalVO);
            startActivityForResult(BpmTaskRetroactiveActivity.class, btnType);
        } else if (btnType == 6) {
            BpmApprovalDetailActivity.this.getKDApplication().setTmpTransport(approvalVO);
            startActivityForResult(BpmTaskAssignActivity.class, btnType);
        } else {
            // Every other type goes through note validation in tips.
            tips();
        }
    }

    //选择用户
    @JavascriptInterface
    public void openSelectUser(String domId, String type) {
        // Request code 2 marks the user picker in onActivityResult; type must be a decimal integer
        // or parseInt throws.
        this.domId = domId;
        getKDApplication().setTmpTransport(null); // the picker reads it as the users already chosen
        startActivityForResult(UserSelectActivity.class, 2, "tag", Integer.parseInt(type));
    }

    private KAsyncTask<Void, Void, KMessage<MobileProcessTask>> task;

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the progress dialog whenever the screen stops, so it does not stay on screen
        // behind another activity.
        dismissProgressDialog();
    }

    /**
     * Filled by initButtons: normalButtonsList feeds the bottom bar and moreButtonsList feeds the
     * menu from showMoreBtn, whose list positions index it.
     */
    List<BpmNodeButton> moreButtonsList = new ArrayList<BpmNodeButton>();
    List<BpmNodeButton> normalButtonsList = new ArrayList<BpmNodeButton>();

    /**
     * Buttons with isnormaluse 1 go to the bottom bar and all others go to the more menu. With no
     * buttons at all, the bar is hidden; the more button appears only when its list is non-empty.
     */
    private void initButtons(List<BpmNodeButton> bpmNodeButtons) {
        for (int i = 0; i < bpmNodeButtons.size(); i++) {
            BpmNodeButton btn = bpmNodeButtons.get(i);

            if (btn.getIsnormaluse() == 1) {
                normalButtonsList.add(btn);
            } else {
                moreButtonsList.add(btn);
            }
        }
        if (normalButtonsList.size() == 0 && moreButtonsList.size() == 0) {
            btns.setVisibility(View.GONE);
        } else {
            btns.setVisibility(View.VISIBLE);
            if (moreButtonsList.size() > 0) {
                moreButtons.setVisibility(View.VISIBLE);
            } else {
                moreButtons.setVisibility(View.GONE);
            }
            initBottomNormalButtons();
        }
    }

    private void initBottomNormalButtons() {
        // Each button gets width 0 with weight 1, so they share the bar equally. Only buttons
        // after the first get a 7 dp left margin, so gaps appear only between buttons; three
        // buttons share what is left after two gaps.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1.0f);//有左边距的
        params.setMargins(Util4Density.dip2px(this, 7), 0, 0, 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1.0f);//没边距的

        for (int i = 0; i < normalButtonsList.size(); i++) {
            final BpmNodeButton btn = normalButtonsList.get(i);
            final TextView b = new TextView(this);
            if (i == 0) {
                b.setLayoutParams(params2);
            } else {
                b.setLayoutParams(params);
            }
            b.setGravity(Gravity.CENTER);
            b.setText(btn.getBtnname());
            b.setTextColor(Color.WHITE);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            b.setBackgroundResource(R.drawable.btn_orange_background);
            b.setClickable(true);
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleButtonOnClick(btn);
                }
            });
            normalBtns.addView(b);
        }
    }

    /**
     * The attachment button opens the attachment list at position 0; every other button starts the
     * page handshake through submit.
     */
    private void handleButtonOnClick(BpmNodeButton btn) {
        btnType = btn.getOperatortype();
        if (btnType == BTN_TYPE_ATT) {
            showAtt(bpmTask.getAttachList(), "0");
        } else {
            submit();
        }
    }

    public void showMoreBtn(View v) {

        // The list is shown at the bottom, and a tapped position maps directly to moreButtonsList.
        KDialogHelper.showListDialog(
                this,
                moreButtonsList,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        handleButtonOnClick(moreButtonsList.get(position));
                    }
                }, Gravity.BOTTOM);
    }

    /**
     * Types other than 1, 6, 7, 16 and 17 need a non-empty note; for example, type 2 with an empty
     * note only shows a toast and sends nothing, while type 1 with an empty note is sent.
     */
    private void tips() {
        if (btnType != 1 && btnType != 6 && btnType != 7 && btnType != 16 && btnType != 17) {
            String msg = approvalSays.getText().toString();
            if (msg.equals("")) {
                KDialogHelper.showToast(this, "审批意见不能为空");
                return;
            }
        }

        // Types 6, 7, 16 and 17 run submit again; all others post the value object directly.
        if (btnType == 6 || btnType == 7 || btnType == 16 || btnType == 17) {
            showProgressDialog();
            submit();
        } else {
            showProgressDialog();
            netSubmit();
        }
    }

    /**
     * Replaces any pending timeout with a new 5000 ms timer that closes the progress dialog, then
     * asks the page to run beforeClick with the current btnType, and the page answers through
     * startFunction.
     */
    private void submit() {
        if (errorHandler != null) {
            errorHandler.cancel();
        }
        final Timer timer = new Timer();
        errorHandler = timer;
        synchronized (timer) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    timer.cancel();
                }
            }, 5000);
        }
        // Posted to the WebView so the script runs on its thread, whichever thread called submit.
        appView.post(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl("javascript:beforeClick('" + btnType + "')");

            }
        });

    }

    private void netSubmit() {
        new AsyncTask<Void, Void, KMessage<String>>() {
            @Override
            protected KMessage<String> doInBackground(
                    Void... params) {
                return getBpmBiz().doSubmitApproval(approvalVO);
            }

            @Override
            protected void onPostExecute(KMessage<String> result) {
                // Checked before dismissing the dialog, so a finished activity is left untouched.
                if (isActivityFinished()) {
                    return;
                }

                dismissProgressDialog();
                if (dealMessage(result)) {
                    KDialogHelper.showToast(BpmApprovalDetailActivity.this, getString(R.string.send_success));
                    TodoVONew todo = new TodoVONew();
                    todo.setRefId(approvalVO.getTaskId());
                    getKDApplication().setTmpTransport(todo);
                    if (btnType != 16 && btnType != 7) {
                        BpmApprovalDetailActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }

            }
        }.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A follow-up screen returning result code 1 means the user confirmed, so the stored value
        // object is posted.
        if (((requestCode == 16 || requestCode == 17 || requestCode == 6 || requestCode == 7) && resultCode == 1)) {
            showProgressDialog();
            netSubmit();
            return;
        }
        if (requestCode == 2 && resultCode == 1) {
            String str = data.getStringExtra("data");
            // No extra, an empty string or an empty JSON array means the picker was left without a
            // choice.
            if (str == null || str.equals("") || str.equals("[]")) {//如果取消选择人员
                return;
            }
            new AsyncTask<String, Void, KMessage<String>>() {
                List<KUser> users;

                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected KMessage<String> doInBackground(String... params) {

                    // Turns the picked users into a bracketed list in which each account is
                    // wrapped in double quotes and followed by a comma, and asks the server for
                    // the matching ids.
                    String json = params[0];
                    users = (List<KUser>) Util4Json.toObject(json, KUser.class);
                    StringBuffer sb = new StringBuffer();
                    sb.append("[");
                    for (KUser user : users) {
                        sb.append("\"").append(user.getAccount()).append("\"").append(",");
                    }
                    sb.append("]");

                    return getBpmBiz().doQueryBpmIds(sb.toString());
                }

                @Override
                protected void onPostExecute(KMessage<String> result) {
                    dismissProgressDialog();
                    if (dealMessage(result)) {
                        // The reply is a comma-separated id list paired with users by position;
                        // for users A and B and reply "11,22", A gets pk 11 and B gets pk 22.
                        String[] ids = result.getInfo().split(",");
                        final List<KUser> usersShow = new ArrayList<KUser>();
                        for (int i = 0; i < users.size(); i++) {
                            KUser user = new KUser();
                            user.setPk(ids[i]);
                            user.setAccount(users.get(i).getAccount());
                            user.setName(users.get(i).getName());
                            usersShow.add(user);
                        }

                        appView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Sends the element id and the user list as JSON to the page's
                                // getUser_callback, both escaped for a single-quoted literal.
                                appView.loadUrl("javascript:getUser_callback('" + jsString(domId) + "','" + jsString(Util4Json.toJson(usersShow, false)) + "')");
                            }
                        });

                    }
                }
            }.execute(str);


        }
    }

    /**
     * Last date picked in showDate, read by the posted callback when it runs.
     */
    private String currentChooseDate = null;

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    public void showDate(String domId, String str, final String type) {
        try {
            this.domId = domId;
            final KDTimerWheel w = new KDTimerWheel(this);
            if ("1".equals(type)) {
                if (str != null && !str.equals("")) {
                    w.setDefaultTime(Util4Date.toTime(str));
                } else {
                    w.setDefaultTime(new Date());
                }
                w.setShowHour(false);
                w.setShowMinute(false);
            } else {
                if (str != null && !str.equals("")) {
                    w.setDefaultTime(Util4Date.toTime(str));
                } else {
                    w.setDefaultTime(new Date());
                }
            }
            w.create();
            KDialogHelper.showTimerPicker(w, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    currentChooseDate = w.getCurrentTime();
                    if ("1".equals(type)) {
                        currentChooseDate = currentChooseDate.split("\\ ")[0];
                    }
                    appView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads this.domId when it runs, so a newer request made in between
                            // changes which element receives the date.
                            appView.loadUrl("javascript:showDate_callback('" + jsString(BpmApprovalDetailActivity.this.domId) + "','" + jsString(currentChooseDate) + "')");
                        }
                    });

                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Util4Log.handleLog(e);
        }
    }

    @JavascriptInterface
    public void showAtt(String str, String index) {
        try {
            List<TaskAttach> attsBpm = (List<TaskAttach>) Util4Json.toObject(str, TaskAttach.class);
            showAtt(attsBpm, index);
        } catch (Throwable e) {
            KDialogHelper.showToast(this, "str:" + str);
        }
    }

    /**
     * Converts each attachment into a viewer entry whose URL is the server address plus the
     * fileId, systemTag and ext parameters. An index of "undefined" opens position 0; otherwise it
     * must parse as an integer. The viewer is read-only and receives the list through the
     * temporary transport.
     */
    private void showAtt(List<TaskAttach> attsBpm, String index) {
        List<Attachment> atts = new ArrayList<>();
        for (TaskAttach attBpm : attsBpm) {
            Attachment att = new Attachment();
            att.setExt(attBpm.getExt());
            att.setName(attBpm.getFileName());
            att.setSizeNote(attBpm.getNote());
            att.setUrl(KConstants.SERVER_IP + "att.ht?action=big&fileId=" + attBpm.getFileId() + "&systemTag=" + attBpm.getSystemTag() + "&ext=" + attBpm.getExt());
            atts.add(att);
        }
        Intent in = new Intent(self(), AttachmentScanActivity.class);
        if (index.equals("undefined")) {
            in.putExtra("index", 0);
        } else {
            in.putExtra("index", Integer.parseInt(index));
        }
        in.putExtra("readonly", true);
        getKDApplication().setTmpTransport(atts);
        startActivity(in);
    }

    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private EditText mResultText;
    private Toast mToast;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    // 引擎类型
    private String mEngineType = "cloud";
    // 是否启用翻译
    private boolean mTranslateEnable = false;
    /**
     * Bound to the thread that creates the activity; it is used only through post, and
     * handleMessage adds no behaviour.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Permissions checked in onCreate; only microphone access is requested.
     */
    private String[] REQUEST_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
    };


}
