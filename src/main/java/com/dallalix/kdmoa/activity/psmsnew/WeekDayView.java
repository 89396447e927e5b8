package com.dallalix.kdmoa.activity.psmsnew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Timeline of one day: hour rows scrolled vertically, the day's events as coloured blocks (events
 * that overlap share the width), and a red line at the current time. Swiping sideways goes to the
 * next or previous day. Events come from the {@link MonthChangeListener} for the shown month and
 * the months beside it; the hour labels from the {@link DateTimeInterpreter}.
 */
public class WeekDayView extends View {

	private static final int COLOR_LINE = Color.parseColor("#E4E4E4");
	private static final int COLOR_TIME = Color.parseColor("#999999");
	private static final int COLOR_NOW = Color.parseColor("#FF3333");
	private static final int MINUTES_PER_DAY = 24 * 60;

	private final Paint linePaint = new Paint();
	private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint eventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint nowPaint = new Paint();
	private final GestureDetector gestureDetector;
	private final float density;
	private final float hourHeight;
	private final float timeColumnWidth;

	private Calendar currentDay = WeekHeaderView.today();
	/** Whether the scroll listener has been told the first day shown. */
	private boolean firstDayTold;
	private float scrollY;
	private float dragX;
	private boolean horizontalDrag;
	private boolean longPressedEmpty;
	private Calendar longPressTime;

	/** Events of the fetched months, and the month (year * 12 + month) they were fetched around. */
	private List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
	private int fetchedMonth = -1;
	private boolean refreshEvents = true;
	/** Blocks drawn in the last frame, for taps. */
	private final List<EventRect> eventRects = new ArrayList<EventRect>();

	private MonthChangeListener monthChangeListener;
	private EventClickListener eventClickListener;
	private EventLongPressListener eventLongPressListener;
	private EmptyViewClickListener emptyViewClickListener;
	private EmptyViewLongPressListener emptyViewLongPressListener;
	private EmptyViewLongTouchPressListener emptyViewLongTouchPressListener;
	private ScrollListener scrollListener;
	/** The labels: "09:00", "3月5日", "三" and "星期三". */
	private final DateTimeInterpreter dateTimeInterpreter = new DateTimeInterpreter() {
		public String interpretDate(Calendar date) {
			return new SimpleDateFormat("M月d日", Locale.CHINA).format(date.getTime());
		}

		public String interpretTime(int hour) {
			return (hour < 10 ? "0" : "") + hour + ":00";
		}

		public String interpretWeek(int dayofweek) {
			return "日一二三四五六".substring(dayofweek - 1, dayofweek);
		}

		public String interpretWeekly(Calendar date) {
			return new SimpleDateFormat("EEEE", Locale.CHINA).format(date.getTime());
		}
	};

	public WeekDayView(Context context) {
		this(context, null);
	}

