/*
 * Shows the detail page for one account and time range, fetched as Base64-encoded HTML and
 * rendered in a JavaScript-enabled WebView, and lets the viewer add approval comments to it. The
 * range and account arrive as intent extras, and init sends them to the server as a
 * QueryCondition. Page script calls submitDailyReportComment through the "wst" bridge to open
 * DailyApprovalDetailActivity for a report id. When that screen returns RESULT_OK,
 * onActivityResult escapes the returned level and text and passes them, with the user's name, to
 * the page's appendComment function.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.daily.sale.QueryCondition;
import com.dallalix.kdmoa.common.KConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

@InjectLayout(id = R.layout.dailysale_approval_list)
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class DailyWeeklyListActivity extends DailySaleBaseActivity {
    /**
     * begintime, endtime and account are injected from extras of the same names and sent to the
     * server unchanged.
     */
    @InjectData(key = "begintime")
    String begintime;
    @InjectData(key = "endtime")
    String endtime;
    @InjectData(key = "account")
    String account;
    @InjectView
    WebView webView;
    @InjectView
    TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("查看详情");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "wst");
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.getSettings().setDefaultTextEncodingName("gbk");
        webView.setWebChromeClient(new WebChromeClient());
        init();
    }

    @JavascriptInterface
    public void submitDailyReportComment(String id) {
        // An id of "0" opens nothing; any other id is passed as the "id" extra with request code
        // 1. A null id throws here.
        if (!id.equals("0")) {
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("id", id);
            startActivityForResult(DailyApprovalDetailActivity.class, 1, datas);
        }
    }

    private void init() {
        showProgressDialog();
        new AsyncTask<Void, Void, KMessage<String>>() {
            @Override
            protected KMessage<String> doInBackground(Void... params) {
                QueryCondition cond = new QueryCondition();
                cond.setAccount(account);
                cond.setBegintime(begintime);
                cond.setEndtime(endtime);
                return getDailySaleBiz().doGetFeeDetail(cond);
            }

            protected void onPostExecute(KMessage<String> reportKMessage) {
                dismissProgressDialog();
                if (dealMessage(reportKMessage)) {
                    String info = reportKMessage.getInfo();
                    try {
                        // The info is Base64 of UTF-8 HTML, decoded and then loaded with SERVER_IP
                        // as the base URL for relative links.
                        String html = new String(Util4Base64.decode(info), "utf-8");
                        webView.loadDataWithBaseURL(KConstants.SERVER_IP, html, "text/html", "utf-8", null);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    public void approvalReport(View v) {
        // webView.post queues the call on the WebView's thread; the javascript: URL runs the
        // page's getDailyReportInfo function and discards its result.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getDailyReportInfo()");
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any request code is accepted because only the result code is checked; the extras come
        // from DailyApprovalDetailActivity.
        if (resultCode == RESULT_OK) {
            final String userName = escapeJs(getName());
            final String level = escapeJs(data.getStringExtra("level"));
            // 转义后作为 JS 字符串字面量拼接
            final String content = escapeJs(data.getStringExtra("content"));
            webView.post(new Runnable() {

                @Override
                public void run() {
                    // Each value is placed inside single quotes, so escapeJs must turn a quote
                    // into a backslash-quote; for example a level of it's arrives as it\'s.
                    webView.loadUrl("javascript:appendComment('" + userName + "', '" + level + "', '" + content + "')");
                }
            });
        }
    }

    private static String escapeJs(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("<", "\\u003c").replace(">", "\\u003e")
                .replace("%", "\\u0025").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
