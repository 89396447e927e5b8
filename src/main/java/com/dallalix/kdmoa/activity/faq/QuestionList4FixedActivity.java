/*
 * Question list screen that sets the title view to "已解决" before running the parent's view setup.
 */
package com.dallalix.kdmoa.activity.faq;

import android.widget.TextView;

import com.dallalix.kdmoa.R;

/**
 * 
 * 已解决问题列表界面
 */
public class QuestionList4FixedActivity extends QuestionListActivity {

	
	public void initViews() {
		
		((TextView)findViewById(R.id.faqTitle)).setText("已解决");
		super.initViews();
	}

	

}
