/*
 * Shows the current user's attendance history as a monthly calendar that can collapse into a
 * one-week strip, with the records of the selected day listed below it. Clicks and paging on
 * either calendar go through updateVisibleDate, which sets calendarTime, animates the year and
 * month labels and, once that animation ends, may start refreshMonthlyCalendar or
 * refreshWeeklyCalendar. Those AsyncTasks query EhrBiz for the visible date range, replace
 * calendarCardList with the result, mark each returned day on the active widget and call initShow,
 * which rebuilds attSignListBeen, the list the adapter draws. Clicking a day inside the loaded
 * range reuses calendarCardList and sends no request.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.CalendarUtil;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.attendanceAdapter.MyHistoryAdapter;
import com.dallalix.kdmoa.activity.dailynew.DailyNewBaseActivity;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarDataVO;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarListVO;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCardCond;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KCalendarMonthly;
import com.dallalix.kdmoa.widget.KCalendarWeekly;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description: 历史记录
 */

@InjectLayout(id = R.layout.activity_my_history)
public class MyHistoryActivity extends DailyNewBaseActivity {

    @InjectView
    private KCalendarMonthly calendarwidget;
    @InjectView(id = R.id.year)
    private TextView yearView;
    /**
     * Shows the month label that is on screen; monthShadowView holds the incoming label during the
     * slide, and its text is copied here when the slide ends.
     */
    @InjectView(id = R.id.month)
    private TextView monthView;
    @InjectView(id = R.id.monthShadow)
    private TextView monthShadowView;

    @InjectView
    private TextView typeMonthly;
    @InjectView
    private TextView typeWeekly;
    @InjectView
    private KCalendarWeekly calendarwidgetWeekly;
    /**
     * Used to read the user code for queries and to pass the clicked record to WQCardListActivity.
     */
    KDApplication kdApplication;

    /**
     * Row list shared with the adapter by reference; initShow clears and refills this same
     * instance, so replacing the field would detach it from the adapter.
     */
    List<MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean> attSignListBeen = new ArrayList<>();
    @InjectView
    private RecyclerView show_select_date_recycle;
    private MyHistoryAdapter adapter;

    /**
     * Its yyyy-MM-dd output is the key initShow compares against each day's getCalendar() value.
     */
    SimpleDateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The selected date. Calendar clicks, paging and updateVisibleDate all write it, and the mode
     * buttons read it to decide which date to show.
     */
    private Calendar calendarTime = Calendar.getInstance();
    private int calendarHeight;

    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>> monthlyDatasTask;

    /**
     * Days returned by the latest monthly or weekly request. Both views share it, so whichever
     * response arrives last decides what initShow and the marks show.
     */
    List<MyAttendanceCalendarDataVO.DataBean> calendarCardList= new ArrayList<>();

    private MyAttendanceCalendarDataVO weeklyDatasInThisWeek;

    private MyAttendanceCalendarDataVO weeklyDatas;

