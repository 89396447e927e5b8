/*
 * Shows a monthly calendar of timesheets, colours each date by its status, and opens a date's page
 * in WebViewActivity when tapped. A CalendarHandler shares calendarTime and the year and month
 * views, and it is given uiHandler, whose message 0 runs refreshMonthlyCalendar; onResume also
 * runs it. That refresh loads records for the visible grid range in a background task. On success
 * it stores them in monthlyDatas, which bindMonthlyData and the click handler both read.
 */
package com.dallalix.kdmoa.activity.psms;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.dailynew.CalendarHandler;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ppm.PpmData;
import com.dallalix.kdmoa.bean.ppm.PpmQueryCondition;
import com.dallalix.kdmoa.biz.PpmBiz;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KCalendarMonthly;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@InjectLayout(id = R.layout.dailysale_ppm)
public class PpmCalendarActivity extends KDBaseActivity{

	@InjectView(id = R.id.year)
	private TextView yearView;
	
	@InjectView(id = R.id.month)
	private TextView monthView;
	
	@InjectView(id = R.id.monthShadow)
	private TextView monthShadowView;

	@InjectView
	private KCalendarMonthly calendarwidget; //月历控件。
	
	@InjectView(id = R.id.title_id)
	TextView titleView;
	
	private List<PpmData> monthlyDatas;
	private AsyncTask<Void, Void, KMessage<List<PpmData>>> monthlyDatasTask; //获取日历UI上显示的数据的异步任务。
	
	private Calendar calendarTime = Calendar.getInstance();
	
	CalendarHandler calendarHandler = new CalendarHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		calendarHandler.bindViews(yearView, monthView, monthShadowView);
		calendarHandler.setUIHandler(uiHandler);
		calendarHandler.setCalendarTime(calendarTime);
		
		calendarwidget.setOnCalendarDateChangedListener(new KCalendarMonthly.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				Calendar ca=Calendar.getInstance();
				// Keeps the current day of month, limited to the last day of the new month.
				ca.set(year, month, 1);
				// Example: if calendarTime is on day 31 and the new month has 30 days, day 30 is
				// used.
				ca.set(Calendar.DAY_OF_MONTH, Math.min(calendarTime.get(Calendar.DAY_OF_MONTH), ca.getActualMaximum(Calendar.DAY_OF_MONTH)));
				calendarHandler.updateVisibleDate(ca.getTime());
			}
		});
		calendarwidget.setOnCalendarClickListener(new KCalendarMonthly.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, Date clickDate) {
				calendarMontnlyDateClick(row, clickDate);
			}
		});
	
		titleView.setText("工时单日历");
		initData();
	}
	
	private void calendarMontnlyDateClick(int dateIndex, Date clickDate) {
		// Tapping a date later than today only shows a toast.
		if(clickDate.getTime() > Util4Date.toDate(Util4Date.getToday()).getTime()){
			KDialogHelper.showToast(this, "未到填写时间");
			return;
		}
		String url = null;
		if(monthlyDatas != null && monthlyDatas.size() > 0){
			for(PpmData data : monthlyDatas){
				// Matching is by string, so the formatted click date must equal the record's
				// timeSheetDate exactly. The first match wins, and with no match nothing opens.
				if(Util4Date.toDateFormat(clickDate).equals(data.getTimeSheetDate())){
					url = data.getUrl();
					break;
				}
			}
		}
		if(!TextUtils.isEmpty(url))
			startActivity(WebViewActivity.class, "url", url);
	}

	private Handler uiHandler = new Handler() { //异步
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == 0) { // 刷新月历
				refreshMonthlyCalendar();
			}
		}
	};
	
	private void initData() {
		calendarHandler.updateVisibleDate(new Date());
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including a return from WebViewActivity, so the marks are
		// reloaded.
		refreshMonthlyCalendar();
		super.onResume();
	}
	
	/**
	 * 获取月历UI控件上第一个视图 Date。
	 */
	private Date getMonthStartDate() {
		return calendarwidget.getDateFromIndex(0, 0);
	}
	
	private Date getMonthEndDate() {
		// (5,6) is the last cell of the six-row, seven-column grid, as (0,0) is its first.
		return calendarwidget.getDateFromIndex(5, 6);
	}
	
	private void refreshMonthlyCalendar() {
		monthlyDatasTask = new AsyncTask<Void, Void, KMessage<List<PpmData>>>() {
			@Override
			protected KMessage<List<PpmData>> doInBackground(Void... params) {
				long today = new Date().getTime();
				long calMinTime = getMonthStartDate().getTime();
				KMessage<List<PpmData>> msg;
				// If even the grid's first cell is after now, nothing is fetched; instead a
				// message with only sid 1 set is returned.
				if(calMinTime > today){
					msg = new KMessage<List<PpmData>>();
					msg.setSid(1);
				}else{
					PpmQueryCondition cond = new PpmQueryCondition();
					cond.setAccount(getAccount());
					cond.setBeginDate(Util4Date.toDateFormat(getMonthStartDate()));
					
					long calMaxTime = getMonthEndDate().getTime();
					// The range ends at the grid's last cell, or at today when the grid reaches
					// past today, so no dates after today are requested.
					if(today > calMaxTime)
						cond.setEndDate(Util4Date.toDateFormat(getMonthEndDate()));
					else
						cond.setEndDate(Util4Date.getToday());
					
					PpmBiz ppmBiz = new PpmBiz(getKDApplication());
					msg = ppmBiz.getTimeSheetList(cond);
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(KMessage<List<PpmData>> result) {
				super.onPostExecute(result);
				boolean success = dealMessage(result);
				if (success) {
					// Marks are rebound only when dealMessage accepts the result and sid is 1. In
					// the future-grid case, monthlyDatas takes whatever info the bare message
					// holds.
					if(result.getSid() == 1){
						monthlyDatas = result.getInfo();
						bindMonthlyData();
					}
				}
			}
		}.execute();
	}
	
	private void bindMonthlyData(){
		// Old marks are cleared first, so dates whose status changed or disappeared do not keep
		// stale colours.
		calendarwidget.clearAll();
		if(monthlyDatas != null){
			for(PpmData data : monthlyDatas){
				// Each status maps to a mark whose second argument is a colour int as text. 未提交
				// gets an empty string, and any other unlisted status gets no mark.
				if("未提交".equals(data.getStatus()))
					calendarwidget.addMark(data.getTimeSheetDate(),"");
				else if("被退回".equals(data.getStatus()))
					calendarwidget.addMark(data.getTimeSheetDate(),""+getResources().getColor(R.color.red_calendar_work));
				else if("已批准".equals(data.getStatus()))
					calendarwidget.addMark(data.getTimeSheetDate(),""+getResources().getColor(R.color.green_calendar_work));
				else if("待审批".equals(data.getStatus()))
					calendarwidget.addMark(data.getTimeSheetDate(),""+getResources().getColor(R.color.yellow_calendar_work));
			}
		}
		// Redraws the widget once all marks are set.
		calendarwidget.refreash();
	}
}
