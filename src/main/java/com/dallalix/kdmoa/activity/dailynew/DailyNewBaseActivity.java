/*
 * Gives the daily screens a shared base that builds a new DailyPlmBiz on every call.
 */
package com.dallalix.kdmoa.activity.dailynew;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.biz.DailyPlmBiz;

public class DailyNewBaseActivity extends KDBaseActivity {

	public DailyPlmBiz getDailyPlmBiz() {
		return new DailyPlmBiz(getKDApplication());
	}
}
