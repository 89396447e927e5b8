/*
 * Base activity whose getPsmsBiz builds a new PsmsBiz from the application on each call.
 */
package com.dallalix.kdmoa.activity.psms;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.biz.PsmsBiz;

public class PsmsBaseActivity extends KDBaseActivity {

    PsmsBiz getPsmsBiz() {
        return new PsmsBiz(this.getKDApplication());
    }
}
