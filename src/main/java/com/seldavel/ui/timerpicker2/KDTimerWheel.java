/*
 * Builds a date-time picker of up to five wheels (year, month, day, hour, minute) side by side,
 * all seeded from the shared Calendar c. The setters and setDefaultTime only change fields, so
 * they must run before create(), which removes existing children and rebuilds the wheels. Every
 * wheel shares one change listener that rewrites c from the wheel positions and reports the
 * selection to OnTimeChangeListener as text built by getCurrentTime.
 */
package com.seldavel.ui.timerpicker2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.seldavel.util.Util4Density;

import java.util.Calendar;
import java.util.Date;

public class KDTimerWheel extends LinearLayout {

	private WheelView year;
	private WheelView month;
	private WheelView date;
	private WheelView hour;
	private WheelView minute;

	private OnTimeChangeListener onTimeChangeListener;

	/**
	 * Year wheel index i means beginYear + i; endYear is only used to size the year adapter.
	 */
	private int beginYear;
	private int endYear;
	/**
	 * Holds the selected moment: initBody reads it to position the wheels and the change listener
	 * rewrites it. In quarter-hour mode its MINUTE field holds a quarter index from 0 to 3 rather
	 * than minutes.
	 */
	private Calendar c = Calendar.getInstance();

	/**
	 * Read by initBody, createYearAdapter and getCurrentTime; change them only before create(),
	 * because getCurrentTime reads the wheel for each flag that is set.
	 */
	private boolean showYear = true;
	private boolean showMonth = true;
	private boolean showDate = true;
	private boolean showHour = true;
	private boolean showMinute = true;

	/**
	 * When true, the minute wheel holds indexes 0 to 3, which getCurrentTime and
	 * getCurrentCalendar multiply by 15.
	 */
	private boolean quarterHour = false;


	public boolean isQuarterHour() {
		return quarterHour;
	}

	public void setQuarterHour(boolean quarterHour) {
		this.quarterHour = quarterHour;
	}

	public KDTimerWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KDTimerWheel(Context context) {
		super(context);
		init();
	}

	public void setBeginYear(int beginYear) {
		this.beginYear = beginYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public void setShowYear(boolean showYear) {
		this.showYear = showYear;
	}

	public void setShowMonth(boolean showMonth) {
		this.showMonth = showMonth;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
	}

	public void setShowMinute(boolean showMinute) {
		this.showMinute = showMinute;
	}

	public OnTimeChangeListener getOnTimeChangeListener() {
		return onTimeChangeListener;
	}

	public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
		this.onTimeChangeListener = onTimeChangeListener;
	}



	/**
	 * Removes all children first, so a second call after changing settings replaces the old wheels
	 * instead of adding another row.
	 */
	public void create() {
		this.removeAllViews();
		initBody();
	}

	/**
	 * Runs from both constructors; it applies a fixed layout and seeds c with the current time.
	 */
	private void init() {
		this.setLayoutParams(new LayoutParams(Util4Density.dip2px(getContext(), 320), LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(30, 10, 30, 10);
		c.setTime(new Date());
		// The default span runs from ten years before the current year to ten after, 21 values, so
		// the year wheel starts at index 10.
		beginYear = c.get(Calendar.YEAR) - 10;
		endYear = beginYear + 20;
	}

	private void initBody() {
		LinearLayout body = new LinearLayout(getContext());
		body.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Zero width with weight 1 makes the shown wheels share the row width equally; all wheels
		// reuse this one params object.
		LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

		if (showYear) {
			year = new WheelView(getContext());
			year.TEXT_PADDING = -20;
			year.setLayoutParams(wheelParams);
			year.setAdapter(createYearAdapter());
			year.setLabel("年");
			year.setCyclic(true);
			// The index is the offset from beginYear; with the default span that offset is 10.
			year.setCurrentItem(c.get(Calendar.YEAR) - beginYear);
			addChangingListener(year);
			body.addView(year);
		}

		if (showMonth) {
			month = new WheelView(getContext());
			month.TEXT_PADDING = -8;
			month.setLayoutParams(wheelParams);
			month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			month.setLabel("月");
			month.setCyclic(true);
			// Calendar months are 0-based, so index 0 is the entry 01 of the 1 to 12 adapter.
			month.setCurrentItem(c.get(Calendar.MONTH));
			addChangingListener(month);
			body.addView(month);
		}

		if (showDate) {
			date = new WheelView(getContext());
			date.TEXT_PADDING = -8;
			date.setLayoutParams(wheelParams);
			// The day count follows c's month, e.g. 28 or 29 for February; the change listener
			// rebuilds this adapter on every wheel change.
			date.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DATE), "%02d"));
			date.setLabel("日");
			date.setCyclic(true);
			// Day 1 maps to index 0.
			date.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
			addChangingListener(date);
			body.addView(date);
		}

		if (showHour) {
			hour = new WheelView(getContext());
			hour.TEXT_PADDING = -8;
			hour.setLayoutParams(wheelParams);
			hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			hour.setLabel("时");
			hour.setCyclic(true);
			hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
			addChangingListener(hour);
			body.addView(hour);
		}