    private AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>> weeklyDatasTask;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the manifest sets KDApplication as the application class.
        kdApplication = (KDApplication) getApplication();
        typeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the active mode's button blocks a second click while that mode is
                // showing; the other button is enabled so the user can switch back.
                typeMonthly.setEnabled(false);
                typeMonthly.setTextColor(getResources().getColor(R.color.white));
                typeWeekly.setEnabled(true);
                typeWeekly.setTextColor(getResources().getColor(R.color.blue));
                calendarwidget.setCurrMonthlyDateDate(calendarTime.getTime());
                // Passing true makes the monthly data load again after the weekly strip has faded
                // out, because calendarCardList may only hold one week.
                showMonthlyCalendar(calendarTime.getTime(), true);
            }
        });
        typeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the month to the row that getTodayRow reports, but keeps the date that
                // is already selected in calendarTime.
                calendarWeeklyDateClick(calendarwidget.getTodayRow(), calendarTime.getTime());
            }
        });

        calendarwidget.setOnCalendarDateChangedListener(new KCalendarMonthly.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                Calendar ca = Calendar.getInstance();
                // Keeps the selected day of the month when paging, limited to the last day of the
                // target month.
                ca.set(year, month, 1);
                // Example: with day 31 selected, paging to a 30-day month gives min(31, 30) = 30,
                // so the date stays valid instead of rolling into the next month.
                ca.set(Calendar.DATE, Math.min(calendarTime.get(Calendar.DATE), ca.getActualMaximum(Calendar.DATE)));
                // Passing true for freashMonth loads the new month's data once the label animation
                // ends.
                updateVisibleDate(ca.getTime(), true, false);
            }

        });

        calendarwidget.setOnCalendarClickListener(new KCalendarMonthly.OnCalendarClickListener() {

            @Override
            public void onCalendarClick(int row, int col, Date date) {
                calendarTime.setTime(date);
                calendarwidget.setCurrMonthlyDateDate(date);
                calendarwidget.refreash();
                // No refresh flag is set because the clicked date lies in the grid that is already
                // loaded; initShow then builds the list from calendarCardList.
                updateVisibleDate(date, false, false);
                initShow(dfDay.format(date));
            }
        });

        calendarwidgetWeekly.setOnCalendarDateChangedListener(new KCalendarWeekly.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(Date date) {
                addLayoutAnimationControll();
                // freashWeek loads the new week after the month label has animated.
                updateVisibleDate(date, false, true);
            }

        });

        calendarwidgetWeekly.setOnCalendarClickListener(new KCalendarWeekly.OnCalendarClickListener() {

            @Override
            public void onCalendarClick(int row, int col, Date date) {
                // Only the list changes here; no request is sent, since the clicked day belongs to
                // the week that is already loaded.
                calendarTime.setTime(date);
                calendarwidgetWeekly.setCurrDateDate(date);
                calendarwidgetWeekly.refreash();
                addLayoutAnimationControll();
                initShow(dfDay.format(date));
            }

        });

        LinearLayoutManager layoutManager = new  LinearLayoutManager(this);
        show_select_date_recycle.setLayoutManager(layoutManager);
        // The RecyclerView's size is fixed, so changing the adapter's contents does not trigger a
        // new layout pass for it.
        show_select_date_recycle.setHasFixedSize(true);
         adapter = new MyHistoryAdapter(attSignListBeen);
        show_select_date_recycle.setAdapter(adapter);

        adapter.setOnItemClickListener(new MyHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                MyAttendanceCalendarListVO.DataBean intentBean = new MyAttendanceCalendarListVO.DataBean();
                // positon indexes attSignListBeen, which also holds the title and marker rows that
                // initShow inserts, so the copied fields are whatever that row holds.
                intentBean.setId(attSignListBeen.get(positon).getId());
                intentBean.setEmpCode(attSignListBeen.get(positon).getEmpCode());
                intentBean.setSignDate(attSignListBeen.get(positon).getSignDate());
                intentBean.setSignLatitude(attSignListBeen.get(positon).getSignLatitude());
                intentBean.setSignLongitude(attSignListBeen.get(positon).getSignLongitude());
                intentBean.setSignAddress(attSignListBeen.get(positon).getSignAddress());
                intentBean.setDetailAddress(attSignListBeen.get(positon).getDetailAddress());
                intentBean.setPicPath(attSignListBeen.get(positon).getPicPath());
                intentBean.setRemark(attSignListBeen.get(positon).getRemark());
                // A fixed display name replaces the employee name, since the record being shown is
                // always the current user's own.
                intentBean.setEmpName("我");
                // The record is handed to the next screen through the application object rather
                // than through Intent extras.
                kdApplication.setAttWQListBean(intentBean);

                Intent intent = new Intent();
                intent.setClass(MyHistoryActivity.this,WQCardListActivity.class);
                startActivity(intent);
            }
        });

        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a running request from reaching onPostExecute, which would otherwise
        // touch widgets of a destroyed activity; AsyncTask calls onCancelled instead.
        if (monthlyDatasTask != null) {
            monthlyDatasTask.cancel(true);
        }
        if (weeklyDatasTask != null) {
            weeklyDatasTask.cancel(true);
        }
        super.onDestroy();
    }



    private void initData() {
        // The month label is empty on this first call, so updateVisibleDate only sets the labels
        // and ignores its refresh flags; the next line loads the data itself.
        updateVisibleDate(new Date(), false, false);
        refreshMonthlyCalendar(new Date());
    }

    /**
     * Adds a coloured mark to the widget for each loaded day. The colour int is passed to addMark
     * as a decimal string.
     */
    private void bindMonthlyData(KCalendarMonthly widget, Date day) {
        if (calendarCardList != null) {

            for (MyAttendanceCalendarDataVO.DataBean projectData : calendarCardList) {
                 // Days that have a tbmStatus get the reject colour; every other day reaches the
                 // second branch and gets blue.
                 if(projectData.getTbmStatus() != null){
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.reject_calendar_work) + "");
                }else if (projectData.getTbmStatus() == null || projectData.getAttSignWQVOList().size() > 0) {
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.blue) + "");

                }
            }
            widget.refreash();
        }
    }

    private void bindWeeklyData(KCalendarWeekly widget) {
        // Old marks are cleared first so that days from a previous week do not stay marked.
        widget.clearAll();
        if (calendarCardList != null) {
            for (MyAttendanceCalendarDataVO.DataBean projectData : calendarCardList) {
                if(projectData.getTbmStatus() != null){
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.reject_calendar_work) + "");
                }else if (projectData.getTbmStatus() == null || projectData.getAttSignWQVOList().size() > 0) {
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.blue) + "");

                }
            }
            widget.refreash();
        }
    }

    /**
     * Description: 添加布局显示动画
     */
    private void addLayoutAnimationControll() {
        // Fades from fully transparent to opaque over 300 ms; the controller staggers each child's
        // start by 0.3 of that duration.
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(300);
        LayoutAnimationController ctrl = new LayoutAnimationController(anim);
        ctrl.setOrder(LayoutAnimationController.ORDER_NORMAL);
        ctrl.setDelay(0.3f);
    }

    private void calendarWeeklyDateClick(int row, final Date date) {
        typeWeekly.setEnabled(false);
        typeWeekly.setTextColor(getResources().getColor(R.color.white));
        typeMonthly.setEnabled(true);
        typeMonthly.setTextColor(getResources().getColor(R.color.blue));
        // The month grid has six rows. Example: with a height of 600 px and row 2, each row is 100
        // px high and the grid slides up 200 px, which puts row 2 at the top.
        int perRowHeight = calendarwidget.getHeight() / 6;
        int willUpHeight = perRowHeight * row;
        Animation upAnim = new TranslateAnimation(0, 0, 0, -willUpHeight);
        upAnim.setDuration(400);
        upAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The label update runs first; its refresh starts only when the 300 ms label slide
                // ends. By then showWeeklyCalendar has already put the date into the weekly
                // widget, so getWeekStartDate reads the new week.
                updateVisibleDate(date, false, true);
                showWeeklyCalendar(date);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        calendarwidget.startAnimation(upAnim);

        // Fades out every row below the chosen one. The offset is (row + 1 - i) * 80 ms; for
        // example, with row 2 it gives 0, -80 and -160 ms for rows 3, 4 and 5.
        for (int i = row + 1; i < 6; i++) {
            List<View> rowView = calendarwidget.getRowView(i);
            for (View view : rowView) {
                Animation anim = new AlphaAnimation(1, 0);
                anim.setDuration(800);
                anim.setStartOffset((row + 1 - i) * 80);
                view.startAnimation(anim);
            }
        }
    }

    private void showMonthlyCalendar(final Date date, final boolean freashData) {
        // The month grid is rebuilt for the date before it fades in, so it does not briefly show
        // the previous month.
        calendarwidget.showCalendar(date);

        Animation alphaIn = new AlphaAnimation(0, 1);
        alphaIn.setDuration(500);
        calendarwidget.setVisibility(View.VISIBLE);
        calendarwidget.startAnimation(alphaIn);

        Animation alphaOut = new AlphaAnimation(1, 0);
        alphaOut.setDuration(500);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Weekly marks are cleared and the strip is hidden only after its fade-out has
                // finished, so the fade is not cut short.
                calendarwidgetWeekly.clearAll();
                calendarwidgetWeekly.setVisibility(View.GONE);
                if (freashData) {
                    refreshMonthlyCalendar(date);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        calendarwidgetWeekly.startAnimation(alphaOut);
    }

    /**
     * Sets the selected date and updates the year at once. The month label slides to the new
     * value, and the data refreshes given by the two flags start only after that slide ends.
     */
    private void updateVisibleDate(final Date date, final boolean freashMonth, final boolean freashWeek) {
        Date oldDate = calendarTime.getTime();
        calendarTime.setTime(date);
        yearView.setText(calendarTime.get(Calendar.YEAR) + "");
        final int monthNew = calendarTime.get(Calendar.MONTH);
        // An empty label means nothing has been shown yet, so both labels are set directly through
        // the handler and no animation or refresh happens.
        if (monthView.getText().equals("")) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
                    monthView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
                }
            });
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The shadow view takes the new month first; it slides into view while the old
                    // label slides out.
                    monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
                }
            });
            // A change within the same month still plays the upward slide, so the refresh flags
            // are honoured in this case too.
            if (oldDate.getMonth() == calendarTime.getTime().getMonth()) {

                // The old label leaves upward by its own height while the shadow enters from one
                // height below, so the two labels move together as one column.
                Animation upAnimText = new TranslateAnimation(0, 0, 0, -monthView.getHeight());
                upAnimText.setDuration(300);
                Animation upAnimTextShadow = new TranslateAnimation(0, 0, monthView.getHeight(), 0);
                upAnimTextShadow.setDuration(300);

                monthView.startAnimation(upAnimText);
                monthShadowView.startAnimation(upAnimTextShadow);

                upAnimText.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The visible label takes the new text only after the slide, so
                                // there is no jump while the two views overlap.
                                monthView.setText(monthShadowView.getText());
                            }
                        });
                        if (freashMonth) {
                            refreshMonthlyCalendar(date);
                        }
                        if (freashWeek) {
                            Log.d("history_debug", "---refresh date == " + Util4Date.toDateFormat(date));
                            refreshWeeklyCalendar(date);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });
            } else if (oldDate.getTime() < calendarTime.getTime().getTime()) {

                Animation upAnimText = new TranslateAnimation(0, 0, 0, -monthView.getHeight());
                upAnimText.setDuration(300);
                Animation upAnimTextShadow = new TranslateAnimation(0, 0, monthView.getHeight(), 0);
                upAnimTextShadow.setDuration(300);

                monthView.startAnimation(upAnimText);
                monthShadowView.startAnimation(upAnimTextShadow);

                upAnimText.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                monthView.setText(monthShadowView.getText());
                            }
                        });
                        if (freashMonth) {
                            refreshMonthlyCalendar(date);
                        }
                        if (freashWeek) {
                            refreshWeeklyCalendar(date);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            } else if (oldDate.getTime() > calendarTime.getTime().getTime()) {

                Animation downAnimText = new TranslateAnimation(0, 0, 0, monthView.getHeight());
                downAnimText.setDuration(300);
                // Starts one label height above its resting place and ends at 0, mirroring the
                // upward case.
                Animation downAnimTextShadow = new TranslateAnimation(0, 0, -monthView.getHeight(), 0);
                downAnimTextShadow.setDuration(300);

                monthView.startAnimation(downAnimText);
                monthShadowView.startAnimation(downAnimTextShadow);

                downAnimText.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                monthView.setText(monthShadowView.getText());
                            }
                        });
                        if (freashMonth) {
                            refreshMonthlyCalendar(date);
                        }
                        if (freashWeek) {
                            refreshWeeklyCalendar(date);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    private void refreshMonthlyCalendar(final Date day) {

        // The progress dialog is dismissed in onPostExecute, so every path through the task,
        // including the local result, closes it.
        showProgressDialog();
        monthlyDatasTask = new AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>>() {
            @Override
            protected KMessage<MyAttendanceCalendarDataVO> doInBackground(Void... params) {
                KMessage<MyAttendanceCalendarDataVO> message4MyAttendanceCardCond;
                long today = new Date().getTime();
                // The range runs from the grid's first cell, which can fall in the month before.
                long beginTime = getMonthStartDate().getTime();
                // If the whole grid begins after now there is nothing to fetch; a local message
                // with sid 1 and no info is built, and onPostExecute then clears the list.
                if (beginTime > today) {
                    message4MyAttendanceCardCond = new KMessage<>();
                    message4MyAttendanceCardCond.setSid(1);
                } else {
                    MyAttendanceCardCond cond = new MyAttendanceCardCond();
                    // The query is always for the user code held by the application's user group.
                    String user = kdApplication.getUserGroup().getKedaUser().getCode();
                    cond.setEmpCode(user);
                    cond.setStartStr(Util4Date.toDateFormat(getMonthStartDate()));
                    long calMaxTime = getMonthEndDate().getTime();
                    // The end is clipped to today. For example, for the current month the last
                    // grid cell (row 5, column 6) is still ahead, so the end becomes
                    // Util4Date.getToday(); for a past month it is the last grid cell.
                    if (today > calMaxTime) {
                        cond.setEndStr(Util4Date.toDateFormat(getMonthEndDate()));
                    } else {
                        cond.setEndStr(Util4Date.getToday());
                    }

                    message4MyAttendanceCardCond = new EhrBiz(kdApplication).doGetMyAttendanceCard(cond);
                }

                return message4MyAttendanceCardCond;
            }

            @Override
            protected void onPostExecute(KMessage<MyAttendanceCalendarDataVO> listKMessage) {
                super.onPostExecute(listKMessage);
                dismissProgressDialog();
                // Old marks are removed before the new data is bound, so a month with no response
                // still ends up with a clean grid.
                calendarwidget.clearAll();

                // day becomes the widget's current date before the marks are drawn.
                calendarwidget.setCurrMonthlyDateDate(day);
                calendarwidget.refreash();
                // Results are used only when dealMessage accepts the message and its sid is 1.
                if (dealMessage(listKMessage)) {
                    if (listKMessage.getSid() == 1) {
                        if (listKMessage.getInfo() == null) {
                            attSignListBeen.clear();
                            adapter.notifyChange(attSignListBeen);

                        }else {
                            MyAttendanceCalendarDataVO myAttendanceCalendarDataVO = listKMessage.getInfo();
                             // The field is replaced, not merged, so any weekly data loaded
                             // earlier is dropped.
                             calendarCardList = myAttendanceCalendarDataVO.getData();
                            if (calendarCardList != null) {
                                bindMonthlyData(calendarwidget, day);
                                if (!TextUtils.isEmpty(dfDay.format(day))) {
                                    // Builds the list for the day that was passed in, which is the
                                    // date selected when the request started.
                                    initShow(dfDay.format(day));
                                } else {
                                    attSignListBeen.clear();
                                    adapter.notifyChange(attSignListBeen);
                                }

                            }
                        }
                    }
                }
            }
        }.execute();
    }

    private void refreshWeeklyCalendar(final Date clickDate) {
        showProgressDialog();
        weeklyDatasTask = new AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>>() {
            @Override
            protected KMessage<MyAttendanceCalendarDataVO> doInBackground(Void... params) {
                KMessage<MyAttendanceCalendarDataVO> message4MyAttendanceCardCond;
                long today = new Date().getTime();
                // Same range logic as the monthly request, bounded by the first and last days of
                // the weekly strip instead.
                long beginTime = getWeekStartDate().getTime();
                if (beginTime > today) {
                    message4MyAttendanceCardCond = new KMessage<>();
                    message4MyAttendanceCardCond.setSid(1);
                } else {
                    MyAttendanceCardCond cond = new MyAttendanceCardCond();
                    String user = kdApplication.getUserGroup().getKedaUser().getCode();
                    cond.setEmpCode(user);
                    cond.setStartStr(Util4Date.toDateFormat(getWeekStartDate()));
                    long calMaxTime = getWeekEndDate().getTime();
                    if (today > calMaxTime) {
                        cond.setEndStr(Util4Date.toDateFormat(getWeekEndDate()));
                    } else {
                        cond.setEndStr(Util4Date.getToday());
                    }

                    message4MyAttendanceCardCond = new EhrBiz(kdApplication).doGetMyAttendanceCard(cond);
                }

                return message4MyAttendanceCardCond;
            }

            @Override
            protected void onPostExecute(KMessage<MyAttendanceCalendarDataVO> listKMessage) {
                super.onPostExecute(listKMessage);
                dismissProgressDialog();
                // Unlike the monthly request, nothing is cleared before the check, because
                // bindWeeklyData clears the weekly marks itself.
                if (dealMessage(listKMessage)) {
                    if (listKMessage.getSid() == 1) {
                        if (listKMessage.getInfo() == null) {
                            attSignListBeen.clear();
                            adapter.notifyChange(attSignListBeen);

                        }else {
                            MyAttendanceCalendarDataVO myAttendanceCalendarDataVO = listKMessage.getInfo();
                            calendarCardList = myAttendanceCalendarDataVO.getData();
                            if (calendarCardList != null) {
                                bindWeeklyData(calendarwidgetWeekly);
                                if (!TextUtils.isEmpty(dfDay.format(clickDate))) {
                                    initShow(dfDay.format(clickDate));
                                } else {
                                    attSignListBeen.clear();
                                    adapter.notifyChange(attSignListBeen);
                                }
                            }else {
                                // A response whose info has no day list gives a toast; the rows
                                // already shown stay as they are.
                                KDialogHelper.showToast(self(), "查询无数据");
                            }
                        }
                    }
                }
            }
        }.execute();
    }



    /**
     * Rebuilds the rows for one yyyy-MM-dd day from calendarCardList. It stops at the first day
     * whose calendar value matches, so later duplicates are ignored.
     */
    private void initShow(String day) {
        attSignListBeen.clear();
        if(calendarCardList != null){

            for (MyAttendanceCalendarDataVO.DataBean dataBean : calendarCardList) {
                if (calendarCardList != null && day.equals(dataBean.getCalendar())) {
                    try{
                          // A day with a non-empty tbmStatus gets a title row carrying the parsed
                          // status, then a top and a bottom station row built from
                          // attSignZDVOList.
                          if(dataBean.getTbmStatus() != null && !TextUtils.isEmpty(dataBean.getTbmStatus())){
                              MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean errorTitle = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                              errorTitle.setRemark(InterceptTbmStatus(dataBean.getTbmStatus()));
                              errorTitle.setPhoneDesc("IS_ERROR_TEEME");
                              attSignListBeen.add(errorTitle);
                              if(dataBean.getAttSignZDVOList() != null ){
                                      // With no station records, both rows are placeholders that
                                      // carry the shift's begin and end times and an empty sign
                                      // date.
                                      if( dataBean.getAttSignZDVOList().size() == 0){
                                          MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean topError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                          topError.setBeginTime(dataBean.getAttShiftVO().getBeginTime());
                                          topError.setSignDate("");
                                          topError.setPhoneDesc("IS_STATION");
                                          topError.setMac("TOP");
                                          attSignListBeen.add(topError);

                                          MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean bottomError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                          bottomError.setEndTime(dataBean.getAttShiftVO().getEndTime());
                                          bottomError.setSignDate("");
                                          bottomError.setPhoneDesc("IS_STATION");
                                          bottomError.setMac("BOTTOM");
                                          attSignListBeen.add(bottomError);
                                      }
                                      // With one record, that record is used as the top row. The
                                      // new object on the line before is discarded, so the
                                      // server's own object is tagged and stays changed inside
                                      // calendarCardList.
                                      if( dataBean.getAttSignZDVOList().size() == 1) {
                                          MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean  topError  = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                          topError = dataBean.getAttSignZDVOList().get(0);
                                          topError.setPhoneDesc("IS_STATION");
                                          topError.setMac("TOP");
                                          attSignListBeen.add(topError);

                                          MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean bottomError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                          bottomError.setEndTime(dataBean.getAttShiftVO().getEndTime());
                                          bottomError.setSignAddress("");
                                          bottomError.setPhoneDesc("IS_STATION");
                                          bottomError.setMac("BOTTOM");
                                          attSignListBeen.add(bottomError);
                                     }
                                     // With two records they become the top and bottom rows, and
                                     // the bottom one's sign address is blanked in place. A list
                                     // of three or more adds no station rows at all.
                                     if( dataBean.getAttSignZDVOList().size() == 2) {
                                         MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean  topError  = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                          topError = dataBean.getAttSignZDVOList().get(0);
                                         topError.setPhoneDesc("IS_STATION");
                                         topError.setMac("TOP");
                                          attSignListBeen.add(topError);

                                        MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean  bottomError  = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                        bottomError = dataBean.getAttSignZDVOList().get(1);
                                        bottomError.setSignAddress("");
                                        bottomError.setPhoneDesc("IS_STATION");
                                        bottomError.setMac("BOTTOM");
                                         attSignListBeen.add(bottomError);
                                     }

                              }else {
                                  MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean topError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                  topError.setBeginTime(dataBean.getAttShiftVO().getBeginTime());
                                  topError.setSignDate("");
                                  topError.setPhoneDesc("IS_STATION");
                                  topError.setMac("TOP");
                                  attSignListBeen.add(topError);

                                  MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean bottomError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                  bottomError.setEndTime(dataBean.getAttShiftVO().getEndTime());
                                  bottomError.setSignDate("");
                                  bottomError.setSignAddress("");
                                  bottomError.setPhoneDesc("IS_STATION");
                                  bottomError.setMac("BOTTOM");
                                  attSignListBeen.add(bottomError);
                              }
                          }
                          // The second group is a title row followed by all of the day's
                          // attSignWQVOList entries, in their given order.
                          if(dataBean.getAttSignWQVOList() != null){
                               MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean iswqTitle = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                               iswqTitle.setPhoneDesc("IS_TEEME");
                                 attSignListBeen.add(iswqTitle);
                                 attSignListBeen.addAll(dataBean.getAttSignWQVOList());
                          }
                    }catch (Exception e){
                          e.printStackTrace();
                    }
                    break;
                }
            }
            // The notify call sits inside the null check, so it runs after both a matching day and
            // no match; with no match the list is simply empty.
            adapter.notifyChange(attSignListBeen);
        }
    }

    private String InterceptTbmStatus(String tbmStatus) {

        // Takes the text between the first '[' and the last ']', then turns each remaining ']'
        // into a separator and drops each '['. For example, "[A][B]" becomes "A][B", then "A |
        // [B", then "A | B". Without brackets, substring(0, -1) throws, which the caller's catch
        // handles.
        tbmStatus = tbmStatus.substring(tbmStatus.indexOf("[") + 1, tbmStatus.lastIndexOf("]"))
                .replace("]"," | ").replace("[","");
         return tbmStatus;
    }


    /**
     * Description: 根据日期显示周日历
     */
    private void showWeeklyCalendar(final Date date) {
        calendarwidgetWeekly.showCalendar(date);
        ViewGroup.LayoutParams parmas = calendarwidgetWeekly.getLayoutParams();
        // The strip is one grid row high, measured from the taller of the two heights; for
        // example, 600 px gives 100 px.
        parmas.height = Math.max(calendarwidget.getHeight(), calendarHeight) / 6;
        calendarwidgetWeekly.setLayoutParams(parmas);
        // The month grid is hidden only after the strip has been sized from its height, because
        // getHeight is read above.
        calendarwidget.setVisibility(View.GONE);
        calendarwidgetWeekly.setVisibility(View.VISIBLE);
    }

    private Date getMonthStartDate() {
        // Row 0, column 0 is the grid's first visible cell, and it may belong to the previous
        // month.
        Date date = calendarwidget.getDateFromIndex(0, 0);
        return date;
    }

    private Date getMonthEndDate() {
        // Row 5, column 6 is the last of the six rows of seven cells.
        Date date = calendarwidget.getDateFromIndex(5, 6);
        return date;
    }

    private Date getWeekStartDate() {
        // Indexes 0 through 6 are the seven days of the strip.
        Date date = calendarwidgetWeekly.getDateFromIndex(0);
        return date;
    }

    private Date getWeekEndDate() {
        Date date = calendarwidgetWeekly.getDateFromIndex(6);
        return date;
    }
}
