/*
 * Shows a FAQ user's profile counts, name and head image, with section titles prefixed by either a
 * first-person word or the user's name. initOthers sets uid from a link query parameter, an intent
 * extra or the current user, and onResume reloads the profile in the background each time the
 * screen resumes. The myAsk, myAns, myCol and myBst handlers each open a question list for the
 * same uid with a different type code, and myMsg opens the message list.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.faq.FaqUser;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

public class UserInfoActivity extends FaqBaseActivity{

	/**
	 * Set once in initOthers during onCreate, before onResume first reads it.
	 */
	int uid;
	TextView qNums;
	TextView aNums;
	TextView fansNums;
	TextView focusNums;
	TextView questionTitle;
	TextView answerTitle;
	TextView collectTitle;
	TextView bestTitle;
	TextView messageTitle;
	
	AsyncTask<Void, Void, KMessage<FaqUser>> task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The flag is set before setContentView and super.onCreate run.
		isStatusBarCanSetColor(false);
		
		setContentView(R.layout.faq_user_info);
		super.onCreate(savedInstanceState);
		
		initViews();
		
		initOthers();
		
	}
	
	public void initViews(){
		 qNums = getTextView(R.id.qnums);
		 aNums = getTextView(R.id.anums);
		 fansNums = getTextView(R.id.fansNums);
		 focusNums = getTextView(R.id.focusNums);
		 questionTitle = getTextView(R.id.tq);
		 answerTitle = getTextView(R.id.ta);
		 collectTitle = getTextView(R.id.tc);
		 bestTitle = getTextView(R.id.tb);
		 messageTitle = getTextView(R.id.tm);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new query is started on every resume, so counts refresh after returning from a list
		// screen.
		task = new AsyncTask<Void, Void, KMessage<FaqUser>>(){

			@Override
			protected KMessage<FaqUser> doInBackground(Void... params) {
				FaqUser u = new FaqUser();
				u.setUid(uid);
				return getFaqBiz().doQueryUserInfo(u);
			}

			@Override
			protected void onPostExecute(KMessage<FaqUser> result) {
				// Results that arrive after the activity is finishing are ignored.
				if(isActivityFinished())
					return;
				
				// Fields are filled only when the base class's dealMessage accepts the result.
				if(dealMessage(result)){
					FaqUser uu = result.getInfo();
					getTextView(R.id.name).setText(uu.getName());
					qNums.setText(""+uu.getAskNums());
					aNums.setText(""+uu.getAnswerNums());
					fansNums.setText(""+uu.getFansNums());
					focusNums.setText(""+uu.getFocusNums());
					String s = "";
					// Compares the loaded uid with the current user to choose the first-person
					// word or the user's name as the title prefix.
					if(uu.getUid()==getFaqUser().getUid()){
						s="我";
					}else{
						s=uu.getName();
					}
					getTextView(R.id.title).setText(s+"的资料");
					questionTitle.setText(s+"的提问");
					answerTitle.setText(s+"的回答");
					collectTitle.setText(s+"的收藏");
					bestTitle.setText(s+"的最佳");
					messageTitle.setText(s+"的消息");
					ImageLoaderUtils.displayImage(uu.getUrlHead(), getImageView(R.id.head), -1,true);
				}
			}
			
		}.execute();
	}

	public void initOthers(){
		
		if(getIntent().getData()!=null){
			// A link's "uid" query parameter takes priority when it parses as an integer.
			// Otherwise the "uid" extra is used, or the current user.
			try{
				uid = Integer.parseInt(getIntent().getData().getQueryParameter("uid"));
			}catch(NumberFormatException e){
				uid = getIntent().getIntExtra("uid", getFaqUser().getUid());
			}
		}else{
			uid = getIntent().getIntExtra("uid", getFaqUser().getUid());
		}
		
		//只有查看自己时才显示消息入口
		if(uid == getFaqUser().getUid()){
			//分界线
			findViewById(R.id.tmLine).setVisibility(View.VISIBLE);
			messageTitle.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Passes type 201, the tapped label's text as the list title, and "back" true, which hides the
	 * list's write button; the next three handlers differ only in type code.
	 */
	public void myAsk(View v){
		Intent in = new Intent(this,QuestionList4SomebodyActivity.class);
		in.putExtra("uid", this.uid);
		in.putExtra("type", 201);
		in.putExtra("title", ((TextView)v).getText().toString());
		in.putExtra("back", true);
		startActivity(in);
	}
	
	public void myAns(View v){
		Intent in = new Intent(this,QuestionList4SomebodyActivity.class);
		in.putExtra("uid", this.uid);
		in.putExtra("type", 202);
		in.putExtra("title", ((TextView)v).getText().toString());
		in.putExtra("back", true);
		startActivity(in);
	}
	
	public void myCol(View v){
		Intent in = new Intent(this,QuestionList4SomebodyActivity.class);
		in.putExtra("uid", this.uid);
		in.putExtra("type", 203);
		in.putExtra("title", ((TextView)v).getText().toString());
		in.putExtra("back", true);
		startActivity(in);
	}
	
	public void myBst(View v){
		Intent in = new Intent(this,QuestionList4SomebodyActivity.class);
		in.putExtra("uid", this.uid);
		in.putExtra("type", 204);
		in.putExtra("title", ((TextView)v).getText().toString());
		in.putExtra("back", true);
		startActivity(in);
	}
	
	/**
	 * The message list receives only the uid.
	 */
	public void myMsg(View v){
		Intent in = new Intent(this,MsgListActivity.class);
		in.putExtra("uid", this.uid);
		startActivity(in);
	}

}
