/*
 * Question list screen that takes its title from the launching intent's "title" extra before
 * running the parent's view setup.
 */
package com.dallalix.kdmoa.activity.faq;

import android.widget.TextView;

import com.dallalix.kdmoa.R;

/**
 * 用户或管理员个人的问题列表界面
 */
public class QuestionList4SomebodyActivity extends QuestionListActivity {

	
	public void initViews() {
		
		((TextView)findViewById(R.id.faqTitle)).setText(this.getIntent().getStringExtra("title"));
		
		super.initViews();
	}

	

}
