/*
 * Shows an approval history as HTML in a web view, fetched in the background for the record held
 * in the application's temporary transport slot. onCreate sets the layout, binds the web view,
 * then starts the load. The task shows a progress dialog, picks a backend query from the intent
 * extras, and Base64-decodes the reply into UTF-8 HTML. onStop cancels a running load, and
 * onRestart repeats it once if that cancel succeeded.
 */
package com.dallalix.kdmoa.activity.todo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.widget.KWebView;

import java.io.UnsupportedEncodingException;

/**
 * 审批意见
 */
public class ApprovalHistoryActivity extends TodoBaseActivity {

	@InjectView
	TextView title;

	@InjectData(key = "title")
	String titleString;

	KWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ehr_approval_sugg);
		super.onCreate(savedInstanceState);
		initViews();
		initOthers();
		if (titleString != null && !titleString.equals("")) {
			title.setText(titleString);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();
		if (task != null && !task.isCancelled()) {
			// Records whether a load was actually cut short, so onRestart knows to fetch again.
			restartOnReturn = task.cancel(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (restartOnReturn) {
			restartOnReturn = false;
			initOthers();
		}
	}

	public void initViews() {
		webview = (KWebView) findViewById(R.id.webView);
		webview.setScrollBarStyle(0);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
	}

	private KAsyncTask<Void, Void, KMessage<String>> task;

	private boolean restartOnReturn;

	public void initOthers() {
		task = new KAsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected void onPreExecute() {

				// Cancelling the dialog, for example with the back key, cancels this load as well.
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
				KMessage<String> msg = null;
				// String concatenation turns a null transport value into the text "null" instead
				// of throwing.
				String pk = ""
						+ getKDApplication().getTmpTransport();

				 String type = getIntent().getStringExtra("type");
				 if (type != null && type.equals("bpm")) {
				 msg = getBpmBiz().doQueryApprovalHistory(pk);
				 } else {
					String tinetype = getIntent().getStringExtra("tinetype");
					if (tinetype != null && tinetype.equals("tlk")) {
						msg = getEhrBiz().doQueryPeriodExamLv(pk);
					} else {
						msg = getEhrBiz().queryApprovalSugg(pk);
					}
				 }

				return msg;
			}

			@Override
			protected void onPostExecute(KMessage<String> msg) {
				dismissProgressDialog();
				if (!isActivityFinished() && dealMessage(msg)) {
					String html;
					try {
						// The reply's info is Base64 text; the decoded UTF-8 HTML is loaded with
						// the image server as base URL, so relative resources resolve against it.
						html = new String(Util4Base64.decode(msg.getInfo()), "utf-8");
						webview.loadDataWithBaseURL(
								KConstants.SERVER_URL_IMAGES,
								html, "text/html", "utf-8", null);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}

		}.execute();
	}

}
