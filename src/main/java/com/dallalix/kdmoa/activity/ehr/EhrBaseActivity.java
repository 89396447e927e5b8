/*
 * Shared base for EHR screens: holds the nursing-leave type name that showWheel checks, builds a
 * new EhrBiz on each call, and returns the user group's EHR user, or null when there is no group.
 */
package com.dallalix.kdmoa.activity.ehr;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.biz.EhrBiz;

public abstract class EhrBaseActivity extends KDBaseActivity {

    /** 哺乳假的类型名称 */
    public static final String PK_FEEDTING_TIMES_STRING = "哺乳假";

    /** 获取EHR业务Biz */
    public EhrBiz getEhrBiz(){
        return new EhrBiz(getKDApplication());
    }

    /** 获取Ehr的用户配置对象 */
    public EhrUser getEhrUser(){
        KUserGroup user = getUserGroup();
        return user != null ? user.getEhrUser() : null;
    }
}
