/*
 * Gives FAQ screens a FaqBiz built from the application and the FAQ user of the current user
 * group, which is null when there is no group.
 */
package com.dallalix.kdmoa.activity.faq;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.bean.faq.FaqUser;
import com.dallalix.kdmoa.biz.FaqBiz;

public abstract   class FaqBaseActivity extends KDBaseActivity{
    public FaqBiz getFaqBiz(){
        // A new FaqBiz is created on every call, so callers share no instance.
        return new FaqBiz(getKDApplication());
    }
    public FaqUser  getFaqUser(){
        KUserGroup user=getUserGroup();
        return user!=null?user.getFaqUser():null;
    }
}
