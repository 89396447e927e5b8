/*
 * Shows a month calendar of sales reports. onCreate hands CalendarHandler the header views, the
 * shared calendarTime and uiHandler, and forwards the widget's month changes to it. A message with
 * what 0 on uiHandler, and every onResume, runs refreshMonthlyCalendar. That task queries report
 * summaries for the range of dates shown, capped at today, and bindMonthlyData marks each day
 * whose status is 0. Tapping a day up to today opens DailyWriteMain for it; later days only get a
 * toast.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.dailynew.CalendarHandler;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.daily.sale.MonthlyData;
import com.dallalix.kdmoa.bean.daily.sale.QueryCondition;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KCalendarMonthly;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 销售日报的calendar日志管理
 */
@InjectLayout(id = R.layout.dailysale_calendar)
public class SaleCalendarActivity extends DailySaleBaseActivity {

    @InjectView(id = R.id.month)
    private TextView monthView;

    @InjectView(id = R.id.year)
    private TextView yearView;

    @InjectView(id = R.id.monthShadow)
    private TextView monthShadowView;

    @InjectView
    private KCalendarMonthly calendarwidget;

    /**
     * Shared with calendarHandler; its day of month is reused when the widget switches months.
     */
    private Calendar calendarTime = Calendar.getInstance();
    private AsyncTask<Void, Void, KMessage<List<MonthlyData>>> monthlyDatasTask;
    private List<MonthlyData> monthlyDatas;

    CalendarHandler calendarHandler = new CalendarHandler();

    /**
     * Only what 0 triggers a calendar refresh; other codes are ignored.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshMonthlyCalendar();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isStatusBarCanSetColor(false);
        super.onCreate(savedInstanceState);

        // 绑定控件Id
        calendarHandler.bindViews(yearView, monthView, monthShadowView);
        calendarHandler.setUIHandler(uiHandler);
        calendarHandler.setCalendarTime(calendarTime);

        calendarwidget.setOnCalendarDateChangedListener(new KCalendarMonthly.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                Calendar ca = Calendar.getInstance();
                // Switching month keeps the current day of month, clamped to the last day of the
                // target month so a shorter month does not roll into the next one.
                ca.set(year, month, 1);
                // E.g. a current day of 31 and a target of February in a non-leap year gives
                // min(31, 28) = 28.
                ca.set(Calendar.DAY_OF_MONTH, Math.min(calendarTime.get(Calendar.DAY_OF_MONTH),
                        ca.getActualMaximum(Calendar.DAY_OF_MONTH)));
                calendarHandler.updateVisibleDate(ca.getTime());
            }
        });

        calendarwidget.setOnCalendarClickListener(new KCalendarMonthly.OnCalendarClickListener() {

            @Override
            public void onCalendarClick(int row, int col, Date date) {
                calendarMontnlyDateClick(row, date);
            }

        });

        initData();
    }

    /**
     * 月份日历点击事件
     */
    private void calendarMontnlyDateClick(int row, Date date) {
        // Days after the date parsed from today's string get a toast; others open DailyWriteMain
        // with the day formatted under "date".
        if (date.getTime() > Util4Date.toDate(Util4Date.getToday()).getTime()) {
            KDialogHelper.showToast(this, "未到填写时间");
        } else {
            startActivity(DailyWriteMain.class, "date", Util4Date.toDateFormat(date));
        }
    }

    private void initData() {
        calendarHandler.updateVisibleDate(new Date());
    }

    @Override
    protected void onResume() {
        // Refreshing on each resume lets marks reflect reports written in DailyWriteMain after
        // returning here.
        refreshMonthlyCalendar();
        super.onResume();
    }

    private Date getMonthStartDate() {
        // The query range runs from widget cell (0,0) to cell (5,6).
        return calendarwidget.getDateFromIndex(0, 0);
    }

    private Date getMonthEndDate() {
        return calendarwidget.getDateFromIndex(5, 6);
    }

    private void refreshMonthlyCalendar() {
        monthlyDatasTask = new AsyncTask<Void, Void, KMessage<List<MonthlyData>>>() {
            @Override
            protected KMessage<List<MonthlyData>> doInBackground(Void... params) {
                long today = new Date().getTime();
                long beginTime = getMonthStartDate().getTime();
                KMessage<List<MonthlyData>> message;
                // If the first shown date lies in the future, no request is made; a success
                // message with sid 1 and no info makes bindMonthlyData clear all marks.
                if (beginTime > today) {
                    message = new KMessage<List<MonthlyData>>();
                    message.setSid(1);
                } else {
                    QueryCondition cond = new QueryCondition();
                    cond.setAccount(getAccount());
                    cond.setBegintime(Util4Date.toDateFormat(getMonthStartDate()));
                    long calMaxTime = getMonthEndDate().getTime();
                    // The end date is the earlier of the last shown date and today; e.g. if the
                    // grid ends in the future, the query stops at today.
                    if (today > calMaxTime) {
                        cond.setEndtime(Util4Date.toDateFormat(getMonthEndDate()));
                    } else {// 只查询到今天为止
                        cond.setEndtime(Util4Date.getToday());
                    }
                    message = getDailySaleBiz().doGetSaleReportSummary(cond);
                }
                return message;
            }

            @Override
            protected void onPostExecute(KMessage<List<MonthlyData>> listKMessage) {
                super.onPostExecute(listKMessage);
                if (dealMessage(listKMessage)) {
                    // Only a sid of 1 replaces monthlyDatas; other results leave the current marks
                    // unchanged.
                    if (listKMessage.getSid() == 1) {
                        monthlyDatas = listKMessage.getInfo();
                        bindMonthlyData();
                    }
                }
            }
        };
        monthlyDatasTask.execute();
    }

    private void bindMonthlyData() {
        // Clearing first stops marks from a previously shown month from lingering; refreash then
        // redraws once after all marks are added.
        calendarwidget.clearAll();
        if (monthlyDatas != null) {
            for (MonthlyData monthlyData : monthlyDatas) {
                if (monthlyData.getStatus() == 0) {
                    calendarwidget.addMark(monthlyData.getDate());
                }
            }
        }
        calendarwidget.refreash();
    }

}
