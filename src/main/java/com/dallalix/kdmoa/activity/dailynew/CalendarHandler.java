/*
 * Shows a date's year and month at the top of a calendar and slides the month label when the date
 * changes. The caller sets the message handler, the three views and a Calendar, then calls
 * updateVisibleDate. That method writes the new date into the shared Calendar in place. A month
 * change uses two stacked labels: the shadow label gets the new month text and slides in while the
 * old label slides out. When the slide ends, the visible label takes the shadow's text and an
 * empty message with what 0 goes to the handler.
 */
package com.dallalix.kdmoa.activity.dailynew;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.seldavel.util.CalendarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 日历部分年月显示逻辑、UI更新
 */
public class CalendarHandler {

    //更新UI的消息通道
    private Handler uiHandler;
    //共用当前时间对象
    private Calendar calendarTime;
    //引用年份TextView
    private TextView yearView;
    //引用所在月份TextView
    private TextView monthView;
    //引用所在月份的阴影TextView
    private TextView monthShadowView;

    public void setUIHandler(Handler uiHandler){
        this.uiHandler = uiHandler;
    }

    /**
     * 绑定画面的显示部分
     */
    public void bindViews(TextView yearView,TextView monthView,TextView monthShadowView){
        this.yearView = yearView;
        this.monthView = monthView;
        this.monthShadowView = monthShadowView;
    }

    /**
     * The object is stored by reference and updateVisibleDate changes it in place, so it must be
     * set before that method runs.
     */
    public void setCalendarTime(Calendar calendarTime){
        this.calendarTime = calendarTime;
    }

    /**
     * 改变顶部显示日期
     *
     */
    public void updateVisibleDate(Date date) {
        // The previous time is read before setTime overwrites the shared Calendar, because it
        // decides the slide direction below.
        Date oldDate = calendarTime.getTime();
        calendarTime.setTime(date);

        //设置年份显示(直接刷新)
        yearView.setText("" + calendarTime.get(Calendar.YEAR));
        int monthNew = calendarTime.get(Calendar.MONTH);

        // An empty month label means nothing has been shown yet, so both labels get the text at
        // once, with no slide.
        if(monthView.getText().equals("")) {//第一次初始化时不做动画
            monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
            monthView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
        }else{
            monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
            // A later date slides upward, taking 300 ms; with a label height of 60 px the old text
            // moves from 0 to -60 while the shadow moves from 60 to 0. An equal time matches
            // neither branch, so only the shadow text changes.
            if(oldDate.getTime()<calendarTime.getTime().getTime()){
                TranslateAnimation upAnimText = new TranslateAnimation(0,0,0,-monthView.getHeight());
                upAnimText.setDuration(300);
                TranslateAnimation upAnimTextShadow = new TranslateAnimation(0,0,monthView.getHeight(),0);
                upAnimTextShadow.setDuration(300);
                monthView.startAnimation(upAnimText);
                monthShadowView.startAnimation(upAnimTextShadow);
                upAnimText.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The visible label takes over the new month after sliding out, so the
                        // next change starts from the text now shown.
                        monthView.setText(monthShadowView.getText());
                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }else if(oldDate.getTime()>calendarTime.getTime().getTime()){
                // An earlier date mirrors the upward case: the old text moves down by the label
                // height and the shadow enters from above.
                TranslateAnimation downAnimText = new TranslateAnimation(0,0,0,monthView.getHeight());
                downAnimText.setDuration(300);
                TranslateAnimation downAnimTextShadow = new TranslateAnimation(0,0,-monthView.getHeight(),0);
                downAnimTextShadow.setDuration(300);
                monthView.startAnimation(downAnimText);
                monthShadowView.startAnimation(downAnimTextShadow);
                downAnimText.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        monthView.setText(monthShadowView.getText());
                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }


}
