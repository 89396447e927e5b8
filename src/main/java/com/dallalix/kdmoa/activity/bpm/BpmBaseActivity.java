/*
 * Activity base for approval screens that creates a new BpmBiz bound to the application on each
 * getBpmBiz call.
 */
package com.dallalix.kdmoa.activity.bpm;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.biz.BpmBiz;

public class BpmBaseActivity extends KDBaseActivity{
	
	public BpmBiz getBpmBiz(){
		return new BpmBiz(getKDApplication());
	}
}
