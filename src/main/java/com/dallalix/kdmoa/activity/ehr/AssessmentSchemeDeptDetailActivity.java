package com.dallalix.kdmoa.activity.ehr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.timerpicker2.ArrayWheelAdapter;
import com.seldavel.ui.timerpicker2.WheelAdapter;
import com.seldavel.ui.timerpicker2.WheelView;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.ApproveBtn;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVONotFlow;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 绩效考核模块--部门审核--审核明细
 */
@InjectLayout(id = R.layout.ehr_scheme_dept_detail)
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class AssessmentSchemeDeptDetailActivity extends EhrBaseActivity {
    // Overlay that hides itself when tapped.
    @InjectView
    private View mask;
    // Container for the extra action list; it stays visible only when some button is not for
    // normal use.
    @InjectView(id = R.id.more)
    private View moreBtns;
    // Lists the names of buttons whose isnormaluse is not 1.
    @InjectView
    ListView notNormalBtns;
    @InjectData(key = "todo")
    TodoVONew todo;

    // Department pk chosen in the list screen; it is the query pk and the start of every submit's
    // extras.
    @InjectData(key = "pkDept")
    String pkDept;

    @InjectView
    private ViewGroup normalBtns;
    @InjectView
    private View btns;
    private WebView appView;
    // Operation type of the last pressed button, stored in a field so the confirm handler in
    // changeclick can read it later.
    private int btnType;
    // Kept so onStop can cancel a load that is still running.
    private KAsyncTask<Void, Void, KMessage<String>> task;
    // True only when onStop actually cancelled a running load, so onRestart reloads just that
    // case.
    private boolean restartOnReturn;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both stay hidden until initBtns decides what to show.
        moreBtns.setVisibility(View.INVISIBLE);
        mask.setVisibility(View.GONE);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.setVisibility(View.GONE);
            }
        });

        // initViews must run first, because initOthers writes to title and appView.
        this.initViews();
        this.initOthers(savedInstanceState);
    }

    public void initViews() {
        appView = (WebView) findViewById(R.id.appview);
        title = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void onStop() {
        super.onStop();

        dismissProgressDialog();

        if (task != null && !task.isCancelled()) {
            // cancel returns false for a task that has already finished, so a completed load is
            // not repeated on return.
            restartOnReturn = task.cancel(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (restartOnReturn) {
            restartOnReturn = false;
            // The argument is not read by initOthers, so null is enough.
            initOthers(null);
        }
    }

    public void initOthers(Bundle savedInstanceState) {
        // Tiny types other than these three leave the title as the layout set it.
        if (todo.getTinyType().equals("dpt1")) {
            title.setText("部门指标确认");
        } else if (todo.getTinyType().equals("dpt2")) {
            title.setText("部门结果确认");
        } else if (todo.getTinyType().equals("dpt3")) {
            title.setText("部门结果审核");
        }

        appView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        appView.getSettings().setJavaScriptEnabled(true);
        // Page JavaScript can call this activity's methods through the name "wst".
        appView.addJavascriptInterface(this, "wst");
        appView.getSettings().setDefaultTextEncodingName("UTF-8");

        // 任务明细
        task = new KAsyncTask<Void, Void, KMessage<String>>() {
            @Override
            protected void onPreExecute() {
                // Cancelling the progress dialog also cancels the load.
                getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                showProgressDialog();
            }

            @Override
            protected KMessage<String> doInBackground(Void... params) {
                EhrApprovalQueryCond cond = new EhrApprovalQueryCond();
                cond.setPk(pkDept);
                cond.setPkBill(todo.getRefId());
                cond.setPkBillType(todo.getTinyType());
                return getEhrBiz().queryApprovalDetail(cond);
            }

            @Override
            protected void onPostExecute(KMessage<String> msg) {
                dismissProgressDialog();
                // The activity may have closed while the request ran; its views must not be
                // touched then.
                if (isActivityFinished()) {
                    return;
                }
                if (dealMessage(msg)) {
                    String html;
                    try {
                        // 把单据内容解析html，以方便手机浏览器适配显示
                        html = new String(Util4Base64.decode(msg.getInfo()), "utf-8");
                        // Relative image paths in the HTML resolve against the image server URL,
                        // and the buttons are built only after content arrives.
                        appView.loadDataWithBaseURL(KConstants.SERVER_URL_IMAGES, html, "text/html", "utf-8", null);
                        initBtns();
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }.execute();
    }

    // Opens a dialog with a cyclic wheel of A to D, starting at A, and a reason field. An empty
    // reason shows a toast and sends nothing. Otherwise extras become
    // "pkDept,letter,Base64(reason)"; with pkDept "p1" and the wheel on index 2, that is "p1,C,"
    // followed by the encoded reason, whose bytes use the platform default charset.
    public void changeclick() {


        View layout = getLayoutInflater().inflate(R.layout.ehr_scheme_user_change, null);
        // Integer division before multiplying: a 1080-pixel screen gives 1080/5*4 = 864 pixels.
        layout.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth() / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        final WheelView lvChange = (WheelView) layout.findViewById(R.id.lvChange);
        final String[] datas = new String[]{"A", "B", "C", "D",};
        WheelAdapter adapter = new ArrayWheelAdapter(datas);
        lvChange.setAdapter(adapter);
        lvChange.setLabel("");
        lvChange.setCyclic(true);
        lvChange.setCurrentItem(0);

        final EditText reason = (EditText) layout.findViewById(R.id.reasonChange);


        KDialog.Builder build = new KDialog.Builder(this).setContentView(layout).setFirstButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (reason.getText().toString().equals("")) {
                            KDialogHelper.showToast(self(), "调整原因不能为空");

                        } else {
                            EhrApprovalVONotFlow backsvae = new EhrApprovalVONotFlow();
                            backsvae.setAccount(getAccount());
                            backsvae.setBtnType(btnType);
                            backsvae.setPk(todo.getRefId());
                            backsvae.setType(todo.getTinyType());

                            backsvae.setExtras(pkDept + "," + datas[lvChange.getCurrentItem()] + "," + Util4Base64.encode(reason.getText().toString().getBytes()));// 所选部门pk
                            submit(backsvae);
                        }
                    }
                }).setSecondButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }

        });
        build.show();


    }

    // Operation type 1 goes through the letter and reason dialog; any other type is sent at once
    // with only the department pk as extras.
    private void submit(int btnType) {

        if (btnType == 1) {
            changeclick();
        } else {
            EhrApprovalVONotFlow backsvae = new EhrApprovalVONotFlow();
            backsvae.setAccount(getAccount());
            backsvae.setBtnType(btnType);
            backsvae.setPk(todo.getRefId());
            backsvae.setType(todo.getTinyType());

            backsvae.setExtras(pkDept);// 所选部门pk
            submit(backsvae);
        }

    }

    private void submit(EhrApprovalVONotFlow aproval) {
        showProgressDialog();
        new AsyncTask<EhrApprovalVONotFlow, Void, KMessage<List<EhrUser>>>() {
            @Override
            protected KMessage<List<EhrUser>> doInBackground(EhrApprovalVONotFlow... params) {
                return getEhrBiz().doSubmitApprovalNotFlow(params[0]);
            }

            @Override
            protected void onPostExecute(KMessage<List<EhrUser>> result) {
                if (isActivityFinished()) {
                    return;
                }
                dismissProgressDialog();
                if (dealMessage(result)) {
                    List<EhrUser> users = result.getInfo();
                    if (users != null && users.size() > 0) {
                        getKDApplication().setTmpTransport(users);
                        startActivityForResult(FlowToDialogActivity.class, 1);
                    } else {
                        KDialogHelper.showToast(self(), getString(R.string.send_success));
                        getKDApplication().setTmpTransport(todo);
                        AssessmentSchemeDeptDetailActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }.execute(aproval);
    }

    // Names of non-normal buttons, created on first need; null means there are none.
    private List<String> otherBtnsString;

    /**
     * 初始化btns，展示btn信息
     */
    private void initBtns() {


        moreBtns.setVisibility(View.INVISIBLE);
        mask.setVisibility(View.GONE);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.setVisibility(View.GONE);
            }
        });

        // extraInfo1 holds Base64 JSON for an array of ApproveBtn.
        String btmjson = Util4Base64.decode2Str(todo.getExtraInfo1());
        final List<ApproveBtn> btns = (List<ApproveBtn>) Util4Json.toObject(btmjson, ApproveBtn.class);

        // Each button has weight 1 and so gets equal width; p adds a 7dp left gap, p2 has none.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1F);
        int s = Util4Density.dip2px(this, 7);
        p.setMargins(s, 0, 0, 0);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1F);
        for (int i = 0; i < btns.size(); i++) {
            final ApproveBtn btn = btns.get(i);
            if (btn.getIsnormaluse() == 1) {
                TextView tv = new TextView(AssessmentSchemeDeptDetailActivity.this);
                // Index 0 of the whole list gets no gap, whether or not it is a normal button.
                if (i == 0) {
                    tv.setLayoutParams(p2);
                } else {
                    tv.setLayoutParams(p);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setText(btn.getBtnname());
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                tv.setBackgroundResource(R.drawable.btn_orange_background);
                tv.setClickable(true);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before submit so that, for type 1, the dialog's confirm sends
                        // this same type.
                        btnType = btn.getOperatortype();
                        submit(btnType);
                    }
                });
                normalBtns.addView(tv);

            } else {
                if (otherBtnsString == null) {
                    otherBtnsString = new ArrayList<String>();
                }
                otherBtnsString.add(btn.getBtnname());

            }

        }
        if (otherBtnsString != null) {
            // The bottom margin places the list above the button bar: the bar's visible height
            // plus 10dp.
            RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) notNormalBtns.getLayoutParams();
            Rect rect = new Rect();
            View v = this.btns;
            v.getGlobalVisibleRect(rect);
            int s2 = Util4Density.dip2px(this, 10);
            p3.setMargins(s2, 0, s2, rect.bottom - rect.top + s2);
            notNormalBtns.setAdapter(new ArrayAdapter<String>(this, R.layout.bpm_detail_notnormal_btn, otherBtnsString));
            notNormalBtns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String btnText = otherBtnsString.get(position);
                    // Buttons are matched by name, so the first button with the tapped name is
                    // used.
                    for (ApproveBtn btn : btns) {
                        if (btn.getBtnname().equals(btnText)) {
                            btnType = btn.getOperatortype();
                            submit(btnType);
                            break;
                        }
                    }

                }
            });
            moreBtns.setVisibility(View.VISIBLE);
        } else {
            moreBtns.setVisibility(View.GONE);
        }

    }
}
