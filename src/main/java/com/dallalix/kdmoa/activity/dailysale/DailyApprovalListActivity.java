/*
 * Loads the leader-comment page for the current account from the server as Base64-encoded HTML and
 * shows it in a WebView with JavaScript on. Page script can call back through the "wst" bridge to
 * open a day's report in DailyWriteMain. init runs after the WebView is configured, so the bridge
 * is registered before any page is loaded.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.common.KConstants;

import java.io.UnsupportedEncodingException;

@InjectLayout(id = R.layout.dailysale_approval_list)
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class DailyApprovalListActivity extends DailySaleBaseActivity {
    @InjectView
    WebView webView;
    @InjectView
    View btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isStatusBarCanSetColor(false);
        super.onCreate(savedInstanceState);
        // The shared layout's btn is not used on this screen and is hidden.
        btn.setVisibility(View.GONE);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page script as the object wst.
        webView.addJavascriptInterface(this, "wst");
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consumes every long press, so the WebView's default long-press handling does not
                // run.
                return true;
            }
        });

        webView.getSettings().setDefaultTextEncodingName("gbk");
        webView.setWebChromeClient(new WebChromeClient());
        init();
    }

    /**
     * Called from page script on a WebView thread rather than the UI thread; the date string is
     * passed on unchanged as the "date" extra.
     */
    @JavascriptInterface
    public void showDailyReport(String date) {
        startActivity(DailyWriteMain.class, "date", date);
    }

    private void init() {
        showProgressDialog();
        new AsyncTask<Void, Void, KMessage<String>>() {
            @Override
            protected KMessage<String> doInBackground(Void... params) {
                return getDailySaleBiz().doGetLeaderComment(getAccount());
            }

            protected void onPostExecute(KMessage<String> reportKMessage) {
                dismissProgressDialog();
                if (dealMessage(reportKMessage)) {
                    String info = reportKMessage.getInfo();
                    try {
                        // The info is Base64 of UTF-8 HTML; it is decoded to a string and loaded
                        // with SERVER_IP as the base URL, so relative links resolve against the
                        // server.
                        String html = new String(Util4Base64.decode(info), "utf-8");
                        webView.loadDataWithBaseURL(KConstants.SERVER_IP, html, "text/html", "utf-8", null);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();

    }
}