	public WeekDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		float sp = getResources().getDisplayMetrics().scaledDensity;
		hourHeight = 56 * density;
		timeColumnWidth = 52 * density;
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(1);
		timePaint.setColor(COLOR_TIME);
		timePaint.setTextSize(12 * sp);
		timePaint.setTextAlign(Paint.Align.RIGHT);
		eventTextPaint.setColor(Color.WHITE);
		eventTextPaint.setTextSize(12 * sp);
		nowPaint.setColor(COLOR_NOW);
		nowPaint.setStrokeWidth(2 * density);
		scrollY = 8 * hourHeight;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (!horizontalDrag && Math.abs(dy) >= Math.abs(dx)) {
					scrollBy(distanceY);
				} else {
					horizontalDrag = true;
					dragX = dx;
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				EventRect hit = eventAt(e.getX(), e.getY());
				if (hit != null) {
					if (eventClickListener != null) {
						eventClickListener.onEventClick(hit.event, new RectF(hit.rect));
					}
				} else if (e.getX() > timeColumnWidth) {
					if (emptyViewClickListener != null) {
						emptyViewClickListener.onEmptyViewClicked(timeAt(e.getY()));
					}
					if (scrollListener != null) {
						scrollListener.onSelectedDaeChange((Calendar) currentDay.clone());
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				EventRect hit = eventAt(e.getX(), e.getY());
				if (hit != null) {
					if (eventLongPressListener != null) {
						eventLongPressListener.onEventLongPress(hit.event, new RectF(hit.rect));
					}
				} else if (e.getX() > timeColumnWidth) {
					longPressedEmpty = true;
					longPressTime = timeAt(e.getY());
					if (emptyViewLongPressListener != null) {
						emptyViewLongPressListener.onEmptyViewLongPress((Calendar) longPressTime.clone());
					}
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			horizontalDrag = false;
			longPressedEmpty = false;
			dragX = 0;
		}
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (horizontalDrag && Math.abs(dragX) > getWidth() / 5f) {
				changeDay(dragX < 0 ? 1 : -1);
			}
			if (longPressedEmpty && emptyViewLongTouchPressListener != null) {
				emptyViewLongTouchPressListener.onEmptyViewLongTouchPress((Calendar) longPressTime.clone());
			}
			horizontalDrag = false;
			longPressedEmpty = false;
		}
		return true;
	}

	private void scrollBy(float dy) {
		float max = Math.max(0, 24 * hourHeight - getHeight());
		scrollY = Math.max(0, Math.min(max, scrollY + dy));
		invalidate();
	}

	private void changeDay(int days) {
		Calendar old = (Calendar) currentDay.clone();
		currentDay.add(Calendar.DATE, days);
		invalidate();
		if (scrollListener != null) {
			scrollListener.onFirstVisibleDayChanged((Calendar) currentDay.clone(), old);
		}
	}

	/** Shows the given day; no listener is told. */
	public void goToDate(Calendar date) {
		currentDay = WeekHeaderView.dayOf(date);
		invalidate();
	}

	/** Fetches the events again before the next drawing. */
	public void notifyDatasetChanged() {
		refreshEvents = true;
		invalidate();
	}

	private Calendar timeAt(float y) {
		int minutes = (int) ((y + scrollY) / hourHeight * 60);
		minutes = Math.max(0, Math.min(MINUTES_PER_DAY - 1, minutes));
		Calendar time = (Calendar) currentDay.clone();
		time.set(Calendar.HOUR_OF_DAY, minutes / 60);
		time.set(Calendar.MINUTE, minutes % 60);
		return time;
	}

	private EventRect eventAt(float x, float y) {
		for (EventRect r : eventRects) {
			if (r.rect.contains(x, y)) {
				return r;
			}
		}
		return null;
	}

	/** Loads the events of the month before, the month of and the month after the shown day. */
	private void fetchEventsIfNeeded() {
		int month = currentDay.get(Calendar.YEAR) * 12 + currentDay.get(Calendar.MONTH);
		if (!refreshEvents && month == fetchedMonth) {
			return;
		}
		refreshEvents = false;
		fetchedMonth = month;
		List<WeekViewEvent> fetched = new ArrayList<WeekViewEvent>();
		if (monthChangeListener != null) {
			for (int m = month - 1; m <= month + 1; m++) {
				List<WeekViewEvent> list = monthChangeListener.onMonthChange(m / 12, m % 12 + 1);
				if (list != null) {
					for (WeekViewEvent e : list) {
						if (!fetched.contains(e)) {
							fetched.add(e);
						}
					}
				}
			}
		}
		events = fetched;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!firstDayTold && scrollListener != null) {
			firstDayTold = true;
			scrollListener.onFirstVisibleDayChanged((Calendar) currentDay.clone(), null);
		}
		fetchEventsIfNeeded();
		int width = getWidth();

		// Hour rows and labels.
		Paint.FontMetrics fm = timePaint.getFontMetrics();
		for (int hour = 0; hour <= 24; hour++) {
			float y = hour * hourHeight - scrollY;
			if (y < -hourHeight || y > getHeight() + hourHeight) {
				continue;
			}
			canvas.drawLine(timeColumnWidth, y, width, y, linePaint);
			if (hour < 24) {
				String label = dateTimeInterpreter.interpretTime(hour);
				canvas.drawText(label, timeColumnWidth - 6 * density, y - (fm.ascent + fm.descent) / 2, timePaint);
			}
		}
		canvas.drawLine(timeColumnWidth, 0, timeColumnWidth, getHeight(), linePaint);

		drawEvents(canvas, width);

		// The current time, when the shown day is today.
		Calendar now = Calendar.getInstance();
		if (WeekHeaderView.isSameDay(now, currentDay)) {
			float y = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * hourHeight / 60 - scrollY;
			canvas.drawLine(timeColumnWidth, y, width, y, nowPaint);
		}
	}

	private void drawEvents(Canvas canvas, int width) {
		eventRects.clear();
		long dayStart = currentDay.getTimeInMillis();
		Calendar next = (Calendar) currentDay.clone();
		next.add(Calendar.DATE, 1);
		long dayEnd = next.getTimeInMillis();

		List<WeekViewEvent> today = new ArrayList<WeekViewEvent>();
		for (WeekViewEvent e : events) {
			if (e.getStartTime() == null || e.getEndTime() == null) {
				continue;
			}
			if (e.getStartTime().getTimeInMillis() < dayEnd && e.getEndTime().getTimeInMillis() > dayStart) {
				today.add(e);
			}
		}
		Collections.sort(today, new Comparator<WeekViewEvent>() {
			@Override
			public int compare(WeekViewEvent a, WeekViewEvent b) {
				return a.getStartTime().compareTo(b.getStartTime());
			}
		});

		// Overlapping events form a group; each takes a column of the group.
		List<WeekViewEvent> group = new ArrayList<WeekViewEvent>();
		List<Long> columnEnds = new ArrayList<Long>();
		List<Integer> columns = new ArrayList<Integer>();
		long groupEnd = Long.MIN_VALUE;
		for (WeekViewEvent e : today) {
			long start = e.getStartTime().getTimeInMillis();
			if (!group.isEmpty() && start >= groupEnd) {
				drawGroup(canvas, width, group, columns, columnEnds.size(), dayStart, dayEnd);
				group.clear();
				columns.clear();
				columnEnds.clear();
			}
			long end = e.getEndTime().getTimeInMillis();
			int column = -1;
			for (int i = 0; i < columnEnds.size(); i++) {
				if (columnEnds.get(i) <= start) {
					column = i;
					columnEnds.set(i, end);
					break;
				}
			}
			if (column < 0) {
				column = columnEnds.size();
				columnEnds.add(end);
			}
			group.add(e);
			columns.add(column);
			groupEnd = group.size() == 1 ? end : Math.max(groupEnd, end);
		}
		if (!group.isEmpty()) {
			drawGroup(canvas, width, group, columns, columnEnds.size(), dayStart, dayEnd);
		}
	}