		if (showMinute) {
			minute = new WheelView(getContext());
			minute.TEXT_PADDING = -8;
			minute.setLayoutParams(wheelParams);
			if (quarterHour) {
				minute.setAdapter(new NumericDivisionWheelAdapter(0, 3, "%02d"));
			} else {
				minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			}
			minute.setLabel("分");
			minute.setCyclic(true);
			// In quarter-hour mode this expects MINUTE to already hold a quarter index, as
			// setDefaultTime stores; otherwise it is the plain minute 0 to 59.
			minute.setCurrentItem(c.get(Calendar.MINUTE));
			addChangingListener(minute);
			body.addView(minute);
		}
		addView(body);
	}

	/**
	 * Counts the shown columns; with more than three, both ends of the range are taken modulo
	 * 2000, so a year 2000+n is shown as n.
	 */
	private WheelAdapter createYearAdapter() {
		int count = 0;
		if (showYear) {
			count++;
		}
		if (showMonth) {
			count++;
		}
		if (showDate) {
			count++;
		}
		if (showHour) {
			count++;
		}
		if (showMinute) {
			count++;
		}
		if (count <= 3) {
			return new NumericWheelAdapter(beginYear, endYear);
		}
		return new NumericWheelAdapter(beginYear % 2000, endYear % 2000);
	}

	/**
	 * Reflects c as last set by a wheel change, setDefaultTime or init, not a fresh read of the
	 * wheels.
	 */
	public Date getCurrentCalendar() {
		if (quarterHour) {
			// Converts the quarter index back to minutes, so 3 becomes 45, on a copy of c.
			Calendar out = (Calendar) c.clone();
			out.set(Calendar.MINUTE, c.get(Calendar.MINUTE) * 15);
			return out.getTime();
		}
		return c.getTime();
	}

	/**
	 *  获取当前时间
	 * @return
	 */
	public String getCurrentTime(){
		// Builds text shaped like yyyy-MM-dd HH:mm:ss from the wheel positions, adding each
		// separator only when the column before it is shown, so showing just hour and minute gives
		// HH:mm:00. It reads the wheels, not c, so create() must have built every shown wheel
		// first.
		StringBuffer sb = new StringBuffer();
		if (showYear) {
			// Always the full year (beginYear plus index), even when the wheel shows two-digit
			// years.
			sb.append(year.getCurrentItem() + beginYear);
		}
		if (showMonth) {
			if (showYear) {
				sb.append("-");
			}
			sb.append(String.format("%02d", month.getCurrentItem() + 1));
		}
		if (showDate) {
			if (showMonth) {
				sb.append("-");
			}
			sb.append(String.format("%02d", date.getCurrentItem() + 1));
		}
		if (showHour) {
			if (showDate) {
				sb.append(" ");
			}
			sb.append(String.format("%02d", hour.getCurrentItem()));
		}
		if (showMinute) {
			if (showHour) {
				sb.append(":");
			}
			// In quarter-hour mode index 3 prints as 45.
			sb.append(String.format("%02d", quarterHour ? minute.getCurrentItem() * 15 : minute.getCurrentItem()));
		}
		if (showMinute) {
			sb.append(":00");
		}
		return sb.toString();
	}
	
	/**
	 * Only updates c; call it before create() so the wheels start at this time.
	 */
	public void setDefaultTime(Date time) {
		c.clear();
		if (time != null) {
			// Replaces the minutes in the passed Date object itself with their quarter index, e.g.
			// 47 becomes 3.
			if (isQuarterHour()) {
				// 整理分钟数
				time.setMinutes(time.getMinutes() / 15);
			}
			c.setTime(time);
		} else {
			// 默认设置为当前系统时间
			c.setTime(new Date());
		}
	}

	/**
	 * Attached to every shown wheel, so a change on any wheel recomputes the whole selection.
	 */
	private void addChangingListener(WheelView wheel) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView numbericWheelView, int oldValue, int newValue) {
				// Supplies the current year when there is no year wheel.
				Calendar tmpCalendar = Calendar.getInstance();
				tmpCalendar.setTime(new Date());
				// c is cleared and rebuilt from all wheels; a missing wheel gives a fixed value
				// (January, day 1, hour 0, minute 0) instead of the previous one.
				c.clear();
				// 重新设置对应的年月日
				if(year!=null){
					c.set(Calendar.YEAR, year.getCurrentItem() + beginYear);
				}else{
					c.set(Calendar.YEAR, tmpCalendar.get(Calendar.YEAR));
				}
				if(month!=null){
					c.set(Calendar.MONTH, month.getCurrentItem());
				}else{
					c.set(Calendar.MONTH, 0);
				}
				
				// 根据年月重新设置日
				if(date!=null){
					int curDate = date.getCurrentItem();
					// Computed after year and month are set, so it is the length of the newly
					// selected month.
					int maxDate = c.getActualMaximum(Calendar.DATE);
					date.setAdapter(new NumericWheelAdapter(1, maxDate, "%02d"));
					// An index past the new month's end resets to 0, e.g. day 31 (index 30) in a
					// 30-day month becomes day 1, not the last day.
					date.setCurrentItem(curDate > maxDate - 1 ? 0 : curDate);
					c.set(Calendar.DAY_OF_MONTH, date.getCurrentItem() + 1);
				}else{
					c.set(Calendar.DAY_OF_MONTH, 1);
				}
				if(hour!=null){
					c.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
				}else{
					c.set(Calendar.HOUR_OF_DAY, 0);
				}
				if(minute!=null){
					// Stores the wheel index unchanged, so in quarter-hour mode MINUTE holds 0 to
					// 3.
					c.set(Calendar.MINUTE, minute.getCurrentItem());
				}else{
					c.set(Calendar.MINUTE, 0);
				}
				// 触发回调事件
				if (onTimeChangeListener != null) {
					// Passes the formatted string, not c.
					onTimeChangeListener.onTimeChange(getCurrentTime());
				}
			}
		});
	}

	/**
	 * Receives the text built by getCurrentTime after each wheel change.
	 */
	public interface OnTimeChangeListener {
		void onTimeChange(String time);
	}
}
