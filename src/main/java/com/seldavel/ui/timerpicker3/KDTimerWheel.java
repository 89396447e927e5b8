package com.seldavel.ui.timerpicker3;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Date range picker: a begin and an end date, each on year/month/day wheels (timerpicker2's
 * picker). Dates are reported as yyyy/MM/dd. Call setDefaultTime before create(); create() reports
 * the range it shows, and every turn of a wheel reports it again.
 */
public class KDTimerWheel extends LinearLayout {

	private com.seldavel.ui.timerpicker2.KDTimerWheel beginWheel;
	private com.seldavel.ui.timerpicker2.KDTimerWheel endWheel;
	private Date defaultTime;
	private OnTimeChangeListener onTimeChangeListener;

	public KDTimerWheel(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
		this.onTimeChangeListener = onTimeChangeListener;
	}

	/** Both dates start here; null means today. */
	public void setDefaultTime(Date time) {
		this.defaultTime = time;
	}

	public void create() {
		removeAllViews();
		beginWheel = addDateWheel("开始日期");
		endWheel = addDateWheel("结束日期");
		notifyChange();
	}

	private com.seldavel.ui.timerpicker2.KDTimerWheel addDateWheel(String title) {
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setPadding(30, 10, 30, 0);
		addView(titleView);
		com.seldavel.ui.timerpicker2.KDTimerWheel wheel = new com.seldavel.ui.timerpicker2.KDTimerWheel(getContext());
		wheel.setShowHour(false);
		wheel.setShowMinute(false);
		// Each wheel keeps its own copy, so the caller's Date is not shared.
		wheel.setDefaultTime(defaultTime == null ? null : new Date(defaultTime.getTime()));
		wheel.setOnTimeChangeListener(new com.seldavel.ui.timerpicker2.KDTimerWheel.OnTimeChangeListener() {
			@Override
			public void onTimeChange(String time) {
				notifyChange();
			}
		});
		wheel.create();
		addView(wheel);
		return wheel;
	}

	private void notifyChange() {
		if (onTimeChangeListener != null && beginWheel != null && endWheel != null) {
			onTimeChangeListener.onTimeChange(beginWheel.getCurrentTime().replace('-', '/'),
					endWheel.getCurrentTime().replace('-', '/'));
		}
	}

	public interface OnTimeChangeListener {
		void onTimeChange(String begin, String end);
	}
}
