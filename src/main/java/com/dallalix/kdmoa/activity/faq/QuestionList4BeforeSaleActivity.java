/*
 * Question list screen that sets the title view to "售前" before running the parent's view setup.
 */
package com.dallalix.kdmoa.activity.faq;

import android.widget.TextView;

import com.dallalix.kdmoa.R;

/**
 * 售前问题列表界面
 */
public class QuestionList4BeforeSaleActivity extends QuestionListActivity {

	
	public void initViews() {
		
		((TextView)findViewById(R.id.faqTitle)).setText("售前");
		super.initViews();
	}

	

}
