/*
 * Loads one FAQ question with its answers and renders the title, the status, the Base64-decoded
 * HTML content and one inflated row for each answer, with buttons to vote on an answer, choose the
 * best one or go on to a follow-up step. initOthers resolves the question id from the intent and
 * runs the task field once; on success, q is filled and showQuestionDetail draws the page. Each
 * action button carries its Answer as a tag. The handlers store the clicked view and that answer
 * in operatorView and operatorAnswer so later result code can update them. Setting the best
 * answer, or returning from the answer or follow-up screens, replaces q and redraws the page.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.faq.Answer;
import com.dallalix.kdmoa.bean.faq.Question;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.List;

/**
 * 问题详情界面
 */
public class QuestionDetailActivity extends FaqBaseActivity {


	/**
	 * The question currently shown; it stays null until a detail query or a returned result
	 * supplies one.
	 */
	Question q;
	int qid = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.faq_question_detail);
		super.onCreate(savedInstanceState);
		initOthers();
	}

	public void initOthers() {
		// A launch with URI data reads the "qid" query parameter when it parses as a decimal
		// integer. Otherwise the "qid" extra is used, defaulting to 0.
		if (this.getIntent().getData() != null) {
			try {
				qid = Integer.parseInt(this.getIntent().getData().getQueryParameter("qid"));
			} catch (NumberFormatException e) {
				qid = this.getIntent().getIntExtra("qid", 0);
			}
		} else {
			qid = this.getIntent().getIntExtra("qid", 0);
		}

		// Cancelling the progress dialog shows a toast and cancels the detail task.
		getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				KDialogHelper.showToast(self(), "查询被取消");
				task.cancel(true);
			}

		});
		showProgressDialog();
		// The task field is a single AsyncTask instance, and it is run only here, once for each
		// onCreate.
		task.execute();

	}

	/**
	 * The task is built with the activity but reads qid only when it runs, so initOthers must set
	 * qid before calling execute.
	 */
	AsyncTask<Void, Void, KMessage<Question>> task = new AsyncTask<Void, Void, KMessage<Question>>() {

		@Override
		protected KMessage<Question> doInBackground(Void... params) {

			Question q = new Question();
			q.setQid(qid);
			// The current FAQ user's uid is sent along with qid.
			q.setUid(getFaqUser().getUid());
			return getFaqBiz().doQueryQuestionDetail(q);
		}

		protected void onPostExecute(KMessage<Question> result) {
			dismissProgressDialog();
			// After the dialog is dismissed, nothing is rendered if the activity is finishing or
			// if dealMessage rejects the result.
			if (isActivityFinished()) {
				return;
			}
			if (dealMessage(result)) {
				q = result.getInfo();
				showQuestionDetail();
			}

		};

	};

	/**
	 * Draws everything from q. It is called after the first load, after setting the best answer
	 * and after returning from the answer or follow-up screens.
	 */
	private void showQuestionDetail() {

		getTextView(R.id.qUserName).setText(q.getUname());
		getTextView(R.id.qTime).setText(q.getTime());
		getTextView(R.id.qTitle).setText(q.getTitle());

		ImageView status = getImageView(R.id.qStatus);
		// Status 1 shows the fixed icon, and any other value shows the unfixed icon.
		if (q.getStatus() == 1) {
			status.setImageResource(R.drawable.faq_qstatus_fixed);
		} else {
			status.setImageResource(R.drawable.faq_qstatus_unfixed);
		}

		// The content field is Base64 text; its decoded bytes become a String in the platform's
		// default charset.
		java.lang.String data = new String(Util4Base64.decode(q.getContent()));
		WebView web = getWebView(R.id.qContent);
		WebSettings settings = web.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Non-empty content is placed below the buchong view and loaded as UTF-8 HTML on a
		// transparent background; empty content hides the WebView and clears buchong's text.
		if (data!=null&&!data.equals("")){
			web.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.BELOW,R.id.buchong);
			web.setLayoutParams(params1);
			web.getSettings().setDefaultTextEncodingName("UTF-8");
			web.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
			web.setBackgroundColor(0);
		}else {
			web.setVisibility(View.GONE);
			getTextView(R.id.buchong).setText(null);
		}

		// Set when any answer belongs to the current user; that, or status 1, hides the answer
		// button below.
		boolean amIAnswered = false;

		List<Answer> ans = q.getAnswers();
		if (ans != null && ans.size() > 0) {
			ViewGroup vg = getViewGroup(R.id.answerGroup);
			// Clearing the group first stops a redraw from adding the rows a second time.
			vg.removeAllViews();

			for (Answer an : ans) {
				if (an.getUid() == this.getFaqUser().getUid()) {
					amIAnswered = true;
				}

				View v = getLayoutInflater().inflate(R.layout.faq_question_detail_answer, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				// Each answer row gets a 5 dip margin on all sides, converted to pixels for the
				// screen density.
				int margin = Util4Density.dip2px(this, 5f);
				params.setMargins(margin, margin, margin, margin);
				v.setLayoutParams(params);

				ImageView type = getImageView(v,R.id.aStatus);
				TextView name = getTextView(v, R.id.aUserName);
				WebView cntent = getWebView(v, R.id.aContent);
				WebSettings settingscntent = cntent.getSettings();
				settingscntent.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				cntent.setScrollBarStyle(0);
				cntent.getSettings().setDefaultTextEncodingName("UTF-8");
				cntent.setBackgroundColor(0);
				TextView time = getTextView(v, R.id.aTime);
				TextView usefulNum = getTextView(v, R.id.num_userful);
				TextView uselesNum = getTextView(v, R.id.num_userfulless);
				TextView statusTxt = getTextView(v, R.id.statusText);

				View btnUserful = v.findViewById(R.id.btn_userful);
				View btnUserless = v.findViewById(R.id.btn_userfulless);
				View btnBest = v.findViewById(R.id.btn_best);
				View btnAnsStep = v.findViewById(R.id.btn_answerbystep);

				name.setText(an.getUname());
				cntent.loadDataWithBaseURL("", java.lang.String.valueOf(new String(Util4Base64.decode(an.getContent()))), "text/html", "utf-8", null);
				time.setText(an.getTime());
				usefulNum.setText("" + an.getUsefulNum());
				uselesNum.setText("" + an.getUselessNum());

				// All four buttons carry this Answer, and their click handlers read it back from
				// the tag.
				btnUserful.setTag(an);
				btnUserless.setTag(an);
				btnBest.setTag(an);
				btnAnsStep.setTag(an);

				// Answer type 3 gets the share icon and the "推荐答案" text, and type 2 gets the best
				// icon and "最佳答案"; any other type hides the status block.
				if (an.getAnswerType() == 3) {
					type.setImageResource(R.drawable.faq_qstatus_share);
					statusTxt.setText("推荐答案");
				} else if (an.getAnswerType() == 2) {
					type.setImageResource(R.drawable.faq_qstatus_best);
					statusTxt.setText("最佳答案");
				} else {
					v.findViewById(R.id.status_).setVisibility(View.GONE);
				}

				// The best-answer button shows only when the current user asked the question and
				// its status is 0.
				if (this.getFaqUser().getUid() == q.getUid() && q.getStatus() == 0) {
					v.findViewById(R.id.line_best).setVisibility(View.VISIBLE);
					btnBest.setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.line_best).setVisibility(View.GONE);
					btnBest.setVisibility(View.GONE);
				}

				// While status is 0, operation 1 shows the step button labelled "追问" and operation
				// 2 labels it "回答"; gotoAskByStep picks the next screen from this label.
				if (q.getStatus() == 0) {
					TextView step = getTextView(v, R.id.btn_answerbystepTxt);
					if (an.getOperation() == 1) {
						v.findViewById(R.id.line_answerbystep).setVisibility(View.VISIBLE);
						btnAnsStep.setVisibility(View.VISIBLE);
						step.setText("追问");
					} else if (an.getOperation() == 2) {
						v.findViewById(R.id.line_answerbystep).setVisibility(View.VISIBLE);
						btnAnsStep.setVisibility(View.VISIBLE);
						step.setText("回答");
					} else {
						v.findViewById(R.id.line_answerbystep).setVisibility(View.GONE);
						btnAnsStep.setVisibility(View.GONE);
					}
				} else {
					v.findViewById(R.id.line_answerbystep).setVisibility(View.GONE);
					btnAnsStep.setVisibility(View.GONE);
				}

				
				vg.addView(v);
			}

		}
		if(q.getStatus()==1||amIAnswered){
			findViewById(R.id.btn_answer).setVisibility(View.GONE);
		}else {
			findViewById(R.id.btn_answer).setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void finish() {
		// Returns RESULT_OK to the caller when any answer in q belongs to the current user;
		// otherwise no result is set here.
		if (q != null) {
			List<Answer> ans = q.getAnswers();
			if (ans != null && ans.size() > 0) {
				for (Answer an : ans) {
					if (an.getUid() == getFaqUser().getUid()) {
						this.setResult(RESULT_OK);
						break;
					}
				}
			}
		}
		super.finish();
	}

	public void beginAnswer(View view) {
		if (q != null) {
			Intent in = new Intent(this, AnswerActivity.class);
			in.putExtra("qid", q.getQid());
			// Started with request code 1, which onActivityResult redraws for on RESULT_OK.
			startActivityForResult(in, 1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 (answer) and 2 (follow-up step) both read the updated question from the
		// application's temporary transport object and redraw.
		if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
			q = (Question) getKDApplication().getTmpTransport();
			showQuestionDetail();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The clicked button and its Answer, set by each action handler and read when the vote result
	 * arrives.
	 */
	View operatorView;
	Answer operatorAnswer = null;

	public void setUseful(View view) {
		operatorView = view;
		operatorAnswer = (Answer) view.getTag();

		// The vote request carries only the ids and a count of 1 in the field being voted on.
		Answer ans = new Answer();
		ans.setAid(operatorAnswer.getAid());
		ans.setQid(q.getQid());
		ans.setUid(getFaqUser().getUid());
		ans.setUsefulNum(1);
		startUserful(ans);
	}

	public void setUsefulless(View view) {
		operatorView = view;
		operatorAnswer = (Answer) view.getTag();
		
		Answer ans = new Answer();
		ans.setAid(operatorAnswer.getAid());
		ans.setQid(q.getQid());
		ans.setUid(getFaqUser().getUid());
		ans.setUselessNum(1);
		startUserful(ans);
	}

	/**
	 * A vote counts as useful when usefulNum is above zero, and any other vote as useless. With
	 * sid 1, the local count grows by the amount sent, so a useful count of 4 becomes 5, and the
	 * clicked view's number is updated. Any other non-null result shows the server's desc.
	 */
	private void startUserful(final Answer ans) {
		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<Object>>() {
			@Override
			protected KMessage<Object> doInBackground(Void... params) {
				return getFaqBiz().doVoteAnswer(ans);
			}

			protected void onPostExecute(KMessage<Object> result) {
				dismissProgressDialog();
				if (result != null && result.getSid() == 1) {
					KDialogHelper.showToast(self(), "发表成功");
					if (ans.getUsefulNum() > 0) {
						operatorAnswer.setUsefulNum(operatorAnswer.getUsefulNum() + ans.getUsefulNum());
						getTextView(operatorView, R.id.num_userful).setText("" + operatorAnswer.getUsefulNum());
					} else {
						operatorAnswer.setUselessNum(operatorAnswer.getUselessNum() + ans.getUselessNum());
						getTextView(operatorView, R.id.num_userfulless).setText("" + operatorAnswer.getUselessNum());
					}
				} else if (result != null) {
					KDialogHelper.showToast(self(), result.getDesc());
				}
				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * Sends the answer id, question id and current uid; on sid 1 the returned question replaces q
	 * and the page is redrawn, and any other non-null result shows its desc.
	 */
	public void setBest(View view) {
		operatorView = view;
		operatorAnswer = (Answer) view.getTag();

		final Answer ans = new Answer();
		ans.setAid(operatorAnswer.getAid());
		ans.setQid(q.getQid());
		ans.setUid(getFaqUser().getUid());

		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<Question>>() {

			@Override
			protected KMessage<Question> doInBackground(Void... params) {
				return getFaqBiz().doSetBest(ans);
			}

			protected void onPostExecute(KMessage<Question> result) {
				dismissProgressDialog();
				if (result != null && result.getSid() == 1) {
					KDialogHelper.showToast(self(), "设置成功");
					q = result.getInfo();
					showQuestionDetail();
				} else if (result != null) {
					KDialogHelper.showToast(self(), result.getDesc());
				}

				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * Opens AskQuestionActivity when the button reads "追问" and AnswerActivity otherwise. Both get
	 * qid and aid and use request code 2, so onActivityResult redraws on RESULT_OK.
	 */
	public void gotoAskByStep(View view) {
		operatorView = view;
		operatorAnswer = (Answer) view.getTag();

		TextView txt = (TextView) view.findViewById(R.id.btn_answerbystepTxt);
		Intent in;
		if (txt.getText().equals("追问")) {
			in = new Intent(this, AskQuestionActivity.class);
		} else {
			in = new Intent(this, AnswerActivity.class);
		}
		in.putExtra("qid", q.getQid());
		in.putExtra("aid", operatorAnswer.getAid());
		
		startActivityForResult(in, 2);
	}

}
