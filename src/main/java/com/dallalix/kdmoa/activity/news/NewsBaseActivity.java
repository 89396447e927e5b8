/*
 * Base screen for news pages. It handles a comment box with a send label, and two server calls
 * made off the UI thread through NewsBiz: posting a comment and posting an agreement. sendComment
 * builds a Comment from the account, the name, the subclass's getNid() and the typed text. On
 * success the box is cleared and the subclass is told through submitCommetSuccessCallback or
 * sumbitAgreementCallback.
 */
package com.dallalix.kdmoa.activity.news;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.common.CommonBaseActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.news.Agreement;
import com.dallalix.kdmoa.bean.news.Comment;
import com.dallalix.kdmoa.biz.NewsBiz;

public abstract class NewsBaseActivity extends CommonBaseActivity {
	EditText say;
	TextView send;

	public abstract int getNid();

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById runs here, so a subclass must call setContentView with a layout holding
		// send and say before calling super.onCreate, as NewsDetailActivity does.
		send = (TextView) findViewById(R.id.send);
		say = (EditText) findViewById(R.id.say);
		say.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The send label turns blue while the box holds at least one character and goes
				// back to grey when it is emptied.
				if (s.length() > 0) {
					send.setTextColor(getResources().getColor(R.color.blue));
				} else {
					send.setTextColor(getResources().getColor(R.color.textcolor_999));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Only a sid of 1 counts as success. Any other result, or null, just closes the progress
	 * dialog and shows no message.
	 */
	public void sumbitComment(final Comment comment) {
		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				NewsBiz biz = new NewsBiz(getKDApplication());
				return biz.SubmitComment(comment);
			}

			protected void onPostExecute(KMessage<String> result) {
				dismissProgressDialog();
				if (result != null && result.getSid() == 1) {
					say.setText("");
					showToast(NewsBaseActivity.this, "发表成功");
					submitCommetSuccessCallback();
				}
				super.onPostExecute(result);
			};

		}.execute();

	}

	public abstract void submitCommetSuccessCallback();

	/**
	 * Uses its own ProgressDialog instead of showProgressDialog, and dismisses it only while the
	 * activity is not finished and the dialog is still showing.
	 */
	public void sumbitAgreement(final Agreement agreement) {
		final ProgressDialog pBar = new ProgressDialog(this);
		pBar.setMessage("请稍候...");
		pBar.show();
		new AsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				NewsBiz biz = new NewsBiz(getKDApplication());
				return biz.SubmitAgreement(agreement);
			}

			protected void onPostExecute(KMessage<String> result) {
				if (!isActivityFinished()) if (pBar != null && pBar.isShowing()) {
					pBar.dismiss();
				}
				// sid 1 calls the hook, null shows the network error tip, sid 11 shows the
				// repeat-like notice, and any other sid shows the server's desc text.
				if (result != null && result.getSid() == 1) {
					sumbitAgreementCallback(agreement);

				} else if (result == null) {
					showToast(NewsBaseActivity.this, getString(R.string.tips_net_error));

				} else {
					if (result.getSid() == 11) {
						showToast(NewsBaseActivity.this, "请勿重复点赞");
					} else {
						showToast(NewsBaseActivity.this, result.getDesc());
					}
				}
				super.onPostExecute(result);
			};

		}.execute();

	}

	/**
	 * Empty by default; subclasses override it to react to an accepted agreement.
	 */
	public void sumbitAgreementCallback(Agreement agreement) {
	};

	public void sendComment(View v) {
		// Only a fully empty box is ignored; text made only of spaces is still sent.
		if (!say.getText().toString().equals("")) {
			Comment comment = new Comment();
			comment.setAccount(getAccount());
			comment.setContent(say.getText().toString());
			comment.setName(getName());
			comment.setNid(getNid());
			sumbitComment(comment);

		}
	}

}
