/*
 * Question list screen that sets the title view to "零回复" before running the parent's view setup.
 */
package com.dallalix.kdmoa.activity.faq;

import android.widget.TextView;

import com.dallalix.kdmoa.R;

/**
 * 零回复问题列表界面
 */
public class QuestionList4ZeroAnswerActivity extends QuestionListActivity {

	public void initViews() {
		
		((TextView)findViewById(R.id.faqTitle)).setText("零回复");
		
		super.initViews();
	}

	

}
