/*
 * Shows another employee's attendance history as a month or week calendar, with a list of one
 * day's punch records beneath it. onCreate reads the target date and employee from the bean on the
 * application object and wires the calendar and list listeners. initData then draws the month grid
 * and starts the first fetch. Each fetch task reads its date range from the visible grid cells,
 * stores the returned days in calendarCardList, marks the calendar and calls initShow to rebuild
 * the record list the adapter shows. calendarTime holds the selected date across all listeners,
 * and updateVisibleDate animates the month label before running any refetch it was asked for.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity in which the month widget and the week widget share one selected date and one cached
 * day list; only one widget is visible at a time, and the two type buttons switch between them
 * with animations.
 */
@InjectLayout(id = R.layout.activity_my_history)
public class MyOtherHistoryActivity extends DailyNewBaseActivity {
    @InjectView(id = R.id.year)
    private TextView yearView;
    @InjectView(id = R.id.month)
    private TextView monthView;
    @InjectView(id = R.id.monthShadow)
    private TextView monthShadowView;
    @InjectView
    private TextView typeMonthly;
    @InjectView
    private TextView typeWeekly;

    @InjectView
    private KCalendarMonthly calendarwidget;
    @InjectView
    private KCalendarWeekly calendarwidgetWeekly;
    @InjectView(id = R.id.show_my_history)
    private TextView show_my_history;
    @InjectView
    private RecyclerView show_select_date_recycle;

    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place and
     * then passed to notifyChange rather than replaced.
     */
    List<MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean> attSignListBeen = new ArrayList<>();
    private MyHistoryAdapter adapter;




    /**
     * 显示月周选择的View的高度
     */
    private int calendarHeight;
    private Context mContext;
    /**
     * 维护的一个时间
     */
    private Calendar calendarTime = Calendar.getInstance();

