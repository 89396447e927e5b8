/*
 * Shows meetings related to a target as server-rendered HTML in a WebView. It is opened from the
 * detail page's JavaScript bridge with a targetId extra, which init passes to relatedMeetings on a
 * background thread. When dealMessage accepts the reply, its Base64 info is decoded as UTF-8 and
 * loaded with KConstants.SERVER_IP as the base URL.
 */
package com.dallalix.kdmoa.activity.meeting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.common.KConstants;

import java.io.UnsupportedEncodingException;

/**
 * 相关会议
 */
@InjectLayout(id = R.layout.meeting_record)
public class MeetingRecordActivity extends MeetingBaseActivity {

	/**
	 * Set from the targetId extra that MeetingDetailActivity.showMeetingHistory passes in.
	 */
	@InjectData(key = "targetId")
	String targetId;

	@InjectView
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.setScrollBarStyle(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// Long presses are consumed so the WebView's default long-press handling does not run.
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

	private void init() {
		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				return getMeetingBiz().relatedMeetings(targetId);
			}

			@Override
			protected void onPostExecute(KMessage<String> reportKMessage) {
				dismissProgressDialog();
				// A reply rejected by dealMessage leaves the WebView without content.
				if (dealMessage(reportKMessage)) {
					String info = reportKMessage.getInfo();
					try {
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