	private void drawGroup(Canvas canvas, int width, List<WeekViewEvent> group, List<Integer> columns,
						   int columnCount, long dayStart, long dayEnd) {
		float gap = 2 * density;
		float areaLeft = timeColumnWidth + gap;
		float columnWidth = (width - areaLeft - gap) / columnCount;
		float minuteHeight = hourHeight / 60;
		for (int i = 0; i < group.size(); i++) {
			WeekViewEvent e = group.get(i);
			long start = Math.max(dayStart, e.getStartTime().getTimeInMillis());
			long end = Math.min(dayEnd, e.getEndTime().getTimeInMillis());
			float top = (start - dayStart) / 60000f * minuteHeight - scrollY;
			float bottom = (end - dayStart) / 60000f * minuteHeight - scrollY;
			float left = areaLeft + columns.get(i) * columnWidth;
			RectF rect = new RectF(left, top + 1, left + columnWidth - gap, bottom - 1);
			if (rect.bottom < 0 || rect.top > getHeight()) {
				continue;
			}
			eventPaint.setColor(e.getColor() != 0 ? e.getColor() : COLOR_TIME);
			canvas.drawRoundRect(rect, 3 * density, 3 * density, eventPaint);
			if (e.getName() != null) {
				float pad = 4 * density;
				CharSequence text = TextUtils.ellipsize(e.getName(), eventTextPaint,
						Math.max(0, rect.width() - 2 * pad), TextUtils.TruncateAt.END);
				canvas.save();
				canvas.clipRect(rect);
				canvas.drawText(text.toString(), rect.left + pad, rect.top + pad - eventTextPaint.ascent(), eventTextPaint);
				canvas.restore();
			}
			eventRects.add(new EventRect(e, rect));
		}
	}

	private static class EventRect {
		final WeekViewEvent event;
		final RectF rect;

		EventRect(WeekViewEvent event, RectF rect) {
			this.event = event;
			this.rect = rect;
		}
	}

	public void setMonthChangeListener(MonthChangeListener monthChangeListener) {
		this.monthChangeListener = monthChangeListener;
		notifyDatasetChanged();
	}

	public void setOnEventClickListener(EventClickListener eventClickListener) {
		this.eventClickListener = eventClickListener;
	}

	public void setEventLongPressListener(EventLongPressListener eventLongPressListener) {
		this.eventLongPressListener = eventLongPressListener;
	}

	public void setEmptyViewClickListener(EmptyViewClickListener emptyViewClickListener) {
		this.emptyViewClickListener = emptyViewClickListener;
	}

	public void setEmptyViewLongPressListener(EmptyViewLongPressListener emptyViewLongPressListener) {
		this.emptyViewLongPressListener = emptyViewLongPressListener;
	}

	public void setmEmptyViewLongTouchPressListener(EmptyViewLongTouchPressListener emptyViewLongTouchPressListener) {
		this.emptyViewLongTouchPressListener = emptyViewLongTouchPressListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface MonthChangeListener {
		/** Events of a month; month is 1-based. */
		List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
	}

	public interface EventClickListener {
		void onEventClick(WeekViewEvent event, RectF eventRect);
	}

	public interface EventLongPressListener {
		void onEventLongPress(WeekViewEvent event, RectF eventRect);
	}

	public interface EmptyViewClickListener {
		void onEmptyViewClicked(Calendar time);
	}

	public interface EmptyViewLongPressListener {
		void onEmptyViewLongPress(Calendar time);
	}

	/** Told when the finger is lifted after a long press on an empty place. */
	public interface EmptyViewLongTouchPressListener {
		void onEmptyViewLongTouchPress(Calendar time);
	}

	public interface ScrollListener {
		/** The shown day changed by a swipe. */
		void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay);

		/** A day was picked by tapping the view. */
		void onSelectedDaeChange(Calendar selectedDate);
	}
}
