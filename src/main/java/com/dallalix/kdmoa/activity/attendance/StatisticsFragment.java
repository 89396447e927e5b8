/*
 * Shows a month or week attendance calendar with statistics for one day: a semicircle of normal
 * versus absent counts and two 4-column grids of people. Choosing a range (the month grid or the
 * week strip) starts an AsyncTask that asks EhrBiz for statistics from the range start to the
 * earlier of the range end and today. The result is cached in showViewBean, and initShowView picks
 * out the entry for the selected day. Clicking a day in either calendar only re-reads that cache.
 * calendarTime holds the selected date for all handlers, and updateVisibleDate animates the month
 * label and may start the next fetch when that animation ends.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.util.CalendarUtil;
import com.seldavel.util.Util4Date;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.attendanceAdapter.StatisticsAdapter;
import com.dallalix.kdmoa.activity.attendanceAdapter.StatisticsErrorAdapter;
import com.dallalix.kdmoa.bean.attendance.AttendanceStatisticsVO;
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
 * Fragment that owns both calendar widgets, the two person grids and the two background fetch
 * tasks; the tasks are cancelled in onDestroy.
 */
public class StatisticsFragment extends Fragment {


    private KCalendarMonthly calendarwidget;

    private TextView yearView;
    private TextView monthView;
    private TextView monthShadowView;
    private TextView typeMonthly;
    private TextView typeWeekly;
    /**
     * Currently selected date. The click handlers, updateVisibleDate and the view-switch buttons
     * all read or overwrite it, so it always reflects the last date the user touched or navigated
     * to.
     */
    private Calendar calendarTime = Calendar.getInstance();
    private ProgressDialog pd;
    /**
     * Fallback height for the weekly strip in showWeeklyCalendar. The larger of this and the
     * monthly widget's height is used.
     */
    private int calendarHeight;
    private KCalendarWeekly calendarwidgetWeekly;
    /**
     * Kept as fields only so that onDestroy can cancel a request still in flight.
     */
    private AsyncTask<Void, Void, KMessage<AttendanceStatisticsVO>> monthlyDatasTask;
    private AsyncTask<Void, Void, KMessage<AttendanceStatisticsVO>> weeklyDatasTask;
    LinearLayout null_newday;
    SemicircleView semicircleView;
    List<AttendanceStatisticsVO.DataBean> showViewBean;//统计数据集合
    List<AttendanceStatisticsVO.DataBean.AttWQVOBean> normalPersonList = new ArrayList<>();//正常的人员列表
    List<AttendanceStatisticsVO.DataBean.AttWQVOBean> absencePersonList = new ArrayList<>();//异常的人员列表
    KDApplication kdApplication;
    private RecyclerView show_select_date_recycle;
    private RecyclerView show_select_date_recycle_error;
    private StatisticsAdapter normalAdapter;
    private StatisticsErrorAdapter absenceAdapter;
    ObservableScrollView scroll_statistics;//整个页面布局
    /**
     * Produces yyyy-MM-dd keys. initShowView matches entries by comparing this string with
     * DataBean.getCalendar(), so the two formats must agree or no day will ever be found.
     */
    SimpleDateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd");
    private String dayStr;
    SegmentTabLayout tab_show_normal_error;//正常异常人员列表选择控件
    /**
     * Tab order matters: position 0 is the normal grid and position 1 the absence grid, matching
     * the checks in onTabSelect.
     */
    private String[] mTitles = {"正常", "异常"};
    /**
     * Index of the visible tab (0 normal, 1 absence). The "more" link hands it to the next screen
     * through kdApplication.setTabSelect.
     */
    private int selected = 0;
    /**
     * Absence count of the last day shown with statistics. The semicircle click handler only opens
     * the card list when this is above zero.
     */
    private float absenceCount = 0;
    private TextView more_person_list;
    CircleWithTest circle_with_test;
    /**
     * Controls whether refreshMonthlyCalendar shows the progress dialog. onViewCreated sets it to
     * false right before the first fetch; that call skips the dialog and sets it back to true, so
     * every later monthly fetch shows it.
     */
    private boolean isFirstIn = true;

/**
 * Builds the fragment with an empty argument bundle.
 */
public static StatisticsFragment newInstance(String param1) {
        StatisticsFragment fragment = new StatisticsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
        }

@Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once so that background tasks and click handlers can read the logged-in user and
        // pass the selected person or date between screens.
        kdApplication = (KDApplication) getActivity().getApplication();
        // Created here, before onViewCreated starts the first fetch, so both refresh methods can
        // call pd.show and pd.dismiss without a null check on the weekly path.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("数据加载中");

        }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        return view;
        }

