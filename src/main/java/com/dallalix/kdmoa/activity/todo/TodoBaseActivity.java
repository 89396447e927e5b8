/*
 * Gives to-do screens EHR and BPM business helpers, building a new one from the application object
 * on each call.
 */
package com.dallalix.kdmoa.activity.todo;

import com.dallalix.kdmoa.activity.common.CommonBaseActivity;
import com.dallalix.kdmoa.biz.BpmBiz;
import com.dallalix.kdmoa.biz.EhrBiz;

/**
 * 待办
 */

public abstract class TodoBaseActivity extends CommonBaseActivity {

	public EhrBiz getEhrBiz() {
		return new EhrBiz(getKDApplication());
	}

	public BpmBiz getBpmBiz() {
		return new BpmBiz(getKDApplication());
	}
	
}
