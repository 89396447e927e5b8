/*
 * Shared base for the meeting screens; each getMeetingBiz call builds a new MeetingBiz from the
 * application object.
 */
package com.dallalix.kdmoa.activity.meeting;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.biz.MeetingBiz;

/**
 * 会议公共基类
 */
public class MeetingBaseActivity extends KDBaseActivity {

  MeetingBiz getMeetingBiz() {
    return new MeetingBiz(getKDApplication());
  }

}
