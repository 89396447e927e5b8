/*
 * Question list screen that sets the title view to "最新" before running the parent's view setup.
 */
package com.dallalix.kdmoa.activity.faq;

import android.widget.TextView;

import com.dallalix.kdmoa.R;

/**
 * 问题列表 -- 最新 界面
 */
public class QuestionList4NewestActivity extends QuestionListActivity {
	
	public void initViews() {
		
		((TextView)findViewById(R.id.faqTitle)).setText("最新");
		
		super.initViews();
	}

	

}