    /**
     * 云端加载月度数据所用Task
     */
    private AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>> monthlyDatasTask;
    /**
     * 云端加载周数据所用Task
     */
    private AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>> weeklyDatasTask;
    /**
     * 周打卡数据缓存
     */
    private MyAttendanceCalendarDataVO weeklyDatas;
    /**
     * 周度打卡数据缓存
     */
    private MyAttendanceCalendarDataVO weeklyDatasInThisWeek; // 专门用来保存一个显示的周打卡数据
    /**
     * Application object, cast once in onCreate; it carries the employee bean read throughout this
     * screen and the record bean handed to WQCardListActivity.
     */
    KDApplication kdApplication;
    String calendarStr;
    /**
     * Day-key format; initShow finds a day only when a date formatted with this equals
     * DataBean.getCalendar() exactly.
     */
    SimpleDateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Days returned by whichever monthly or weekly fetch finished last; the bind methods and
     * initShow read it, and calendar clicks only read it without sending a request.
     */
    List<MyAttendanceCalendarDataVO.DataBean> calendarCardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calendar string and the employee code and name come from the bean on the application
        // object, so that bean must be set before this screen starts; initData and both fetch
        // tasks read it again.
        kdApplication = (KDApplication) getApplication();
        calendarStr = kdApplication.getAttIntentWQVOBean().getCalendar();
        show_my_history.setText(kdApplication.getAttIntentWQVOBean().getEmpName()+"的打卡记录");
        typeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the active button means a second tap on it cannot restart the switch,
                // and the colors show which mode is on.
                typeMonthly.setEnabled(false);
                typeMonthly.setTextColor(getResources().getColor(R.color.white));
                typeWeekly.setEnabled(true);
                typeWeekly.setTextColor(getResources().getColor(R.color.blue));
                // The grid is moved to the selected date, and because showMonthlyCalendar gets
                // true, the month is fetched again once the week view has faded out.
                calendarwidget.setCurrMonthlyDateDate(calendarTime.getTime());
                showMonthlyCalendar(calendarTime.getTime(), true);
            }
        });
        typeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the month grid onto the row the widget reports for today, and the week
                // view then opens on calendarTime.
                calendarWeeklyDateClick(calendarwidget.getTodayRow(), calendarTime.getTime());
            }
        });

        // 设置月份变化监听
        calendarwidget.setOnCalendarDateChangedListener(new KCalendarMonthly.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {

                Calendar ca = Calendar.getInstance();
                // Calendar is lenient, so the current day of month is capped at the last day of
                // the new month. Day 31 set into April becomes April 30.
                ca.set(year, month, 1);
                ca.set(Calendar.DAY_OF_MONTH, Math.min(calendarTime.get(Calendar.DAY_OF_MONTH), ca.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // Passing freashMonth as true makes the month data load only after the month label
                // animation finishes.
                updateVisibleDate(ca.getTime(), true, false);
            }
        });
        // 设置月份日期点击监听
        calendarwidget.setOnCalendarClickListener(new KCalendarMonthly.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, Date date) {
                // A day click only filters the cached calendarCardList through initShow and sends
                // no request, so records show only for days inside the range of the last fetch.
                calendarTime.setTime(date);
                calendarwidget.setCurrMonthlyDateDate(date);
                calendarwidget.refreash();
                updateVisibleDate(date, false, false);
                initShow(dfDay.format(date));
            }
        });
        // 设置周份变化监听
        calendarwidgetWeekly.setOnCalendarDateChangedListener(new KCalendarWeekly.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(Date date) {
                addLayoutAnimationControll();
                // A week change refetches at the end of updateVisibleDate's label animation, with
                // the new week's range read from the weekly widget.
                updateVisibleDate(date, false, true);
            }
        });
        // 设置周份点击监听
        calendarwidgetWeekly.setOnCalendarClickListener(new KCalendarWeekly.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, Date date) {
                // Works like the month click: the selected date moves and the cached days are
                // filtered, without a request.
                calendarTime.setTime(date);
                calendarwidgetWeekly.setCurrDateDate(date);
                calendarwidgetWeekly.refreash();
                addLayoutAnimationControll();
                initShow(dfDay.format(date));
            }
        });


        //recycleView设置
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        show_select_date_recycle.setLayoutManager(layoutManager);
        // 设置固定大小
        show_select_date_recycle.setHasFixedSize(true);
        adapter = new MyHistoryAdapter(attSignListBeen);

        show_select_date_recycle.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // The clicked row's fields are copied into a list-item bean and stored on the
                // application object rather than put in the Intent; title and placeholder rows
                // built by initShow are copied the same way, with whatever fields they were given.
                MyAttendanceCalendarListVO.DataBean intentBean = new MyAttendanceCalendarListVO.DataBean();
                intentBean.setId(attSignListBeen.get(positon).getId());
                intentBean.setEmpCode(attSignListBeen.get(positon).getEmpCode());
                intentBean.setSignDate(attSignListBeen.get(positon).getSignDate());
                intentBean.setSignLatitude(attSignListBeen.get(positon).getSignLatitude());
                intentBean.setSignLongitude(attSignListBeen.get(positon).getSignLongitude());
                intentBean.setSignAddress(attSignListBeen.get(positon).getSignAddress());
                intentBean.setDetailAddress(attSignListBeen.get(positon).getDetailAddress());
                intentBean.setPicPath(attSignListBeen.get(positon).getPicPath());
                intentBean.setRemark(attSignListBeen.get(positon).getRemark());


                intentBean.setEmpName(attSignListBeen.get(positon).getEmpName());
                kdApplication.setAttWQListBean(intentBean);
                Intent intent = new Intent();
                intent.setClass(MyOtherHistoryActivity.this, WQCardListActivity.class);
                startActivity(intent);
            }
        });

        // Runs after the listeners and the adapter exist, because the fetch it starts ends in
        // initShow, which notifies the adapter.
        initData();


    }

    @Override
    protected void onDestroy() {
        // Cancelling an AsyncTask makes it call onCancelled instead of onPostExecute, so a result
        // that arrives after destroy does not update the widgets.
        if (monthlyDatasTask != null) {
            monthlyDatasTask.cancel(true);
        }
        if (weeklyDatasTask != null) {
            weeklyDatasTask.cancel(true);
        }
        super.onDestroy();
    }

    private void initData() {
        // Parses the string in dfDay's day format; if parsing fails, the exception is printed and
        // date stays null for the calls below.
        String calendarStr = kdApplication.getAttIntentWQVOBean().getCalendar();
        Date date = null;
        try {
            date = dfDay.parse(calendarStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Called while the month label is still empty, so updateVisibleDate only sets the labels
        // and starts no refetch of its own.
        updateVisibleDate(date, false, false);
        calendarwidget.showCalendar(date);

        // The fetch must follow showCalendar, because refreshMonthlyCalendar takes its range from
        // the grid's first and last cells.
        refreshMonthlyCalendar(date);
    }

    /**
     * 为月历绑定数据
     *
     * @param widget
     * @param day
     */
    private void bindMonthlyData(KCalendarMonthly widget, Date day) {
        // Adds one mark per returned day without clearing first; refreshMonthlyCalendar clears the
        // widget before it calls this. A non-null status picks the reject color, and every other
        // day gets blue, with the color int turned into a string.
        if (calendarCardList != null) {
            for (MyAttendanceCalendarDataVO.DataBean projectData : calendarCardList) {
                if (projectData.getTbmStatus() != null) {
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.reject_calendar_work) + "");
                } else if (projectData.getTbmStatus() == null || projectData.getAttSignWQVOList().size() > 0) {
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.blue) + "");
                }
            }
            widget.refreash();
        }
    }

    /**
     * 为周历绑定数据
     *
     * @param widget
     */
    private void bindWeeklyData(KCalendarWeekly widget) {
        // Unlike the monthly version, this clears the old marks itself, so marks from a previous
        // week do not remain.
        widget.clearAll();
        if (calendarCardList != null) {
            for (MyAttendanceCalendarDataVO.DataBean projectData : calendarCardList) {
                if (projectData.getTbmStatus() != null) {
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.reject_calendar_work) + "");
                } else if (projectData.getTbmStatus() == null || projectData.getAttSignWQVOList().size() > 0) {
                    widget.addMark(projectData.getCalendar(), getResources().getColor(R.color.blue) + "");
                }
            }
            widget.refreash();
        }
    }

    /**
     * 创建渐显的布局动画控制器
     */
    private void addLayoutAnimationControll() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);

        LayoutAnimationController ctrl = new LayoutAnimationController(anim);
        ctrl.setOrder(LayoutAnimationController.ORDER_NORMAL);
        ctrl.setDelay(0.3f);

    }

    /**
     * 周按钮点击
     */
    private void calendarWeeklyDateClick(int row, final Date date) {
        typeWeekly.setEnabled(false);
        typeWeekly.setTextColor(getResources().getColor(R.color.white));
        typeMonthly.setEnabled(true);
        typeMonthly.setTextColor(getResources().getColor(R.color.blue));

        // The grid is treated as six equal rows. With a 600 px grid and today in row 3, each row
        // is 100 px and the grid slides up 300 px, which brings that row to the top.
        int perRowHeight = calendarwidget.getHeight() / 6;
        int willUpHeight = perRowHeight * row;

        TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, -willUpHeight);
        upAnim.setDuration(400);
        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The week view is swapped in only when the slide ends; updateVisibleDate with
                // freashWeek true then loads that week's data after its own label animation.
                updateVisibleDate(date, false, true);
                showWeeklyCalendar(date);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        calendarwidget.startAnimation(upAnim);

        // 让被收起的那些行渐渐消失
        for (int i = row + 1; i < 6; i++) {
            for (View view : calendarwidget.getRowView(i)) {
                // Rows below the target fade over 800 ms, each starting 80 ms after the one above
                // it. With row 3, row 4 starts at once and row 5 starts after 80 ms.
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(800);
                // 设置延迟效果
                anim.setStartOffset((i - row - 1) * 80);
                view.startAnimation(anim);
            }
        }
    }

    /*
     * 显示月历
     */
    private void showMonthlyCalendar(Date date, final boolean freashData) {
        // The month grid is shown and faded in at once, while the week view fades out over the
        // same 500 ms.
        calendarwidget.showCalendar(date);

        AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(500);
        calendarwidget.setVisibility(View.VISIBLE);
        calendarwidget.startAnimation(alphaIn);

        final AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(500);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing and hiding the week view waits for the fade-out to end, and the month
                // refetch, if asked for, starts only then.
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


    /*
     * 更新上面的日期控件
     */
    private void updateVisibleDate(final Date date, boolean freashMonth, boolean freashWeek) {
        // 1.获取原时间
        Date oldDate = calendarTime.getTime();
        // oldDate is captured before calendarTime changes, so the direction of the label slide can
        // be chosen from the two dates.
        calendarTime.setTime(date);
        // 2.现时间Calendar
        yearView.setText(calendarTime.get(Calendar.YEAR) + "");
        // monthNew is final so the posted runnables can use it.
        final int monthNew = calendarTime.get(Calendar.MONTH);
        // 阴影部分归位
        if (!monthView.getText().equals("")) {
            // This branch runs once the month label has text, that is, after the first call. The
            // first call, from initData, takes the else branch, which fills both labels without
            // animation or refetch.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
                }
            });


            // Date.getMonth compares only the month index, so a move within one month, or to the
            // same month in another year, slides up like a forward move. The label slides out by
            // its own height while the shadow, already holding the new month name, slides in from
            // below.
            if (oldDate.getMonth() == calendarTime.getTime().getMonth()) {
                TranslateAnimation upAnimText = new TranslateAnimation(0, 0, 0, -monthView.getHeight());
                upAnimText.setDuration(300);
                TranslateAnimation upAnimTextShadow = new TranslateAnimation(0, 0, monthView.getHeight(), 0);
                upAnimTextShadow.setDuration(300);
                monthView.startAnimation(upAnimText);
                monthShadowView.startAnimation(upAnimTextShadow);
                upAnimText.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 重新加载数据
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                monthView.setText(monthShadowView.getText());
                            }
                        });
                        // Refetches run only here, at the end of the slide, so a fetch asked for
                        // by a month or week change starts after the 300 ms animation.
                        if (freashMonth) {
                            refreshMonthlyCalendar(date);
                        }
                        if (freashWeek) {
                            Log.d("history_it", "---refresh date == " + Util4Date.toDateFormat(date));
                            refreshWeeklyCalendar(date);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            } else if (oldDate.getTime() < calendarTime.getTime().getTime()) {

                // A later date slides the label up, the same motion as in the same-month case.
                TranslateAnimation upAnimText = new TranslateAnimation(0, 0, 0, -monthView.getHeight());
                upAnimText.setDuration(300);
                TranslateAnimation upAnimTextShadow = new TranslateAnimation(0, 0, monthView.getHeight(), 0);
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
                // An earlier date reverses both slides: the label moves down and the shadow comes
                // in from above.
                TranslateAnimation downAnimText = new TranslateAnimation(0, 0, 0, monthView.getHeight());
                downAnimText.setDuration(300);
                TranslateAnimation downAnimTextShadow = new TranslateAnimation(0, 0, -monthView.getHeight(), 0);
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
        } else {
            // Both labels get the new month name directly, and neither refresh flag is acted on in
            // this branch.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
                    monthView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
                }
            });

        }
    }

    /**
     * 发送请求刷新月历
     *
     * @param clickDate
     */
    private void refreshMonthlyCalendar(final Date clickDate) {
        // The dialog is dismissed in onPostExecute, and monthlyDatasTask keeps the newest task so
        // that onDestroy can cancel it.
        showProgressDialog();
        monthlyDatasTask = new AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>>() {
            @Override
            protected KMessage<MyAttendanceCalendarDataVO> doInBackground(Void... params) {
                // If the grid's first cell is later than now, the whole grid lies in the future,
                // so no request is made and a new message with sid 1 is returned.
                long today = (new Date()).getTime();
                long beginTime = getMonthStartDate().getTime();
                KMessage<MyAttendanceCalendarDataVO> message;
                if (beginTime > today) {
                    message = new KMessage<>();
                    message.setSid(1);
                } else {
                    MyAttendanceCardCond cond = new MyAttendanceCardCond();
                    String user = kdApplication.getAttIntentWQVOBean().getEmpCode();
                    cond.setEmpCode(user);

                    // The range starts at grid cell (0,0), which can fall in the previous month.
                    // It ends at cell (5,6) if that day has already passed, and otherwise at
                    // today, so no day after today is requested.
                    cond.setStartStr(Util4Date.toDateFormat(getMonthStartDate()));
                    long calMaxTime = getMonthEndDate().getTime();
                    if (today > calMaxTime) {
                        cond.setEndStr(Util4Date.toDateFormat(getMonthEndDate()));
                    } else {
                        cond.setEndStr(Util4Date.getToday());
                    }
                    EhrBiz ehrBiz = new EhrBiz(kdApplication);
                    message = ehrBiz.doGetMyAttendanceCard(cond);
                }
                return message;
            }

            @Override
            protected void onPostExecute(KMessage<MyAttendanceCalendarDataVO> listKMessage) {
                super.onPostExecute(listKMessage);
                dismissProgressDialog();
                // 更新月历中项目数据
                calendarwidget.clearAll();
                calendarwidget.setCurrMonthlyDateDate(clickDate);
                calendarwidget.refreash();

                // The record list changes only when dealMessage returns true and sid is 1.
                if (dealMessage(listKMessage)) {
                    if (listKMessage.getSid() == 1) {


                        // A null payload empties the record list and leaves calendarCardList
                        // holding the previous fetch's days.
                        if (listKMessage.getInfo() == null) {
                            attSignListBeen.clear();
                            adapter.notifyChange(attSignListBeen);
                            return;
                        }
                        MyAttendanceCalendarDataVO myAttendanceCalendarDataVO = listKMessage.getInfo();
                        // Replaces the shared day cache, so later clicks on either widget read
                        // this month's data.
                        calendarCardList = myAttendanceCalendarDataVO.getData();

                        if (calendarCardList != null) {
                            bindMonthlyData(calendarwidget, clickDate);

                            if (!TextUtils.isEmpty(dfDay.format(clickDate))) {
                                initShow(dfDay.format(clickDate));
                            } else {
                                attSignListBeen.clear();
                                adapter.notifyChange(attSignListBeen);
                            }


                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 发送请求刷新周历
     *
     * @param clickDate
     */
    private void refreshWeeklyCalendar(final Date clickDate) {
        // Follows the same flow as the monthly fetch, but over the week widget's cells 0 to 6, and
        // it does not clear the widget here; bindWeeklyData does that.
        showProgressDialog();
        weeklyDatasTask = new AsyncTask<Void, Void, KMessage<MyAttendanceCalendarDataVO>>() {
            @Override
            protected KMessage<MyAttendanceCalendarDataVO> doInBackground(Void... params) {
                long today = (new Date()).getTime();
                long beginTime = getWeekStartDate().getTime();
                KMessage<MyAttendanceCalendarDataVO> message;
                if (beginTime > today) {
                    message = new KMessage<>();
                    message.setSid(1);
                } else {
                    MyAttendanceCardCond cond = new MyAttendanceCardCond();
                    String user = kdApplication.getAttIntentWQVOBean().getEmpCode();
                    cond.setEmpCode(user);
                    cond.setStartStr(Util4Date.toDateFormat(getWeekStartDate()));
                    long calMaxTime = getWeekEndDate().getTime();
                    if (today > calMaxTime) {
                        cond.setEndStr(Util4Date.toDateFormat(getWeekEndDate()));
                    } else {
                        cond.setEndStr(Util4Date.getToday());
                    }
                    EhrBiz ehrBiz = new EhrBiz(kdApplication);
                    message = ehrBiz.doGetMyAttendanceCard(cond);
                }
                return message;
            }

            @Override
            protected void onPostExecute(KMessage<MyAttendanceCalendarDataVO> listKMessage) {
                super.onPostExecute(listKMessage);
                dismissProgressDialog();
                if (dealMessage(listKMessage)) {
                    if (listKMessage.getSid() == 1) {
                        if (listKMessage.getInfo() == null) {
                            attSignListBeen.clear();
                            adapter.notifyChange(attSignListBeen);
                            return;
                        }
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

                        } else {
                            // Unlike the monthly path, a null day list shows a toast here.
                            KDialogHelper.showToast(self(), "查询无数据");
                        }
                    }
                }
            }
        }.execute();
    }

    /*
     * 点击日历的响应方法
     */
    private void initShow(String days) {

        // Rebuilds the display list for one day, using the first entry in calendarCardList whose
        // calendar string equals days; the break means any later entry for the same day is
        // ignored.
        attSignListBeen.clear();
        if (calendarCardList != null) {
            for (MyAttendanceCalendarDataVO.DataBean dataBean : calendarCardList) {
                if (days.equals(dataBean.getCalendar())) {
                    try {
                        // A status string produces a title row whose remark is the bracketed parts
                        // joined by " | ". Two station-card rows tagged TOP and BOTTOM in mac
                        // follow it.
                        if (dataBean.getTbmStatus() != null && !TextUtils.isEmpty(dataBean.getTbmStatus())) {
                            MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean errorTitle = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                            errorTitle.setRemark(InterceptTbmStatus(dataBean.getTbmStatus()));
                            errorTitle.setPhoneDesc("IS_ERROR_TEEME");
                            attSignListBeen.add(errorTitle);

                            if (dataBean.getAttSignZDVOList() != null) {//tbm错误状态下，判定下班卡为无效卡的标准是无卡
                                if (dataBean.getAttSignZDVOList().size() == 0) {//两张指点卡都没有的情况
                                    // With no cards, both rows are new beans that carry only the
                                    // shift's begin or end time.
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
                                // With one card, the real first card is tagged TOP and a new
                                // BOTTOM row gets the shift end time. Tagging sets fields on the
                                // cached bean itself, so it stays tagged inside calendarCardList.
                                if (dataBean.getAttSignZDVOList().size() == 1) {
                                    MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean topError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                    topError = dataBean.getAttSignZDVOList().get(0);//暂时先用有效卡代替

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

                                // With two cards, both are used as they are, with the second
                                // card's address blanked; a list of three or more adds no station
                                // rows.
                                if (dataBean.getAttSignZDVOList().size() == 2) {
                                    MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean topError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                    topError = dataBean.getAttSignZDVOList().get(0);//暂时先用有效卡代替

                                    topError.setPhoneDesc("IS_STATION");
                                    topError.setMac("TOP");
                                    attSignListBeen.add(topError);

                                    MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean bottomError = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                                    bottomError = dataBean.getAttSignZDVOList().get(1);//暂时先用有效卡代替
                                    bottomError.setSignAddress("");
                                    bottomError.setPhoneDesc("IS_STATION");
                                    bottomError.setMac("BOTTOM");
                                    attSignListBeen.add(bottomError);
                                }
                            } else {//返回值中没有指点卡 ---无指点卡的标准
                                // A null card list gets the same two placeholder rows as an empty
                                // one.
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
                        // Field records follow under their own title row, tagged IS_TEEME, whether
                        // or not a status was present.
                        if (dataBean.getAttSignWQVOList() != null) {
                            MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean iswqTitle = new MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean();
                            iswqTitle.setPhoneDesc("IS_TEEME");
                            attSignListBeen.add(iswqTitle);

                            attSignListBeen.addAll(dataBean.getAttSignWQVOList());

                        }

                    } catch (Exception e) {
                        // Any exception, such as a missing shift object or a status with no
                        // brackets, skips the rest of this day's rows but keeps those already
                        // added, and the adapter is still notified.
                        e.printStackTrace();
                    }
                    break;
                }
            }
            adapter.notifyChange(attSignListBeen);
        }
    }

    private String InterceptTbmStatus(String tbmStatus) {
        // Takes the text between the first "[" and the last "]", turns each inner "]" into " | "
        // and drops each inner "[". For example, "[A][B]" becomes "A][B", then "A | [B", then "A |
        // B". Without a "]", substring gets an end of -1 and throws, and initShow catches that.
        String s = tbmStatus.substring(tbmStatus.indexOf("[") + 1, tbmStatus.lastIndexOf("]")).replace("]", " | ").replace("[", "");
        return s;
    }

    /*
     * 显示周历
     */
    private void showWeeklyCalendar(Date date) {
        // The week strip is sized to one sixth of the month grid's height, using the larger of the
        // grid's current height and calendarHeight; a 600 px grid gives a 100 px strip.
        calendarwidgetWeekly.showCalendar(date);

        ViewGroup.LayoutParams parmas = calendarwidgetWeekly.getLayoutParams();
        parmas.height = Math.max(calendarwidget.getHeight(), calendarHeight) / 6;
        calendarwidgetWeekly.setLayoutParams(parmas);

        // The visibility swap happens here, after the collapse animation, so the month grid stays
        // on screen until it has slid up.
        calendarwidget.setVisibility(View.GONE);
        calendarwidgetWeekly.setVisibility(View.VISIBLE);
    }

    /**
     * 获得月历初识日期
     *
     * @return Date
     */
    private Date getMonthStartDate() {
        // Cell (0,0) of the grid, the first date shown, which may belong to the previous month.
        Date startDate = calendarwidget.getDateFromIndex(0, 0);
        return startDate;
    }

    /**
     * 获得月历截止日期
     *
     * @return Date
     */
    private Date getMonthEndDate() {
        // Cell (5,6), the last of six rows of seven days, which may belong to the next month.
        Date endDate = calendarwidget.getDateFromIndex(5, 6);
        return endDate;
    }

    /**
     * 获得周历初识日期
     *
     * @return Date
     */
    private Date getWeekStartDate() {
        // The first of the week strip's seven cells.
        Date startDate = calendarwidgetWeekly.getDateFromIndex(0);
        return startDate;
    }

    /**
     * 获得周历截止日期
     *
     * @return Date
     */
    private Date getWeekEndDate() {
        // The last cell of the week strip, index 6.
        Date endDate = calendarwidgetWeekly.getDateFromIndex(6);
        return endDate;
    }
}
