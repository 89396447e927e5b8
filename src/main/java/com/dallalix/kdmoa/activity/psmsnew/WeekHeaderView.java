package com.dallalix.kdmoa.activity.psmsnew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * Week strip above the day view: the seven days (Monday to Sunday) of the selected day's week, the
 * selected day in a filled circle and today in blue. Tapping a day selects it; swiping moves to the
 * previous or next week and selects its Monday.
 */
public class WeekHeaderView extends View {

	private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};
	private static final int COLOR_ACCENT = Color.parseColor("#3399FF");
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_WEEK = Color.parseColor("#999999");

	private final Paint weekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;
	private final float density;

	private Calendar selectedDay = today();
	private DateSelectedChangeListener dateSelectedChangeListener;
	private ScrollListener scrollListener;

	public WeekHeaderView(Context context) {
		this(context, null);
	}

	public WeekHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		float sp = getResources().getDisplayMetrics().scaledDensity;
		weekPaint.setTextAlign(Paint.Align.CENTER);
		weekPaint.setTextSize(12 * sp);
		weekPaint.setColor(COLOR_WEEK);
		dayPaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setTextSize(15 * sp);
		circlePaint.setColor(COLOR_ACCENT);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = (int) (e.getX() / (getWidth() / 7f));
				Calendar day = weekStart(selectedDay);
				day.add(Calendar.DATE, Math.max(0, Math.min(6, index)));
				selectDay(day);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				Calendar first = weekStart(selectedDay);
				first.add(Calendar.DATE, velocityX < 0 ? 7 : -7);
				selectedDay = first;
				invalidate();
				if (scrollListener != null) {
					scrollListener.onFirstVisibleDayChanged((Calendar) first.clone());
				}
				return true;
			}
		});
	}

	public void setDateSelectedChangeListener(DateSelectedChangeListener dateSelectedChangeListener) {
		this.dateSelectedChangeListener = dateSelectedChangeListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/** Shows the day's week with the day selected; no listener is told. */
	public void setSelectedDay(Calendar day) {
		selectedDay = dayOf(day);
		invalidate();
	}

	private void selectDay(Calendar day) {
		if (isSameDay(day, selectedDay)) {
			return;
		}
		Calendar old = selectedDay;
		selectedDay = day;
		invalidate();
		if (dateSelectedChangeListener != null) {
			dateSelectedChangeListener.onDateSelectedChange((Calendar) old.clone(), (Calendar) day.clone());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) (60 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float h = getHeight();
		float weekY = h * 0.3f;
		float dayCenterY = h * 0.68f;
		Paint.FontMetrics fm = dayPaint.getFontMetrics();
		float dayBaseline = dayCenterY - (fm.ascent + fm.descent) / 2;
		Calendar today = today();
		Calendar day = weekStart(selectedDay);
		for (int i = 0; i < 7; i++) {
			float cx = cellW * i + cellW / 2;
			canvas.drawText(WEEK_NAMES[i], cx, weekY, weekPaint);
			if (isSameDay(day, selectedDay)) {
				canvas.drawCircle(cx, dayCenterY, Math.min(cellW, h * 0.5f) * 0.4f, circlePaint);
				dayPaint.setColor(Color.WHITE);
			} else {
				dayPaint.setColor(isSameDay(day, today) ? COLOR_ACCENT : COLOR_TEXT);
			}
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, dayBaseline, dayPaint);
			day.add(Calendar.DATE, 1);
		}
	}

	/** Monday of the day's week, at midnight. */
	static Calendar weekStart(Calendar day) {
		Calendar c = dayOf(day);
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -offset);
		return c;
	}

	static Calendar dayOf(Calendar time) {
		Calendar c = (Calendar) time.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static Calendar today() {
		return dayOf(Calendar.getInstance());
	}

	static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public interface DateSelectedChangeListener {
		void onDateSelectedChange(Calendar oldSelectedDay, Calendar newSelectedDay);
	}

	public interface ScrollListener {
		void onFirstVisibleDayChanged(Calendar newFirstVisibleDay);
	}
}
