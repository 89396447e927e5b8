/*
 * Shows one approval record: loads its detail HTML into a WebView, builds the action buttons the
 * record allows, and submits the approver's suggestion through getEhrBiz. The record comes either
 * from a push-style link or intent carrying action_flag, title, pk and type, or as an
 * EhrApprovalVO left in the application's temporary transport slot. That one slot also carries
 * data to the history, attachment, web and approver-picker screens and back. Submission can loop:
 * when the server returns users, the picker opens, and its choice is set as flowTo and submitted
 * again. A speech recognizer dialog lets the approver dictate text into the suggestion box at the
 * cursor, and page scripts call back in through methods exposed as "wst".
 */
package com.dallalix.kdmoa.activity.ehr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.permission.Permission;
import com.dallalix.kdmoa.activity.permission.PermissionResult;
import com.dallalix.kdmoa.activity.todo.ApprovalHistoryActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.ApproveBtn;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalSuggestionVO;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVO;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.JsonParser;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.common.KMessageHelper;
import com.dallalix.kdmoa.webview.KJavaScriptInterface;
import com.dallalix.kdmoa.widget.attachment.Attachment;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayout(id = R.layout.ehr_leave_approval_detail)
@SuppressLint("SetJavaScriptEnabled")
public class EhrApprovalDetailActivity extends EhrBaseActivity {
    private static String TAG = EhrApprovalDetailActivity.class.getSimpleName();
    private WebView appView;
    private EditText approvalSays;
    @InjectView
    private View btns;
    @InjectView
    private ViewGroup normalBtns;
    @InjectView
    ListView notNormalBtns;
    /**
     * The record being shown; set once in initOthers, then changed in place by submitReady,
     * handleLastRequest and onActivityResult before each submit.
     */
    private EhrApprovalVO aproval;
    @InjectView(id = R.id.more)
    private View moreButtons;
    @InjectView
    private View approval;
    /**
     * Operator type of the last tapped button, sent as the approval result; type 0 is the only one
     * that may be sent with empty text.
     */
    private int btnType;
    /**
     * Users offered for the next step, filled from the previous submit result in showCroutonTip;
     * submitReady opens the picker with them for a type 0 action that has no flowTo yet.
     */
    private List<EhrUser> flows;
    /**
     * Filled by handleParams from a page call and read by the called method afterward, so each
     * call replaces the values of the one before.
     */
    private Map<String, Object> paramIn;
    private Map<String, Object> paramOut;
    private TextView title;
    /**
     * Kept so onDestroy can cancel the detail load if it is still running.
     */
    private KAsyncTask<Void, Void, KMessage<String>> task;

    /**
     * Read in initOthers from the link's query or from intent extras; a missing extra leaves null,
     * which is why flagStr is null-checked.
     */
    String flagStr = "";
    String titleStr = "";
    String pkStr = "";
    String typeStr = "";

    private Context mContext;
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    @InjectView(id = R.id.speak)
    private ImageButton speak;

    private Toast mToast;

    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    // 是否开启翻译功能,默认关闭
    private boolean mTranslateEnable = false;
    /**
     * Only microphone access is requested, which dictation needs.
     */
    private String[] REQUEST_PERMISSIONS = {
	    Manifest.permission.RECORD_AUDIO,
    };

    int index;//光标的位置，用来加入识别的语句

    Editable sayText;//点击语音识别之前输入框中的文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// The @InjectView fields are used right after this call, so they must be bound by the time it
	// returns.
	super.onCreate(savedInstanceState);
	mContext = this;
	// Both stay hidden until the detail arrives; onPostExecute reveals the approval area and
	// initButtons decides whether More is shown.
	moreButtons.setVisibility(View.INVISIBLE);
	approval.setVisibility(View.INVISIBLE);
	initViews();
	initOthers();
        // Recognizer and dialog share mInitListener, so an init failure from either shows its code
        // as a tip.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        // Both callbacks are empty, so the speak button below is wired whatever the user answers,
        // and nothing is checked again before dictation.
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
                // With no recognizer, dictation is refused with a tip.
                if (null == mIat) {
                    // 创建单例失败
                    showTip( "创建对象失败");
                    return;
                }

