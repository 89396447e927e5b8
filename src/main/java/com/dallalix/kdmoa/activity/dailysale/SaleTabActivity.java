/*
 * Hosts the sales report tabs: the calendar, the approval list and cost details. Each is an Intent
 * paired with its radio button and handed to BaseTabActivity.setupIntent.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.BaseTabActivity;

import java.util.LinkedHashMap;

public class SaleTabActivity extends BaseTabActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.dailysale_tab);
		super.onCreate(savedInstanceState);
		
		//设置activity每个界面之间的关系
		Intent calendarIntent = new Intent(SaleTabActivity.this, SaleCalendarActivity.class);
		Intent approvalIntent = new Intent(SaleTabActivity.this, DailyApprovalListActivity.class);
		Intent costIntent = new Intent(SaleTabActivity.this, CostDetailActivity.class);
		
		// LinkedHashMap keeps the tabs in insertion order, matching radio buttons 0, 1 and 2.
		LinkedHashMap<Intent, RadioButton> map = new LinkedHashMap<Intent, RadioButton>();
		map.put(calendarIntent, (RadioButton) findViewById(R.id.radio_button0));
		map.put(approvalIntent, (RadioButton) findViewById(R.id.radio_button1));
		map.put(costIntent, (RadioButton) findViewById(R.id.radio_button2));
		
		super.setupIntent(map);
	}

}
