/*
 * Gives daily-sale activities a getter that builds a new DailySaleBiz on each call.
 */
package com.dallalix.kdmoa.activity.dailysale;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.biz.DailySaleBiz;

public class DailySaleBaseActivity extends KDBaseActivity {
    public DailySaleBiz getDailySaleBiz() {
        return new DailySaleBiz(getKDApplication());
    }

}
