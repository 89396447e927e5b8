/*
 * Shows one meeting's details as server-rendered HTML in a WebView and lets the user post a
 * comment on that meeting. onCreate settles meetingId, sets up the WebView, then calls init, which
 * fetches the detail in the background and loads the decoded page. The page's script can call
 * showMeetingHistory through the bridge object named wst to open related meetings. The save button
 * posts the EditText content and closes the screen when the server reports success.
 */
package com.dallalix.kdmoa.activity.meeting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.meeting.MeetingApproval;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.io.UnsupportedEncodingException;

/**
 * 会议详情
 */
@InjectLayout(id = R.layout.meeting_detail)
public class MeetingDetailActivity extends MeetingBaseActivity {

	/**
	 * 会议id
	 */
	@InjectData(key = "meetingId")
	int meetingId;

	@InjectView
	WebView webView;

	@InjectView
	EditText text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When started from a URI, a numeric meetingId query parameter replaces the value injected
		// from the intent extras.
		if (getIntent().getData() != null) {
			// A URI without a meetingId parameter yields null from getQueryParameter, and
			// Integer.parseInt(null) throws NumberFormatException, so that case ends up in the
			// catch below too.
			try {
				meetingId = Integer.parseInt(getIntent().getData().getQueryParameter("meetingId"));
			} catch (NumberFormatException e) {
				// keep the injected meetingId
			}
		}
		webView.setScrollBarStyle(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods to page script as the global object
		// wst, e.g. wst.showMeetingHistory(id).
		webView.addJavascriptInterface(this, "wst");
		// Returning true consumes long presses, so the WebView's own long-press handling such as
		// text selection does not start.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// Only a fallback encoding; the detail HTML itself is loaded below with an explicit utf-8
		// encoding.
		webView.getSettings().setDefaultTextEncodingName("gbk");  
		webView.setWebChromeClient(new WebChromeClient());
		init();
	}

	/**
	 * Invoked from page JavaScript on a WebView bridge thread rather than the UI thread; opens
	 * MeetingRecordActivity with the given id as the targetId extra.
	 */
	@JavascriptInterface
	public void showMeetingHistory(String targetId) {
		startActivity(MeetingRecordActivity.class, "targetId", targetId);
	}

	private void init() {
		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				// The int id is sent as a string, e.g. 42 becomes "42".
				return getMeetingBiz().meetingDetail("" + meetingId);
			}

			@Override
			protected void onPostExecute(KMessage<String> reportKMessage) {
				dismissProgressDialog();
				// Only a reply accepted by dealMessage is rendered; otherwise the WebView is left
				// without content.
				if (dealMessage(reportKMessage)) {
					String info = reportKMessage.getInfo();
					try {
						// info is Base64 text whose decoded bytes are UTF-8 HTML; using SERVER_IP
						// as the base URL lets relative links and resources in the page resolve
						// against the server.
						String html = new String(Util4Base64.decode(info), "utf-8");
						webView.loadDataWithBaseURL(KConstants.SERVER_IP, html, "text/html", "utf-8", null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	/**
	 * 显示会议批注历史
	 */
	public void showHistory(View v) {
		// Passed as a string because MeetingHistoryActivity injects meetingId as a String.
		startActivity(MeetingHistoryActivity.class, "meetingId", "" + meetingId);
	}

	/**
	 * 保存会议批注
	 */
	public void save(View v) {
		// Only an exactly empty comment is rejected; text made only of spaces still goes to the
		// server.
		if (text.getText().toString().equals("")) {
			KDialogHelper.showToast(self(), "批注内容不能为空");
		} else {
			showProgressDialog();
			new AsyncTask<Void, Void, KMessage<Object>>() {
				@Override
				protected KMessage<Object> doInBackground(Void... params) {
					MeetingApproval approval = new MeetingApproval();
					approval.setAccount(getAccount());
					approval.setComment(text.getText().toString());
					approval.setMeetingId(meetingId);
					return getMeetingBiz().saveMeetingComment(approval);
				}

				@Override
				protected void onPostExecute(KMessage<Object> reportKMessage) {
					dismissProgressDialog();
					if (dealMessage(reportKMessage)) {
						// sid 1 means the comment was saved, so the screen closes; any other sid
						// shows the server's desc and keeps the typed text for another try.
						if (reportKMessage.getSid() == 1) {
							KDialogHelper.showToast(self(), "批注成功");
							finish();
						} else {
							KDialogHelper.showAlert(self(), "", reportKMessage.getDesc());
						}
					}
				}
			}.execute();
		}
	}

}