@Override
public void onDestroy() {
        // cancel(true) may interrupt a running network call. Either way, onPostExecute is not
        // delivered for a cancelled task, so no widget of a destroyed view is touched afterwards.
        if (monthlyDatasTask != null) {
            monthlyDatasTask.cancel(true);
        }
        if (weeklyDatasTask != null) {
            weeklyDatasTask.cancel(true);
        }
        // Dismissed before the fragment goes away so a dialog left open by a fetch does not
        // outlive its window.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
        }

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
        yearView = (TextView) view.findViewById(R.id.year);
        monthView = (TextView) view.findViewById(R.id.month);
        monthShadowView = (TextView) view.findViewById(R.id.monthShadow);
        typeMonthly = (TextView) view.findViewById(R.id.typeMonthly);
        typeWeekly = (TextView) view.findViewById(R.id.typeWeekly);
        calendarwidget = (KCalendarMonthly) view.findViewById(R.id.calendarwidget);
        calendarwidgetWeekly = (KCalendarWeekly) view.findViewById(R.id.calendarwidgetWeekly);
        null_newday = (LinearLayout) view.findViewById(R.id.null_newday);
        semicircleView = (SemicircleView) view.findViewById(R.id.semicircleView);
        scroll_statistics = (ObservableScrollView) view.findViewById(R.id.scroll_statistics);
        show_select_date_recycle = (RecyclerView) view.findViewById(R.id.show_select_date_recycle);
        show_select_date_recycle_error = (RecyclerView) view.findViewById(R.id.show_select_date_recycle_error);
        tab_show_normal_error = (SegmentTabLayout) view.findViewById(R.id.tab_show_normal_error);
        tab_show_normal_error.setTabData(mTitles);
        more_person_list = (TextView) view.findViewById(R.id.more_person_list);
        // Listeners are attached only after every view above has been looked up, because
        // initListen dereferences them immediately. The adapters it uses are read only when an
        // event fires, so creating them below is in time.
        initListen();
        // Each RecyclerView needs its own LayoutManager instance; one manager cannot be attached
        // to two lists.
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false);
        show_select_date_recycle_error.setLayoutManager(gridLayoutManager2);
        show_select_date_recycle_error.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false);
        show_select_date_recycle.setLayoutManager(gridLayoutManager);
        show_select_date_recycle.setHasFixedSize(true);
        // The adapters start with the initial list objects. Later list contents reach them through
        // notifyChange.
        normalAdapter = new StatisticsAdapter(getActivity(), normalPersonList);
        absenceAdapter = new StatisticsErrorAdapter(getActivity(), absencePersonList);
        show_select_date_recycle.setAdapter(normalAdapter);
        show_select_date_recycle_error.setAdapter(absenceAdapter);
        normalAdapter.setOnItemClickListener(new StatisticsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int positon) {
                // The tapped person is handed to MyOtherHistoryActivity through the application
                // object rather than as an Intent extra, so it must be set before startActivity.
                kdApplication.setAttIntentWQVOBean(normalPersonList.get(positon));
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyOtherHistoryActivity.class);
                startActivity(intent);
            }
        });
        absenceAdapter.setOnItemClickListener(new StatisticsErrorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int positon) {
                kdApplication.setAttIntentWQVOBean(absencePersonList.get(positon));
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyOtherHistoryActivity.class);
                startActivity(intent);
            }
        });
        // Called with both refresh flags false. On this first call monthView is still empty, so
        // the labels are written directly with no animation and no fetch.
        updateVisibleDate(new Date(), false, false);
        // Lets the next monthly refresh skip the progress dialog; see isFirstIn.
        isFirstIn = false; // 首次加载时不显示进度框
        // Loads statistics for the month now shown by calendarwidget. getMonthStartDate and
        // getMonthEndDate read its grid.
        refreshMonthlyCalendar(new Date());
        }

    /**
     * 控件的事件
     */
    private void initListen() {
        more_person_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen tab index travels through kdApplication so
                // FieldNormalAndErrorlActivity can open on the same list.
                kdApplication.setTabSelect(selected);
                Intent intent = new Intent();
                intent.setClass(getActivity(), FieldNormalAndErrorlActivity.class);
                startActivity(intent);
            }
        });
        semicircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Depends on absenceCount from the last initShowView that found counts; before any
                // data arrives it is 0 and only the toast is shown.
                if (absenceCount > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FieldCardListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "没有异常可查询", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tab_show_normal_error.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only one grid is visible at a time; the other is set to GONE so it takes no
                // space in the scroll layout.
                if (position == 0) {
                    show_select_date_recycle.setVisibility(View.VISIBLE);
                    show_select_date_recycle_error.setVisibility(View.GONE);
                    // Pushes the current list object again, because initShowView may have replaced
                    // the field since the adapter was last told.
                    normalAdapter.notifyChange(normalPersonList);
                    selected = 0;
                } else if (position == 1) {
                    show_select_date_recycle.setVisibility(View.GONE);
                    show_select_date_recycle_error.setVisibility(View.VISIBLE);
                    absenceAdapter.notifyChange(absencePersonList);
                    selected = 1;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // 获取滑动的方向
        scroll_statistics.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture is tracked across three events: DOWN stores the start point, MOVE
                // the latest point, and UP compares the vertical distance.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A downward drag of more than 350 px while the week strip is showing
                        // switches back to the month view. For example, DOWN at y=200 and last
                        // MOVE at y=600 gives +400, which qualifies.
                        if (mCurPosY - mPosY > 0 && (Math.abs(mCurPosY - mPosY) > 350)) {
                            if (calendarwidget.getVisibility() == View.GONE
                                    && calendarwidgetWeekly.getVisibility() == View.VISIBLE) {
                                typeMonthly.performClick();// 模拟点击
                            }
                        } else if (mCurPosY - mPosY < 0
                                && (Math.abs(mCurPosY - mPosY) > 350)) {
                            if (calendarwidget.getVisibility() == View.VISIBLE
                                    && calendarwidgetWeekly.getVisibility() == View.GONE) {
                                typeWeekly.performClick();
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // normally during the swipe.
                return false;
            }

        });
        typeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the active button blocks a repeated click, and so a repeated animation
                // and fetch, until the other view is chosen again.
                typeMonthly.setEnabled(false);
                typeMonthly.setTextColor(getResources().getColor(R.color.white));
                typeWeekly.setEnabled(true);
                typeWeekly.setTextColor(getResources().getColor(R.color.blue));
                calendarwidget.setCurrMonthlyDateDate(calendarTime.getTime());
                // freashData true means a monthly fetch is started once the week strip has faded
                // out.
                showMonthlyCalendar(calendarTime.getTime(), true);
            }
        });
        typeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTodayRow supplies the grid row the slide animation collapses onto; the week
                // strip is then built around calendarTime.
                calendarWeeklyDateClick(calendarwidget.getTodayRow(), calendarTime.getTime());
            }
        });
        // 月视图
        calendarwidget.setOnCalendarDateChangedListener(new KCalendarMonthly.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                // Computes the date to select in the newly shown month while keeping the day of
                // month where possible.
                Calendar ca = Calendar.getInstance();
                ca.set(year, month, 1);
                // Clamps the day to the month's length. For example, with calendarTime on the 31st
                // and a move to a 30-day month, min(31, 30) gives the 30th.
                ca.set(Calendar.DATE, Math.min(calendarTime.get(Calendar.DATE), ca.getActualMaximum(Calendar.DATE)));
                // freashMonth true: the monthly fetch for the new page runs when the month label
                // animation ends.
                updateVisibleDate(ca.getTime(), true, false);
            }
        });
        calendarwidget.setOnCalendarClickListener(new KCalendarMonthly.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, Date date) {
                // A day tap only changes the selection and redraws. initShowView reads the already
                // cached showViewBean, so no request is made.
                calendarTime.setTime(date);
                calendarwidget.setCurrMonthlyDateDate(date);
                calendarwidget.refreash();
                // Both flags are false, so only the year and month labels change.
                updateVisibleDate(date, false, false);
                initShowView(date);
            }
        });
        calendarwidgetWeekly.setOnCalendarDateChangedListener(new KCalendarWeekly.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(Date date) {
                // Moving to another week fetches that week's statistics (freashWeek true) after
                // the label animation, instead of reusing the monthly cache.
                addLayoutAnimationControll();
                updateVisibleDate(date, false, true);
            }
        });
        calendarwidgetWeekly.setOnCalendarClickListener(new KCalendarWeekly.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, Date date) {
                // calendarTime is updated first so that a later switch to the month view opens on
                // this day.
                calendarTime.setTime(date);
                calendarwidgetWeekly.setCurrDateDate(date);
                calendarwidgetWeekly.refreash();
                addLayoutAnimationControll();
                initShowView(date);
            }
        });
    }

    // 创建布局动画控制器（未设置到任何视图上）
    private void addLayoutAnimationControll() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        LayoutAnimationController lac = new LayoutAnimationController(anim);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        lac.setDelay(0.3f);
    }

    // 点击月视图按钮
    private void showMonthlyCalendar(final Date date, final boolean freashData) {
        // The grid is filled for the target date before it fades in, so the first visible frame
        // already shows the right month.
        calendarwidget.showCalendar(date);
        Animation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(500);
        calendarwidget.setVisibility(View.VISIBLE);
        calendarwidget.startAnimation(alphaIn);
        Animation alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(500);
        // The week strip is cleared and hidden only when its fade-out ends, so it stays on screen
        // for the whole 500 ms transition.
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                calendarwidgetWeekly.clearAll();
                calendarwidgetWeekly.setVisibility(View.GONE);
                if (freashData) {
                    // The fetch is delayed until the animation ends, so the monthly grid has been
                    // rebuilt before getMonthStartDate and getMonthEndDate read it.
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
     * Animates the month grid collapsing into the given row, then switches to the week strip and
     * loads that week's data.
     */
    private void calendarWeeklyDateClick(final int row, final Date date) {
        typeWeekly.setEnabled(false);
        typeWeekly.setTextColor(getResources().getColor(R.color.white));
        typeMonthly.setEnabled(true);
        typeMonthly.setTextColor(getResources().getColor(R.color.blue));
        // The month grid is treated as six equal rows. For example, a height of 600 px with row 2
        // gives 100 px per row, so the grid slides up 200 px, leaving row 2 at the top.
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
                // Resets the month grid's current date to today once it is hidden, while the week
                // view keeps the date passed in.
                calendarwidget.setCurrMonthlyDateDate(new Date());
                // With freashWeek true this may start a weekly fetch when the label animation
                // ends, in addition to the direct refreshWeeklyCalendar call below.
                updateVisibleDate(date, false, true);
                showWeeklyCalendar(date);
                refreshWeeklyCalendar(date);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        calendarwidget.startAnimation(upAnim);
        // Fades out each row below the target row. The start offset is (row + 1 - i) * 80 ms: 0
        // for the row right below, and 80 ms lower for each row further down.
        for (int i = row + 1; i < 6; i++) {
            List<View> viewList = calendarwidget.getRowView(i);
            for (final View view : viewList) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(800);
                anim.setStartOffset((row + 1 - i) * 80);
                view.startAnimation(anim);
            }
        }
    }

    // 点击周视图按钮
    private void showWeeklyCalendar(Date date) {
        calendarwidgetWeekly.showCalendar(date);
        ViewGroup.LayoutParams parmas = calendarwidgetWeekly.getLayoutParams();
        // The strip is sized to one month-grid row. For example, a 600 px grid gives 600 / 6 = 100
        // px.
        parmas.height = Math.max(calendarwidget.getHeight(), calendarHeight) / 6;
        calendarwidgetWeekly.setLayoutParams(parmas);
        // The month grid is hidden only after the strip is laid out, because its height is read
        // above.
        calendarwidget.setVisibility(View.GONE);
        calendarwidgetWeekly.setVisibility(View.VISIBLE);
    }

    // 更新界面上的年月
    private void updateVisibleDate(final Date date, final boolean freashMonth, final boolean freashWeek) {
        // The previous date is kept to choose the label animation direction: same month number,
        // later date or earlier date.
        Date oldDate = calendarTime.getTime();
        calendarTime.setTime(date);
        yearView.setText(calendarTime.get(Calendar.YEAR) + "");
        int monthNew = calendarTime.get(Calendar.MONTH);
        // An empty month label means nothing has been shown yet. Both labels are set without
        // animation, and the refresh flags are not acted on in this case.
        if (monthView.getText().equals("")) {
            monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
            monthView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
        } else {
            // The shadow label receives the new month first. Each branch below then slides both
            // labels and copies the shadow text into monthView when the slide ends.
            monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
            // Compares the month number only, without the year, so the same month of another year
            // also takes this upward slide. A change of day inside one month animates here too.
            if (oldDate.getMonth() == calendarTime.getTime().getMonth()) {
                // monthView slides up by its own height while the shadow comes in from one height
                // below, so the new month appears to push the old one up.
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
                        monthView.setText(monthShadowView.getText());
                        if (freashMonth) {
                            // Refreshes run only after the label animation. That keeps the fetch
                            // for the new month or week behind the visible label change.
                            refreshMonthlyCalendar(date);
                        }
                        if (freashWeek) {
                            Log.d("statistics_debug", "---refresh date == " + Util4Date.toDateFormat(date));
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
                        monthView.setText(monthShadowView.getText());
                        // The same refresh rules as the first branch apply.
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
                        monthView.setText(monthShadowView.getText());
                        // The same refresh rules as the other branches apply.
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


    /**
     * Fetches statistics for every date visible in the month grid, clipped at today, and then
     * shows the entry for day.
     */
    private void refreshMonthlyCalendar(final Date day) {
        // 刷新
        if (isFirstIn) {
            pd.show();
        } else {
            isFirstIn = true;
        }
        monthlyDatasTask = new AsyncTask<Void, Void, KMessage<AttendanceStatisticsVO>>() {
            @Override
            protected KMessage<AttendanceStatisticsVO> doInBackground(Void... params) {
                long today = new Date().getTime();
                KMessage<AttendanceStatisticsVO> listKMessage;
                // Start of the range is the first cell of the grid, which can fall in the previous
                // month.
                long beginTime = getMonthStartDate().getTime();
                // 如果开始日期大于今天，则直接返回
                if(beginTime > today) {
                    listKMessage = new KMessage<>();
                    listKMessage.setSid(1);
                } else {
                    MyAttendanceCardCond cond = new MyAttendanceCardCond();
                    String user = kdApplication.getUserGroup().getKedaUser().getCode();
                    cond.setEmpCode(user);
                    cond.setStartStr(Util4Date.toDateFormat(getMonthStartDate()));
                    long calMaxTime = getMonthEndDate().getTime();
                    // The end of the range is the last grid cell if it is already past, otherwise
                    // today. For example, a grid ending in the future asks only up to today.
                    if (today > calMaxTime) {
                        cond.setEndStr(Util4Date.toDateFormat(getMonthEndDate()));
                    } else {
                        cond.setEndStr(Util4Date.getToday());
                    }
                    // Runs on the background thread; a null return is reported by dealMessage as a
                    // network error.
                    listKMessage = new EhrBiz(kdApplication).doGetAttendanceStatistics(cond);
                }
                return listKMessage;
            }

            @Override
            protected void onPostExecute(KMessage<AttendanceStatisticsVO> listKMessage) {
                super.onPostExecute(listKMessage);
                if (pd != null) {
                    pd.dismiss();
                }

                // The grid is rebuilt around day even when the request failed, so the calendar
                // stays consistent with the selection.
                calendarwidget.clearAll();
                calendarwidget.setCurrMonthlyDateDate(day);
                calendarwidget.refreash();
                if (dealMessage(listKMessage)) {
                    // Only sid 1 with non-null data replaces the cache. Other success codes leave
                    // showViewBean and the grids unchanged.
                    if (listKMessage.getSid() == 1) {
                        if (listKMessage.getInfo() != null && listKMessage.getInfo().getData() != null) {
                            showViewBean = listKMessage.getInfo().getData();
                            initShowView(day);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Weekly counterpart of refreshMonthlyCalendar; the range is the seven cells of the week
     * strip, clipped at today.
     */
    private void refreshWeeklyCalendar(final Date clickDate) {
        // Unlike the monthly refresh, the dialog is always shown here.
        pd.show();
        weeklyDatasTask = new AsyncTask<Void, Void, KMessage<AttendanceStatisticsVO>>() {
            @Override
            protected KMessage<AttendanceStatisticsVO> doInBackground(Void... params) {
                long today = new Date().getTime();
                KMessage<AttendanceStatisticsVO> listKMessage;
                long beginTime = getWeekStartDate().getTime();
                // A week that starts after today yields an empty sid 1 message and no request.
                if (beginTime > today) {
                    listKMessage = new KMessage<AttendanceStatisticsVO>();
                    listKMessage.setSid(1);
                } else {
                    MyAttendanceCardCond cond = new MyAttendanceCardCond();
                    String user = kdApplication.getUserGroup().getKedaUser().getCode();
                    cond.setEmpCode(user);
                    cond.setStartStr(Util4Date.toDateFormat(getWeekStartDate()));
                    long calMaxTime = getWeekEndDate().getTime();
                    // The range ends at the week end if it is already past, otherwise today.
                    if (today > calMaxTime) {
                        cond.setEndStr(Util4Date.toDateFormat(getWeekEndDate()));
                    } else {
                        cond.setEndStr(Util4Date.getToday());
                    }
                    listKMessage = new EhrBiz(kdApplication).doGetAttendanceStatistics(cond);
                }
                return listKMessage;
            }

            @Override
            protected void onPostExecute(KMessage<AttendanceStatisticsVO> listKMessage) {
                super.onPostExecute(listKMessage);
                // Dismissed before the result is checked, so a failed request also closes the
                // dialog.
                pd.dismiss();
                if (dealMessage(listKMessage)) {
                    if (listKMessage.getSid() == 1) {
                        if (listKMessage.getInfo() != null && listKMessage.getInfo().getData() != null) {
                            // A weekly result replaces the whole cache, so later day clicks only
                            // find days from this week until the next fetch.
                            showViewBean = listKMessage.getInfo().getData();
                            initShowView(clickDate);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Touch coordinates shared between the DOWN, MOVE and UP cases of the scroll view's touch
     * listener.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;

    /**
     * 点击各显示对应的数据
     *
     * @param date
     */
    private void initShowView(Date date) {
        // Nothing happens until a fetch has filled showViewBean, so taps before the first response
        // leave the screen as it is.
        if (showViewBean != null) {
            dayStr = dfDay.format(date);
            // The selected day is also published through kdApplication as yyyy-MM-dd for the
            // screens opened from here.
            kdApplication.setCalendarStr(dayStr);
            Date now = new Date(); //当前时间
            // A future date shows the empty-day layout and clears both grids. The checks below are
            // skipped because no statistics can exist yet.
            if (date.after(now)) {
                null_newday.setVisibility(View.VISIBLE);
                semicircleView.setVisibility(View.GONE);
                semicircleView.setProgress(0, "", "");
                normalPersonList.clear();
                absencePersonList.clear();
                normalAdapter.notifyChange(normalPersonList);
                absenceAdapter.notifyChange(absencePersonList);
                return;
            }
            // Linear search for the entry whose calendar string equals dayStr. If none matches,
            // the semicircle and grids keep their previous content.
            for (AttendanceStatisticsVO.DataBean dataBean : showViewBean) {
                if (dayStr.equals(dataBean.getCalendar())) {
                    // A null absence count marks a day without statistics. The empty layout is
                    // shown, but the person lists below are still taken from this entry.
                    if (dataBean.getAbsenceCount() == null) {
                        null_newday.setVisibility(View.VISIBLE);
                        semicircleView.setVisibility(View.GONE);
                        semicircleView.setProgress(0, "", "");
                    } else {
                        float normalCount = dataBean.getNormalCount();
                        absenceCount = dataBean.getAbsenceCount();
                        // Share of normal among all counted people. For example, 6 normal and 2
                        // absent give 6 / 8 = 0.75, drawn as 75; with both zero the division is
                        // skipped and 0 is used.
                        float progressShow = (normalCount + absenceCount) > 0 ? normalCount / (normalCount + absenceCount) : 0;
                        null_newday.setVisibility(View.GONE);
                        semicircleView.setVisibility(View.VISIBLE);
                        semicircleView.setProgress(progressShow * 100, "正常" + (int) normalCount + "人", "异常" + (int) absenceCount + "人");
                    }
                    if (dataBean.getAttWQNormalVOList() != null) {
                        // The field is replaced by a copy of the server's list. Both adapters and the item
                        // click handlers read these fields, so every reassignment must be followed
                        // by notifyChange with the same list.
                        normalPersonList = new ArrayList<>(dataBean.getAttWQNormalVOList());
                    } else {
                        // The old list object is cleared in place when the server sent no list, so
                        // the grid empties.
                        normalPersonList.clear();
                    }
                    if (dataBean.getAttWQAbsenceVOList() != null) {
                        absencePersonList = new ArrayList<>(dataBean.getAttWQAbsenceVOList());
                    } else {
                        absencePersonList.clear();
                    }
                    // Both adapters are handed the current list objects, whether they were
                    // replaced or cleared above.
                    normalAdapter.notifyChange(normalPersonList);
                    absenceAdapter.notifyChange(absencePersonList);
                    return;//找到对应的日期后返回
                }
            }
        }
    }

    /**
     * The first cell (row 0, column 0) of the six-by-seven month grid.
     */
    private Date getMonthStartDate() {
        return calendarwidget.getDateFromIndex(0, 0);
    }

    /**
     * The last cell (row 5, column 6) of the month grid, closing the range that the monthly fetch
     * requests.
     */
    private Date getMonthEndDate() {
        return calendarwidget.getDateFromIndex(5, 6);
    }

    /**
     * The first day of the week strip.
     */
    private Date getWeekStartDate() {
        return calendarwidgetWeekly.getDateFromIndex(0);
    }

    /**
     * The seventh cell (index 6) of the week strip.
     */
    private Date getWeekEndDate() {
        return calendarwidgetWeekly.getDateFromIndex(6);
    }

    /**
     * Turns a KMessage into a success flag and gives the user feedback. A null message shows the
     * network-error toast and returns false. sid 1 and 2 count as success; sid 3 fails silently;
     * any other sid shows an alert with the message's description and fails.
     */
    public boolean dealMessage(KMessage<?> msg) {
        final int sid;
        boolean isSuccess = false;
        if (msg == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.tips_net_error), Toast.LENGTH_SHORT).show();
        } else {
            sid = msg.getSid();
            switch (sid) {
                case 1:
                    isSuccess = true;
                    break;

                case 2:
                    isSuccess = true;
                    break;

                case 3:
                    break;

                default:
                    KDialogHelper.showAlert(getActivity(), getActivity().getString(R.string.tips), msg.getDesc());
                    break;
            }
        }
        return isSuccess;
    }
}
