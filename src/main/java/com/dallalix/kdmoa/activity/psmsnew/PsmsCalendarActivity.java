/*
 * Shows a week calendar of timesheet entries loaded from a server, and opens web pages to view or
 * create entries. onCreate fixes the query range and reads an optional one-shot task handoff from
 * shared preferences. Each onResume clears the shared events list and reloads it asynchronously;
 * the day view then pulls per-month subsets through onMonthChange. The header and day views are
 * kept in step by listener callbacks that also update the title texts. Clicking an event opens its
 * page by id. Long-pressing an empty slot draws a placeholder one-hour event, then opens a
 * creation page with that time range and the task fields.
 */
package com.dallalix.kdmoa.activity.psmsnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.customertimesheet.CustomerTimeEveryDayVO;
import com.dallalix.kdmoa.bean.customertimesheet.PsmsEventWeekQueryCondition;
import com.dallalix.kdmoa.bean.customertimesheet.PsmsWeeklyDetailVO;
import com.dallalix.kdmoa.biz.CustomerTimeSheetBiz;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName: PsmsCalendarActivity
 * @Descript: 日历组件
 */
public class PsmsCalendarActivity extends KDBaseActivity implements
		WeekDayView.MonthChangeListener, WeekDayView.EventClickListener, WeekDayView.EventLongPressListener,
		WeekDayView.EmptyViewClickListener, WeekDayView.EmptyViewLongPressListener, WeekDayView.ScrollListener,
		WeekDayView.EmptyViewLongTouchPressListener {
	/**
	 * Query range strings: index 0 is the begin date and index 1 the end date sent with every load
	 * in onResume.
	 */
	String[] weekly;
	List<PsmsWeeklyDetailVO> weeklyEvent = new ArrayList<PsmsWeeklyDetailVO>();

	private WeekDayView mWeekView;
	private WeekHeaderView mWeekHeaderView;
	private TextView mTv_year, mTv_month, mTv_date;
	/**
	 * Filled by the load task and by long-press placeholders, and read by onMonthChange; each
	 * onResume clears it, so placeholders never survive a return to this screen.
	 */
	List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
	private KAsyncTask<Void, Void, KMessage<List<PsmsWeeklyDetailVO>>> task;
	/**
	 * Incremented for each load so that a finished task can tell whether a newer onResume has
	 * started since; only the latest load writes into events.
	 */
	private int loadGeneration;
	private String startUrlTime, endUrlTime;
	/**
	 * These stay empty unless onCreate finds the list handoff flag; they are appended to the
	 * creation URL in onEmptyViewLongPress.
	 */
	private String taskId = "",taskName = "", taskCode = "", isFinish = "";
	private SharedPreferences taskShare;
	/**
	 * Query parameters are appended to this prefix with no separator, so it has to end where a
	 * parameter can begin; onCreate replaces it with the user group's address when that is
	 * non-empty.
	 */
	private String baseIntent = KConstants.PSMS_CALENDAREVENT_PRODUCT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_psms);
		assignViews();
		Date nowDate = new Date();
		// The split keeps the helper's end of range in weekly[1]; weekly[0] is overwritten below.
		weekly = GetWeeklyInterval.getTimeInterval(nowDate).split("&");
		Calendar calendar = Calendar.getInstance();
		// The query begins one month before today at midnight, because the pattern's 00:00:00 is
		// literal text and the time of day is dropped.
		calendar.add(Calendar.MONTH, -1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		weekly[0] = sdf.format(calendar.getTime());
		if (getUserGroup().getPsmsCalendarClickAddress() != null && !(getUserGroup().getPsmsCalendarClickAddress().isEmpty())) {
			baseIntent = getUserGroup().getPsmsCalendarClickAddress();
		}
		taskShare = getSharedPreferences("task",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = taskShare.edit();
		// The handoff is one-shot: the flag is cleared and committed before the task fields are
		// read, so a later launch without a new handoff leaves them empty.
		if(taskShare.getBoolean("isListIntent",false)){
			edit.putBoolean("isListIntent", false);
			edit.commit();
			taskId = taskShare.getString("taskId","");
			taskName = taskShare.getString("taskName","");
			taskCode = taskShare.getString("taskCode","");
			isFinish = taskShare.getString("isFinish","");
		}
	}

	@Override
	protected void onResume() {
		KConstants.ISPsmsCalendarActivityBack = true;
		// Clearing and redrawing first removes stale events and placeholders while the reload
		// runs.
		events.clear();
		getWeekView().notifyDatasetChanged();
		final int generation = ++loadGeneration;
		task = new KAsyncTask<Void, Void, KMessage<List<PsmsWeeklyDetailVO>>>() {
			protected KMessage<List<PsmsWeeklyDetailVO>> doInBackground(
					Void... params) {
				PsmsEventWeekQueryCondition cond = new PsmsEventWeekQueryCondition();
				cond.setAccount(getAccount());
				cond.setBeginDate(weekly[0]);
				cond.setEndDate(weekly[1]);
				cond.setIsMobile(1);
				CustomerTimeSheetBiz biz = new CustomerTimeSheetBiz(
						getKDApplication());
				return biz.doQueryWeekEvent(cond);
			};

			protected void onPostExecute(KMessage<List<PsmsWeeklyDetailVO>> msg) {
				// A result from an older load is dropped if onResume has run again since;
				// otherwise both loads would append to events and duplicate entries.
				if (generation != loadGeneration) {
					return;
				}
				if (msg != null) {
					// sid 1 with data means success; each VO adds one event per daily entry it
					// holds.
					if (msg.getSid() == 1 && msg.getInfo() != null) {
						for (PsmsWeeklyDetailVO psmsWeeklyDetailVO : msg
								.getInfo()) {
							for (CustomerTimeEveryDayVO customerTimeEveryDayVO : psmsWeeklyDetailVO
									.getCustomerTimeEveryDayVO()) {
								Calendar startCalendar = DateFrom(customerTimeEveryDayVO
										.getStartTime());
								Calendar endCalendar = DateFrom(customerTimeEveryDayVO
										.getEndTime());
								// DateFrom returns null after a parse error, so an entry with a
								// bad start or end is skipped rather than drawn.
								if (startCalendar == null || endCalendar == null) {
									continue;
								}
								WeekViewEvent getEvent = new WeekViewEvent(
										customerTimeEveryDayVO.getId(),
										customerTimeEveryDayVO.getTitle(),
										startCalendar, endCalendar);
								// Entries whose edit flag contains 不 are drawn grey, and all
								// others in the event colour.
								if (customerTimeEveryDayVO.getCanEdit().contains("不")) {
									getEvent.setColor(getResources().getColor(
											R.color.lightgray));
								} else {
									getEvent.setColor(getResources().getColor(
											R.color.event_color_01));
								}
								events.add(getEvent);
							}
						}
						getWeekView().notifyDatasetChanged();
					} else if(msg.getSid() == 2 || events.size() <= 0){
						toast(msg.getDesc());
					} 
				}

			}
		}.execute();
		super.onResume();
	}

	private void assignViews() {
		mWeekView = (WeekDayView) findViewById(R.id.weekdayview);
		mWeekHeaderView = (WeekHeaderView) findViewById(R.id.weekheaderview);
		mTv_year = (TextView) findViewById(R.id.calendar_year);
		mTv_month = (TextView) findViewById(R.id.calendar_month);
		mTv_date = (TextView) findViewById(R.id.calendar_dayandweek);
		mWeekView.setMonthChangeListener(this);
		mWeekView.setEventLongPressListener(this);
		mWeekView.setOnEventClickListener(this);
		mWeekView.setEmptyViewLongPressListener(this);
		mWeekView.setmEmptyViewLongTouchPressListener(this);
		mWeekView.setEmptyViewClickListener(this);
		mWeekView.setScrollListener(this);
		// 切换到另外一周
		mWeekHeaderView
				.setDateSelectedChangeListener(new WeekHeaderView.DateSelectedChangeListener() {
					@Override
					public void onDateSelectedChange(
							Calendar mOldSelectedWeekCalendar,
							Calendar mSelectedWeekCalendar) {
						// Selecting a day in the header moves the day view to it and updates the
						// title.
						showTitleDate(mSelectedWeekCalendar);
						mWeekView.goToDate(mSelectedWeekCalendar);
					}
				});
		// 逐渐滚动引用日期
		mWeekHeaderView.setScrollListener(new WeekHeaderView.ScrollListener() {
			@Override
			public void onFirstVisibleDayChanged(
					final Calendar newFirstVisibleDay) {
				// Waits 200 ms before updating the title and moving the day view to the header's
				// new first visible day.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showTitleDate(newFirstVisibleDay);
						mWeekView.goToDate(newFirstVisibleDay);
					}
				}, 200);
			}
		});
	}

	/**
	 * 
	 * @Title: showTitleDate
	 * @Description: 动态较正月日
	 * @param calendar
	 */
	public void showTitleDate(Calendar calendar) {
		// Fills the three title views: the year with 年, the locale's full month name, and the day
		// of month with 日 and the short weekday name.
		mTv_year.setText(calendar.get(Calendar.YEAR) + "年");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM",
				Locale.getDefault());
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEE",
				Locale.getDefault());
		String week = simpleDateFormat2.format(calendar.getTime());
		mTv_month.setText(simpleDateFormat.format(calendar.getTime()));
		mTv_date.setText(calendar.get(Calendar.DAY_OF_MONTH) + "日 " + week);// 动态更换标题栏日期
	}

	@Override
	public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
		// 只返回起止时间落在所请求月份内的事件
		List<WeekViewEvent> matchedEvents = new ArrayList<WeekViewEvent>();
		// Builds a new list on each call. An event is returned for every month that holds its
		// start or its end, so one that crosses a month boundary appears under both months.
		for (WeekViewEvent eventone : events) {
			if (eventMatches(eventone, newYear, newMonth)) {
				matchedEvents.add(eventone);
			}
		}
		return matchedEvents;
	}

	public Calendar DateFrom(String dataString) {
		// Takes text in the yyyy-MM-dd HH:mm form. Any failure shows a toast with the exception
		// and returns null, which callers must check.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;
		Calendar calendar = null;
		try {
			date = sdf.parse(dataString);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		} catch (Exception e) {
			toast("获取日期出错" + e.toString());
		}

		return calendar;
	}

	private boolean eventMatches(WeekViewEvent event, int year, int month) {
		// month arrives 1-based while Calendar.MONTH is 0-based, so a request for month 3 matches
		// Calendar.MONTH 2.
		return (event.getStartTime().get(Calendar.YEAR) == year && event
				.getStartTime().get(Calendar.MONTH) == month - 1)
				|| (event.getEndTime().get(Calendar.YEAR) == year && event
						.getEndTime().get(Calendar.MONTH) == month - 1);
	}

	private String getEventTitle(Calendar time) {
		// Hour 9, minute 5, Calendar.MONTH 2 and day 7 give "Event of 09:05 3/7".
		return String.format("Event of %02d:%02d %s/%d",
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onEventClick(WeekViewEvent event, RectF eventRect) {
		Map<String, Object> data = new HashMap<String, Object>();
		// Opens the event's web page; the flag set to false here is set back to true by onResume
		// when the user returns.
		data.put("url", baseIntent + "id=" + event.getId() + "&isMobile=1");
		KConstants.ISPsmsCalendarActivityBack = false;
		startActivity(WebViewActivity.class, data);
	}

	@Override
	public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
	}

	@Override
	public void onEmptyViewClicked(Calendar time) {
		// Shifts the passed Calendar one month forward in place; this class keeps no reference to
		// it.
		time.add(Calendar.MONTH, 1);
	}

	@Override
	public void onEmptyViewLongPress(Calendar time) {
		// Rounds the pressed time down to a quarter hour in place. For example, 10:37 becomes
		// 10:30, and the end set below becomes 11:30.
		int i = time.get(Calendar.MINUTE);
		if (i >= 0 && i < 15) {
			time.set(Calendar.MINUTE, 0);
		} else if (15 <= i && i < 30) {
			time.set(Calendar.MINUTE, 15);
		} else if (30 <= i && i < 45) {
			time.set(Calendar.MINUTE, 30);
		} else if (45 <= i && i < 60) {
			time.set(Calendar.MINUTE, 45);
		}
		// Cloned so that adding an hour to the end leaves the start unchanged.
		final Calendar endTime = (Calendar) time.clone();
		endTime.add(Calendar.HOUR, 1);
		// A placeholder with id 0 is drawn at once so the chosen slot shows before the page opens.
		WeekViewEvent event = new WeekViewEvent(0, "无标题", time, endTime);
		event.setColor(getResources().getColor(R.color.event_color_01));
		events.add(event);
		getWeekView().notifyDatasetChanged();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		startUrlTime = sdf.format(time.getTime());
		endUrlTime = sdf.format(endTime.getTime());
		// The page opens 500 ms later, after the redraw. The runnable formats its own local copies
		// of the times, separate from the fields set above.
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> data = new HashMap<String, Object>();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String startUrlTime = sdf.format(time.getTime());
				String endUrlTime = sdf.format(endTime.getTime());
				// Only the task name is URL-encoded, using the one-argument encode that applies
				// the platform default charset; the other values go into the URL as they are.
				String taskNam = URLEncoder.encode(taskName);
				data.put("url",
						(baseIntent
								+ "start=" + startUrlTime + "&end=" + endUrlTime
								+ "&taskId=" + taskId + "&taskName=" + taskNam
								+ "&taskCode=" + taskCode + "&isFinish="
								+ isFinish + "&isMobile=1"));
				KConstants.ISPsmsCalendarActivityBack = false;
				startActivity(WebViewActivity.class, data);
			}
		}, 500);
	}

	@Override
	public void onEmptyViewLongTouchPress(Calendar time) {
	
	}

	@Override
	public void onFirstVisibleDayChanged(final Calendar newFirstVisibleDay,
			final Calendar oldFirstVisibleDay) {
		// Runs later on the handler's thread, moving the header selection and the title to the day
		// view's new first visible day.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				mWeekHeaderView.setSelectedDay(newFirstVisibleDay);
				showTitleDate(newFirstVisibleDay);
			}
		});

	}

	@Override
	public void onSelectedDaeChange(final Calendar selectedDate) {
		// Same update as onFirstVisibleDayChanged, applied to the day selected in the day view.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				mWeekHeaderView.setSelectedDay(selectedDate);
				showTitleDate(selectedDate);
			}
		});
	}

	public WeekDayView getWeekView() {
		return mWeekView;
	}
}