                //获取输入框中的文字
                sayText = approvalSays.getEditableText();
                index = approvalSays.getSelectionStart();
                mIatResults.clear();
                // 设置参数
                setParam();
                //显示听写对话框
                mIatDialog.setListener(mRecognizerDialogListener);
                // Posting through the handler opens the dialog on a later pass of the main loop
                // instead of inside this click.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIatDialog.show();
                    }
                });
                showTip(getString(R.string.text_begin));

            }
        });
    }
    /**
     * Built during construction on the main thread, so runnables posted to it run on the UI
     * thread; it handles no messages of its own.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Every partial result is merged by printResult, but only the last one edits the box.
        // Example: box "ok", cursor 0, final text "fine" gives "fineok"; with the cursor at 2 the
        // index is not below the length, so the append branch gives "okfine".
        public void onResult(RecognizerResult results, boolean isLast) {
            StringBuffer resultTest = printResult(results);
            if (isLast) {
                //成功的识别出了语音并将之转为文字
                String test = "";
                //如果当前插入的光标在整个文本的范围内则执行插入
                if(index >= 0 && index < sayText.length()){
                    // insert changes sayText itself, the box's own editable, and the resulting
                    // string is then set back as the whole text.
                    test = "" + sayText.insert(index,resultTest.toString());
                }else{
                    test = "" + sayText + resultTest.toString();
                }
                approvalSays.setText(""+ test);
                approvalSays.setSelection(approvalSays.length()); //设置光标的位置到最后
            }
        }

        // Segments are keyed by their sn field in insertion order, so a repeated sn overwrites its
        // earlier segment, and the buffer returned holds every segment so far joined in arrival
        // order.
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
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // The translation hint is added only when translation is enabled and the error has
            // that one code; other errors show the description alone.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip( error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip( error.getPlainDescription(true));
            }
        }

    };

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码："+code);
            }
        }
    };
    /**
     * Run before each dictation: parameters are cleared first so nothing from a previous session
     * carries over, then engine, JSON results, Mandarin Chinese, endpoint settings, punctuation
     * and an audio file are set.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        mTranslateEnable = false;
        if (mTranslateEnable) {
            Log.i(TAG, "translate enable");
            mIat.setParameter(SpeechConstant.ASR_SCH, "1");
            mIat.setParameter(SpeechConstant.ADD_CAP, "translate");
            mIat.setParameter(SpeechConstant.TRS_SRC, "its");
        }

        String lag = "mandarin";// 设置语言
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, null);

            if (mTranslateEnable) {
                mIat.setParameter(SpeechConstant.ORI_LANG, "en");
                mIat.setParameter(SpeechConstant.TRANS_LANG, "cn");
            }
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);

            if (mTranslateEnable) {
                mIat.setParameter(SpeechConstant.ORI_LANG, "cn");
                mIat.setParameter(SpeechConstant.TRANS_LANG, "en");
            }
        }
        // 设置语音前端点
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        // 设置音频保存路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The recording is written as WAV into the msc folder under the external storage root.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Posted through handler so recognizer callbacks can call it from whatever thread they arrive
     * on.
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
    /**
     * Passes the record's applyPk through the transport slot for the history screen to read.
     */
    public void approvalSugg(View view) {
	getKDApplication().setTmpTransport(aproval.getApplyPk());
	startActivity(ApprovalHistoryActivity.class);
    }

    public void initViews() {
	approvalSays = (EditText) findViewById(R.id.say);
	appView = (WebView) findViewById(R.id.appview);
	title = (TextView) findViewById(R.id.title);

    }

    /**
     * Called from the page with a JSON array of attachments and the index to open. Each pk is cut
     * out of its image URL and rebuilt into a download URL with name and extension, then the list
     * goes to the read-only scanner through the transport slot.
     */
    @JavascriptInterface
    public void startFunction(String str, String index) {
	try {
	    List<Attachment> atts = (List<Attachment>) Util4Json.toObject(str, Attachment.class);
	    for (Attachment att : atts) {
		// Example: removing the prefix leaves "att_42?name=a.pdf"; splitting at "?" keeps
		// "att_42", and the part after the first underscore gives "42", the form createUrlByPK
		// expects. A pk with no underscore throws and lands in the catch below.
		String pk = att.getPk().replace(KConstants.SERVER_URL_IMAGES, "").split("\\?")[0].split("\\_")[1];
		att.setPk(pk);
		att.setUrl(createUrlByPK(att.getName(), pk));
		att.setExt(getExt(att.getName()));
	    }
	    Intent in = new Intent(self(), AttachmentScanActivity.class);
	    // A JavaScript undefined index arrives as the string "undefined" and means the first
	    // attachment; any other non-number throws NumberFormatException, also caught below.
	    if (index.equals("undefined")) {
		in.putExtra("index", 0);
	    } else {
		in.putExtra("index", Integer.parseInt(index));
	    }
	    in.putExtra("readonly", true);
	    getKDApplication().setTmpTransport(atts);
	    startActivity(in);
	} catch (Throwable e) {
	    KDialogHelper.showToast(this, "str:" + str);
	}
    }

    /**
     * Set on each wbInvoke call to whether that call's param was Base64-decoded.
     */
    private boolean needBase64EncodingDecoding = false;

    @JavascriptInterface
    public void wbInvoke(String method, String param) {
	try {
	    Method m = getClass().getMethod(method, String.class);
	    if (!m.isAnnotationPresent(JavascriptInterface.class))
		throw new NoSuchMethodException(method);
	    // 如果第一个字符不是一个左大括号，则认为应该采用base64编码。
	    needBase64EncodingDecoding = param.charAt(0) != (char) 123;
	    // A param not starting with a brace is taken as Base64 of UTF-8 text, so pages may pass
	    // JSON plain or encoded.
	    if (needBase64EncodingDecoding)
		param = new String(Util4Base64.decode(param), "UTF-8");
	    // Exceptions thrown inside the invoked method come out of invoke and are shown with their
	    // stack info.
	    m.invoke(this, param);
	} catch (NoSuchMethodException e) {
	    showErrorDialog("方法[" + method + "]不存在");
	} catch (Exception e) {
	    showErrorDialog(KJavaScriptInterface.getExceptionStackInfo(e));
	}
    }

    @JavascriptInterface
    public void openWin(String json) {
	if (handleParams("openWin", json)) {
	    String url = (String) paramIn.get("url");
	    if (url != null && url.toLowerCase().startsWith("http")) {
		String title = (String) paramIn.get("title");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", title);
		data.put("url", url);
		startActivityForResult(WebViewActivity.class, 3, data);
	    } else {
		showErrorDialog("[openWin] url有误");
	    }
	}
    }

    /**
     * Expects an object whose parmIn and parmOut members hold JSON text. On malformed outer JSON
     * it shows the raw input and returns false, leaving the previous paramIn and paramOut in
     * place.
     */
    private boolean handleParams(String methodName, String paramsJson) {
	boolean bOk;
	try {
	    JSONObject persons = new JSONObject(paramsJson);
	    String strParmIn = persons.optString("parmIn");
	    String strParmOut = persons.optString("parmOut");
	    paramIn = Util4Json.toMap(strParmIn);
	    paramOut = Util4Json.toMap(strParmOut);
	    bOk = true;
	} catch (JSONException ex) {
	    showErrorDialog("[" + methodName + "]传入的参数有误\n" + paramsJson);
	    bOk = false;
	}
	return bOk;
    }

    private void showErrorDialog(String msg) {
	KDialogHelper.showAlert(this, "ERROR", msg);
    }

    /**
     * Returns the text after the last dot, or null for a null name. Example: "report.v2.pdf" gives
     * "pdf"; with no dot lastIndexOf is -1, so the whole name comes back.
     */
    private String getExt(String name) {
	String ext = null;
	if (name != null) {
	    int index = name.lastIndexOf(".");
	    ext = name.substring(index + 1);
	}
	return ext;
    }

    /**
     * Mirrors the parsing in startFunction: pk 42 with name "a b.pdf" gives the images base plus
     * "att_42?name=a+b.pdf", since URLEncoder turns spaces into plus signs.
     */
    private String createUrlByPK(String name, String pk) {
	String baseURL = KConstants.SERVER_URL_IMAGES + "att_" + pk + "?name=" + URLEncoder.encode(name);
	return baseURL;

    }

    @Override
    protected void onStop() {
	super.onStop();
	// Dismissing here keeps the progress dialog from staying open over another screen.
	dismissProgressDialog();
    }

    /**
     * Resolves the record, configures the WebView and starts the detail load. When the intent
     * carries a data URI its query parameters supply the four values; otherwise intent extras do.
     */
    public void initOthers() {
	
	if (getIntent().getData() != null) {
		flagStr = getIntent().getData().getQueryParameter("action_flag");
		titleStr = getIntent().getData().getQueryParameter("title");
		pkStr = getIntent().getData().getQueryParameter("pk");
		typeStr = getIntent().getData().getQueryParameter("type");
	}else{
		flagStr = getIntent().getStringExtra("action_flag");
		titleStr= getIntent().getStringExtra("title");
		pkStr = getIntent().getStringExtra("pk");
		typeStr = getIntent().getStringExtra("type");
	}
	// Only the push flag builds a fresh record from those values; any other entry needs the caller
	// to have left the record in the transport slot.
	if(flagStr!=null && flagStr.equals("ACTION_FLAG_PUSH")){
		aproval = new EhrApprovalVO();
		aproval.setTitle(titleStr);
		aproval.setApplyPk(pkStr);
		aproval.setApplyType(typeStr);
	}else{
		aproval = (EhrApprovalVO) getKDApplication().getTmpTransport();
	}
	
	// With no record there is nothing to show, so the screen closes after a tip.
	if (aproval == null) {
	    toast("请刷新列表后重试");
	    finish();
	    return;
	} else {
	    title.setText(aproval.getTitle());
	    appView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    appView.getSettings().setJavaScriptEnabled(true);
	    // Exposes this activity to page scripts as "wst"; only its @JavascriptInterface methods
	    // are callable that way.
	    appView.addJavascriptInterface(this, "wst");
	    appView.getSettings().setDefaultTextEncodingName("UTF-8");
	    // No cache, so each opening shows the detail as the server returns it now.
	    appView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

	    task = new KAsyncTask<Void, Void, KMessage<String>>() {
		@Override
		protected void onPreExecute() {
		    // Cancelling the progress dialog cancels the load as well.
		    getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			    cancel(true);
			}
		    });
		    showProgressDialog();
		}

		@Override
		protected KMessage<String> doInBackground(Void... params) {
		    EhrApprovalQueryCond cond = new EhrApprovalQueryCond();
		    cond.setPkBill(aproval.getApplyPk());
		    cond.setPkBillType(aproval.getApplyType());
		    return getEhrBiz().queryApprovalDetail(cond);
		}

		@Override
		protected void onPostExecute(KMessage<String> msg) {
		    dismissProgressDialog();
		    // The screen may have closed during the load; its views are then left alone.
		    if (isActivityFinished())
			return;

		    if (dealMessage(msg)) {
			approval.setVisibility(View.VISIBLE);
			String str;
			try {
			    // The detail arrives as Base64 of UTF-8 HTML; using the images URL as base lets
			    // relative paths in the page resolve against that server.
			    str = new String(Util4Base64.decode(msg.getInfo()), "utf-8");
			    appView.loadDataWithBaseURL(KConstants.SERVER_URL_IMAGES, str, "text/html", "utf-8", null);
			    //根据getApproveBtn结果初始化按钮
			    initButtons(aproval.getApproveBtn());
			    // Order matters: the failed previous suggestion is restored after buttons exist,
			    // and showCroutonTip fills flows, which submitReady reads later.
			    handleLastRequest();
			    showCroutonTip();
			} catch (UnsupportedEncodingException e) {
			    e.printStackTrace();
			}
		    }
		}
	    }.execute();
	}
    }

    /**
     * Type 0 may be sent with empty text; any other type needs a suggestion. For type 0 with no
     * flowTo yet and users known from the previous result, the picker opens first and
     * onActivityResult submits; otherwise the suggestion is attached and submitted now.
     */
    private void submitReady(int type) {
	String su = approvalSays.getText().toString();
	if (type == 0 || !su.equals("")) {
	    if (aproval != null && type == 0 && (aproval.getFlowTo() == null || aproval.getFlowTo().isEmpty())) {
		if (flows != null && flows.size() > 0) {
		    EhrApprovalSuggestionVO sugg = new EhrApprovalSuggestionVO();
		    sugg.setApprovalSuggestion(su);
		    sugg.setApprovalResult(type);
		    sugg.setApprovalUser(getEhrUser());
		    aproval.setSuggestion(sugg);
		    getKDApplication().setTmpTransport(flows);
		    startActivityForResult(FlowToDialogActivity.class, 1);
		} else {
		    EhrApprovalSuggestionVO sugg = new EhrApprovalSuggestionVO();
		    sugg.setApprovalSuggestion(su);
		    sugg.setApprovalResult(type);
		    sugg.setApprovalUser(getEhrUser());
		    aproval.setSuggestion(sugg);
		    submit();
		}
	    } else {
		EhrApprovalSuggestionVO sugg = new EhrApprovalSuggestionVO();
		sugg.setApprovalSuggestion(su);
		sugg.setApprovalResult(type);
		sugg.setApprovalUser(getEhrUser());
		aproval.setSuggestion(sugg);
		submit();
	    }
	} else {
	    KDialogHelper.showToast(this, "审批意见不能为空");
	}

    }

    /**
     * Clears the saved previous attempt, then sends the record with its suggestion and flowTo on a
     * background task.
     */
    private void submit() {
	
	//清除上次提交的参数和结果
	aproval.setPreviousParams(null);
	aproval.setPreviousResult(null);
	showProgressDialog();

	new AsyncTask<EhrApprovalVO, Void, KMessage<List<EhrUser>>>() {

	    @Override
	    protected KMessage<List<EhrUser>> doInBackground(EhrApprovalVO... params) {
		return getEhrBiz().submitApproval(params[0]);
	    }

	    @Override
	    protected void onPostExecute(KMessage<List<EhrUser>> result) {
		if (isActivityFinished())
		    return;
		dismissProgressDialog();
		if (dealMessage(result)) {
		    List<EhrUser> flows = result.getInfo();
		    if (flows != null && flows.size() > 0) {
			getKDApplication().setTmpTransport(flows);
			startActivityForResult(FlowToDialogActivity.class, 1);
		    } else {
			KDialogHelper.showToast(EhrApprovalDetailActivity.this, getString(R.string.send_success));
			TodoVONew todo = new TodoVONew();
			todo.setRefId(aproval.getApplyPk());
			getKDApplication().setTmpTransport(todo);
			setResult(RESULT_OK);
			finish();
		    }
		}
	    }

	}.execute(aproval);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only the picker, request 1, is handled, and only its resultCode 1 means users were chosen;
	// they are set as flowTo and the record is submitted again, which may repeat until the server
	// returns no users.
	if (requestCode == 1) {
	    if (resultCode == 1) {
		List<EhrUser> flows = (List<EhrUser>) getKDApplication().getTmpTransport();
		//清除上次操作结果
		aproval.setPreviousResult(null);
		aproval.setFlowTo(flows);
		submit();
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    List<ApproveBtn> moreButtonsList = new ArrayList<>();
    List<ApproveBtn> normalButtonsList = new ArrayList<>();

    /**
     * Sorts buttons by isnormaluse: 1 goes to the bottom row, any other value to the More list;
     * buttons are appended to the list fields.
     */
    private void initButtons(List<ApproveBtn> btnList) {

	// A record built from a push link has no buttons: the button area is hidden.
	for (int i = 0; btnList != null && i < btnList.size(); ++i) {
	    ApproveBtn btn = btnList.get(i);
	    if (btn.getIsnormaluse() == 1) {
		normalButtonsList.add(btn);
	    } else {
		moreButtonsList.add(btn);
	    }
	}
	if (normalButtonsList.size() == 0 && moreButtonsList.size() == 0) {
	    // 如果没有任何按钮要显示，则把整个按钮区都隐藏
	    btns.setVisibility(View.GONE);
	} else {
	    // 否则，根据是否有【更多】按钮，来设置该按钮的隐藏或显现
	    btns.setVisibility(View.VISIBLE);
	    if (moreButtonsList.size() > 0) {
		moreButtons.setVisibility(View.VISIBLE);
	    } else {
		moreButtons.setVisibility(View.GONE);
	    }
	    initBottomNormalButtons();
	}

    }

    /**
     * Each button gets width 0 and weight 1, so the row is shared equally; every button after the
     * first gets a 7 dp left margin. Example: three buttons give three equal widths with two 7 dp
     * gaps.
     */
    private void initBottomNormalButtons() {
	LinearLayout.LayoutParams paramsWithMargin = new LinearLayout.LayoutParams(0,
		getResources().getDimensionPixelSize(R.dimen.btn_height), 1.0f);
	paramsWithMargin.setMargins(Util4Density.dip2px(this, 7), 0, 0, 0);
	LinearLayout.LayoutParams paramsWithoutMargin = new LinearLayout.LayoutParams(0,
		getResources().getDimensionPixelSize(R.dimen.btn_height), 1.0f);
	for (int i = 0; i < normalButtonsList.size(); i++) {
	    final ApproveBtn btn = normalButtonsList.get(i);
	    TextView buttonTextView = new TextView(this);
	    if (i == 0) {
		buttonTextView.setLayoutParams(paramsWithoutMargin);
	    } else {
		buttonTextView.setLayoutParams(paramsWithMargin);
	    }
	    buttonTextView.setGravity(Gravity.CENTER);
	    buttonTextView.setText(btn.getBtnname());
	    buttonTextView.setTextColor(Color.WHITE);
	    buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    buttonTextView.setBackgroundResource(R.drawable.btn_orange_background);
	    buttonTextView.setClickable(true);
	    buttonTextView.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    // btn is final per iteration, so each listener keeps its own button.
		    handleButtonOnClick(btn);
		}
	    });
	    normalBtns.addView(buttonTextView);
	}
    }

    /**
     * Normal and More buttons both end here; the button's operator type becomes the approval
     * result.
     */
    private void handleButtonOnClick(ApproveBtn clickedButton) {
	btnType = clickedButton.getOperatortype();
	submitReady(btnType);
    }

    /**
     * Lists the overflow buttons in a bottom dialog; the tapped position indexes moreButtonsList
     * directly, so the dialog must show them in list order.
     */
    public void showMoreBtn(View view) {
	KDialogHelper.showListDialog(this, moreButtonsList, new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		handleButtonOnClick(moreButtonsList.get(position));
	    }
	}, Gravity.BOTTOM);

    }
    
    /**
     * Removes the tip, cancels the detail load if it is still running, and cancels then destroys
     * the recognizer.
     */
    @Override
    protected void onDestroy() {
    	hideCroutonTip();
	if (task == null || task.isCancelled()) {
	} else {
	    task.cancel(true);
	}
	if (null != mIat) {
	    mIat.cancel();
	    mIat.destroy();
	}
    	super.onDestroy();
    }
    
    /**
     * 如果有提交失败的申请，需要显示出来
     */
    private void handleLastRequest() {
	// previousParams holds the JSON of the last failed submit. Its suggestion text goes back into
	// the box, and a fresh suggestion with that text, its result type and the current user is
	// attached; if parsing fails, text stays null and type 0.
	String lastRequest = aproval.getPreviousParams();
	if (!TextUtils.isEmpty(lastRequest)) {
	    String suggText = null;
	    int type = 0;
	    try {
		EhrApprovalVO lastParams = (EhrApprovalVO) Util4Json.toObject(lastRequest, EhrApprovalVO.class);
		if(lastParams != null) {
		    EhrApprovalSuggestionVO sugg = lastParams.getSuggestion();
		    if(sugg != null) {
		    	suggText = sugg.getApprovalSuggestion();
		    	type = sugg.getApprovalResult();
		    	if(!TextUtils.isEmpty(suggText)) {
		    	    approvalSays.setText(suggText);
		    	}
		    }
		}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    EhrApprovalSuggestionVO sugg = new EhrApprovalSuggestionVO();
	    sugg.setApprovalSuggestion(suggText);
	    sugg.setApprovalResult(type);
	    sugg.setApprovalUser(getEhrUser());
	    aproval.setSuggestion(sugg);
	}
    }
    
    
    /**
     * Parses previousResult as a message with users: sid 1 with users stores them in flows and
     * shows the choose-approver tip, any other sid shows the message's desc. Tapping the approver
     * tip opens the picker; tapping another tip expands it to several lines with 3 dp bottom
     * padding.
     */
    private void showCroutonTip(){
    	// 是否有上次提交的结果
		String previousResult = aproval.getPreviousResult();
		if (!TextUtils.isEmpty(previousResult)) {
		    KMessage<List<EhrUser>> message = new KMessageHelper<List<EhrUser>>().getKMessage(previousResult,
			    EhrUser.class);
		    if (message != null) {
			String tipStr = null;
			if (message.getSid() == 1) {
			    flows = message.getInfo();
			    if (flows != null && flows.size() > 0) {
			    	// 需要选择审批人时的提示
			    	tipStr = getResources().getString(R.string.tip_error_ehr_checker);
			    }
			} else {
				tipStr = message.getDesc();
			}
			
			if(!TextUtils.isEmpty(tipStr)){
				View croutonView = LayoutInflater.from(this).inflate(R.layout.crouton_custom_view, null);
				TextView tv = (TextView) croutonView.findViewById(R.id.id_crouton_tip_text);
				tv.setText(tipStr);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// 选人提示打开选人界面，其他提示展开完整内容
						String tipText = ((TextView)view).getText().toString();
						// The tip is recognised by comparing its text with the approver string, so
						// both must come from the same resource.
						if(getResources().getString(R.string.tip_error_ehr_checker).
								equals(tipText)) {
							if (flows != null && flows.size() > 0) {
						    getKDApplication().setTmpTransport(flows);
						    startActivityForResult(FlowToDialogActivity.class, 1);
						}
						} else {
							((TextView)view).setSingleLine(false);
							if(mContext != null){
								view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Util4Density.dip2px(mContext, 3));
							}
						}
					}
				});
				
				croutonView.findViewById(R.id.iv_close_tip).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						hideCroutonTip();
					}
				});
				
				// Infinite duration keeps the tip up until its close icon or onDestroy hides it;
				// it is attached to the view with id Elastic.
				Crouton.make(this, croutonView, R.id.Elastic, new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build()).show();
			}
		    }
		}
    }

    /**
     * Cancels every queued tip and removes those attached to this activity.
     */
    private void hideCroutonTip(){
    	Crouton.cancelAllCroutons();
     	Crouton.clearCroutonsForActivity(this);
    }
}
