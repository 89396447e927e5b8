/*
 * Shared base for these activities that supplies business objects; each getter builds a new
 * CommonBiz or CardBiz bound to the application on every call, so nothing is cached.
 */
package com.dallalix.kdmoa.activity.common;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.biz.CardBiz;
import com.dallalix.kdmoa.biz.CommonBiz;

/**
 * @todo 通用Activity
 */
public abstract class CommonBaseActivity extends KDBaseActivity {

	public CommonBiz getCommonBiz(){
		return new CommonBiz(getKDApplication());
	}
	
	public CardBiz getCardBiz(){
		return new CardBiz(this.getKDApplication());
	}

}
