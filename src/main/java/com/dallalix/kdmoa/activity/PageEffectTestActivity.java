/*
 * Activity that only inflates the ac_test layout on top of the shared KDBaseActivity setup.
 */
package com.dallalix.kdmoa.activity;

import android.os.Bundle;

import com.dallalix.kdmoa.R;

public class PageEffectTestActivity extends KDBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_test);
	}
	
	private void initPageEffectView(){
	}
	
}
