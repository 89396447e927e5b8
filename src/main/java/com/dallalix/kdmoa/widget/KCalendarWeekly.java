/*
 * Shows one Monday-to-Sunday week as a row of seven tappable day cells, and flinging sideways
 * moves to the next or previous week. Two identical pages live inside the flipper.
 * refreashCalendarDate builds the week around currDate into the dates array and repaints whichever
 * page currentCalendar points at. nextWeek and lastWeek switch that pointer to the hidden page
 * before repainting, then slide that page in. Cell taps report row, column and the cell's Date,
 * and the end of the slide reports the new currDate. Marks come from marksSet and marksMap and
 * show up only on the next repaint.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.seldavel.ui.common.CycleView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KCalendarWeekly extends ViewFlipper implements GestureDetector.OnGestureListener, Animation.AnimationListener {
	private LinearLayout firstCalendar;
	private LinearLayout secondCalendar;
	/**
	 * Page that refreashCalendarDate and getDateView draw on; it always points at firstCalendar or
	 * secondCalendar. Navigation switches it to the hidden page before repainting, so the visible
	 * page is untouched until the slide starts.
	 */
	private LinearLayout currentCalendar;
	private GestureDetector gd;
	private Animation push_left_in;
	private Animation push_left_out;
	private Animation push_right_in;
	private Animation push_right_out;
	/**
	 * One row of seven cells; drawFrame, getDateView and the tap handler all assume each row is
	 * followed by exactly one divider view when they compute child indices.
	 */
	private int ROWS_TOTAL = 1;
	private int COLS_TOTAL = 7;
	private int calendarYear;
	private int calendarMonth;
	/**
	 * Dates of the shown week indexed [row][col]; rewritten on every repaint and read by the tap
	 * handler and getDateFromIndex.
	 */
	private Date[][] dates = new Date[ROWS_TOTAL][COLS_TOTAL];
	/**
	 * Date strings to mark; each is parsed with Util4Date.toDate on every repaint and matched to a
	 * cell by year, month and day only.
	 */
	private Set<String> marksSet = new HashSet<String>();
	/**
	 * Optional color per mark, keyed by the exact string passed to addMark; a mark with no entry
	 * here ends up gray.
	 */
	private Map<String, String> marksMap = new HashMap<String, String>();
	/**
	 * Today as of construction; it is never reassigned, so the today highlight stays on that day
	 * for the life of the view.
	 */
	private Date thisday = new Date();
	/**
	 * Day the shown week is built around; changed by showCalendar, setCurrDateDate and by
	 * seven-day steps in nextWeek and lastWeek.
	 */
	private Date currDate = new Date();

	public static final int COLOR_BG_DAY_WRITE_NOT_WORKDAY = Color
			.parseColor("#ffff6600");
	public static final int COLOR_TX_THIS_MONTH_DAY = Color
			.parseColor("#ff333333");
	public static final int COLOR_TX_OTHER_MONTH_DAY = Color
			.parseColor("#ff999999");
	public static final int COLOR_BG_CALENDAR = Color.parseColor("#ffffffff");
	public static final int COLOR_LINE = Color.parseColor("#ffdddddd");
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	/**
	 * Only stores the date; nothing is repainted until refreash, showCalendar or a week flip.
	 */
	public void setCurrDateDate(Date date) {
		currDate = date;
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, Date date);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(Date date);
	}

	public KCalendarWeekly(Context context) {
		super(context);
		init();
	}

	public KCalendarWeekly(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// ----------- Initialize ----------

	@SuppressWarnings("deprecation")
	private void init() {

		KCalendarWeekly.this.setBackgroundColor(COLOR_BG_CALENDAR);
		gd = new GestureDetector(this);
		// Setup animation
		push_left_in = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_in);
		push_left_in.setDuration(800);
		push_left_out = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_out);
		push_left_out.setDuration(800);
		push_right_in = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_in);
		push_right_in.setDuration(800);
		push_right_out = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_out);
		push_right_out.setDuration(800);

		// Only the incoming animations get the listener, so onAnimationEnd fires once per flip,
		// after the new week has finished sliding in.
		push_left_in.setAnimationListener(this);
		push_right_in.setAnimationListener(this);

		firstCalendar = new LinearLayout(getContext());
		firstCalendar.setOrientation(LinearLayout.VERTICAL);
		firstCalendar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		firstCalendar.setBackgroundColor(COLOR_BG_CALENDAR);

		secondCalendar = new LinearLayout(getContext());
		secondCalendar.setOrientation(LinearLayout.VERTICAL);
		secondCalendar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		secondCalendar.setBackgroundColor(COLOR_BG_CALENDAR);

		// The flipper shows its first child initially, so the first repaint must target that page.
		currentCalendar = firstCalendar;

		addView(firstCalendar);
		addView(secondCalendar);

		drawFrame(firstCalendar);
		drawFrame(secondCalendar);

		// currDate already holds the construction time here because field initializers run before
		// the constructor body calls init.
		calendarYear = currDate.getYear() + 1900;
		calendarMonth = currDate.getMonth();

		refreashCalendarDate();

	}

	private void drawFrame(LinearLayout oneCalendar) {
		for (int i = 0; i < ROWS_TOTAL; i++) {
			LinearLayout rowView = new LinearLayout(getContext());

			rowView.setOrientation(LinearLayout.HORIZONTAL);
			// Height 0 with weight 1 makes rows share the page height equally; with one row it
			// fills the page except the 1-pixel divider.
			rowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					0, 1));
			oneCalendar.addView(rowView);

			View lineView = new View(getContext());
			lineView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					1));
			lineView.setBackgroundColor(COLOR_LINE);
			oneCalendar.addView(lineView);

			for (int j = 0; j < COLS_TOTAL; j++) {
				RelativeLayout colView = new RelativeLayout(getContext());
				// Width 0 with weight 1 gives the seven cells equal widths.
				colView.setLayoutParams(new LinearLayout.LayoutParams(0,
						LayoutParams.FILL_PARENT, 1));
				rowView.addView(colView);

				// The position is derived from the view tree at click time rather than captured
				// from i and j, then the date is read from the last repaint.
				colView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int row = 0;
						int col = 0;

						ViewGroup itemView = (ViewGroup) v.getParent();

						for (int i = 0; i < itemView.getChildCount(); i++) {
							if (v.equals(itemView.getChildAt(i))) {
								col = i;
								break;
							}
						}

						ViewGroup wrapper = (ViewGroup) itemView.getParent();

						// each row is followed by a divider line, so rows sit at even indices
						for (int i = 0; i < wrapper.getChildCount(); i++) {
							if (itemView.equals(wrapper.getChildAt(i))) {
								row = i / 2;
								break;
							}
						}
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(row, col,
									dates[row][col]);
						}
					}
				});
			}
		}
	}

	// ------ Show Date Line Ruler ---------

	private void refreashCalendarDate() {
		// Date.getDay returns 0 for Sunday to 6 for Saturday; leftSideDrawDays is how many days
		// back the Monday of currDate's week lies, e.g. Wednesday (3) gives 2 and Sunday (0) gives
		// 6.
		int calendarWeeklyFirstWeekday = currDate.getDay();
		int leftSideDrawDays;
		if (calendarWeeklyFirstWeekday == 1) {
			leftSideDrawDays = 0;
		} else if (calendarWeeklyFirstWeekday == 0) {
			leftSideDrawDays = 6;
		} else {
			leftSideDrawDays = calendarWeeklyFirstWeekday - 1;
		}
		int rightSideDrawDays = COLS_TOTAL - leftSideDrawDays;
		// 86,400,000 ms, which fits in an int before it is widened to long in the multiplication
		// below.
		long oneDayMs = 1000 * 60 * 60 * 24;
		// 显示起始日期的计算
		long currDayMs = currDate.getTime();
		for (int cell = 0; cell < COLS_TOTAL * ROWS_TOTAL; cell++)
		{
			// Cell c holds currDate shifted by c - leftSideDrawDays whole days, keeping its time
			// of day; for a Wednesday the cells run from two days before to four days after.
			Date date = new Date(currDayMs - (leftSideDrawDays - cell)
					* oneDayMs);
			dates[cell / COLS_TOTAL][cell % COLS_TOTAL] = date;
		}

		for (int row = 0; row < ROWS_TOTAL; row++) {
			for (int col = 0; col < COLS_TOTAL; col++) {
				RelativeLayout dateView = getDateView(row, col);
				// Cells are rebuilt from scratch on each repaint, so old circles, texts and marks
				// are removed first.
				dateView.removeAllViews();
				dateView.setGravity(Gravity.CENTER);

				TextView view = new TextView(getContext());
				view.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				view.setGravity(Gravity.CENTER);
				view.setTextSize(14);

				// Today takes priority. If the selected day is also today, it gets a blue filled
				// circle with white text. Otherwise today's number is only blue and the selected
				// day gets the orange circle in the next branch.
				if (isequalsDay(dates[row][col], thisday)) {// 本日
					if (isequalsDay(currDate, thisday)) {
						view.setTextColor(Color.WHITE);
						CycleView todayMark = new CycleView(getContext());
						todayMark.setColor(getResources().getColor(R.color.blue));
						RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
								Util4Density.dip2px(getContext(), 28),
								Util4Density.dip2px(getContext(), 28));
						layout.addRule(RelativeLayout.CENTER_IN_PARENT);
						todayMark.setLayoutParams(layout);
						// The circle is added before the text view, so the number is drawn on top
						// of it.
						dateView.addView(todayMark);
					} else {
						view.setTextColor(getResources().getColor(R.color.blue));
					}
				} else if (isequalsDay(dates[row][col], currDate)) {// 选中日
					view.setTextColor(Color.WHITE);

					CycleView todayMark = new CycleView(getContext());
					todayMark.setColor(getResources().getColor(R.color.orange));
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
							Util4Density.dip2px(getContext(), 28),
							Util4Density.dip2px(getContext(), 28));
					layout.addRule(RelativeLayout.CENTER_IN_PARENT);
					todayMark.setLayoutParams(layout);
					dateView.addView(todayMark);

				} else {

					// Days outside currDate's month are grayed, then Saturday (6) and Sunday (0)
					// override either color.
					if (dates[row][col].getMonth() != currDate.getMonth()) {
						view.setTextColor(COLOR_TX_OTHER_MONTH_DAY);
					} else {
						view.setTextColor(COLOR_TX_THIS_MONTH_DAY);// 设置字的颜色
					}

					if (dates[row][col].getDay() == 0
							|| dates[row][col].getDay() == 6) {
						view.setTextColor(COLOR_BG_DAY_WRITE_NOT_WORKDAY);// 周末
					}
				}

				view.setText("" + dates[row][col].getDate());
				dateView.addView(view);
				// ------------- 标记
				Iterator<String> it = marksSet.iterator();
				String str;
				while (it.hasNext()) {
					str = it.next();
					Date d = Util4Date.toDate(str);
					if (isequalsDay(d,dates[row][col]) == false) {
						continue;
					}

					// If no colors were registered at all, every mark is gray; otherwise marksMap
					// supplies the color, and a missing entry gives null, which setTipColor also
					// turns gray.
					if (marksMap.isEmpty()) {
						showUnWriteMark(dateView);
					} else {
						showMarks(dateView, marksMap.get(str));
					}
					break;
				}

			}
		}
	}

	/**
	 * Compares calendar day only, ignoring time of day; null on either side never matches, so a
	 * null from Util4Date.toDate marks no cell.
	 */
	private boolean isequalsDay(Date d1, Date d2) {
		return d1 != null && d2 != null && d1.getYear() == d2.getYear()
				&& d1.getMonth() == d2.getMonth() && d1.getDate() == d2.getDate();
	}

	/**
	 * Null or empty gives light gray; a leading '#' is parsed as a color string, anything else as
	 * a decimal int color such as "-65536", and non-numeric text throws NumberFormatException.
	 */
	private void setTipColor(CycleView mark, String color) {
		if (TextUtils.isEmpty(color)) {
			mark.setColor(Color.parseColor("#ffbbbbbb"));
		} else {
			if (color.startsWith("#")) {
				mark.setColor(Color.parseColor(color));
			} else
				mark.setColor(Integer.parseInt(color));
		}
	}

	private void showMarks(RelativeLayout dateView, String color) {
		CycleView status = new CycleView(getContext());
		// The id lets the mark be placed BELOW this view; each cell gets at most one status view
		// because the mark loop breaks after the first match.
		status.setId(R.id._status);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				Util4Density.dip2px(getContext(), 28),
				Util4Density.dip2px(getContext(), 28));
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		status.setLayoutParams(layout);
		// The 28dp circle is invisible and only reserves the same space as the today or selected
		// circle, so the 4dp mark sits just under that area.
		status.setColor(Color.TRANSPARENT);

		CycleView mark = new CycleView(getContext());
		RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(
				Util4Density.dip2px(getContext(), 4),
				LayoutParams.FILL_PARENT);
		layout1.addRule(RelativeLayout.BELOW, status.getId());
		layout1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mark.setLayoutParams(layout1);

		setTipColor(mark, color);

		dateView.addView(status);
		dateView.addView(mark);
	}

	private void showUnWriteMark(RelativeLayout dateView) {
		showMarks(dateView, null);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reports currDate, which nextWeek or lastWeek had already moved before the flip started.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(currDate);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Redraws the visible page without animation and without calling the date-changed listener.
	 */
	public void showCalendar(Date currDate) {
		this.currDate = currDate;
		calendarYear = currDate.getYear() + 1900;
		calendarMonth = currDate.getMonth();

		refreashCalendarDate();
	}

	public synchronized void nextWeek() {
		if (currentCalendar == firstCalendar) {
			currentCalendar = secondCalendar;
		} else {
			currentCalendar = firstCalendar;
		}
		setInAnimation(push_left_in);
		setOutAnimation(push_left_out);
		if (calendarMonth == 11) {
			calendarYear++;
			calendarMonth = 0;
		} else {
			calendarMonth++;
		}

		{
			// 604,800,000 ms, still within int range before widening.
			currDate = new Date(currDate.getTime() + 1000 * 60 * 60 * 24 * 7);
		}

		refreashCalendarDate();

		// showNext must follow the repaint so the incoming page already shows the new week; with
		// two pages it always brings in the other one.
		showNext();
	}

	public synchronized void lastWeek() {
		if (currentCalendar == firstCalendar) {
			currentCalendar = secondCalendar;
		} else {
			currentCalendar = firstCalendar;
		}

		setInAnimation(push_right_in);
		setOutAnimation(push_right_out);

		if (calendarMonth == 0) {
			calendarYear--;
			calendarMonth = 11;
		} else {
			calendarMonth--;
		}
		{
			// Same seven-day step as nextWeek, but backwards, followed by showPrevious with the
			// push-right animations.
			currDate = new Date(currDate.getTime() - 1000 * 60 * 60 * 24 * 7);
		}

		refreashCalendarDate();

		showPrevious();
	}

	
	/**
	 * 
	 * @param date
	 *            date string, parsed with Util4Date.toDate
	 */
	public void addMark(String date) {
		// Duplicate strings are ignored; the mark appears after the next repaint.
		marksSet.add(date);
	}
	/**
	 * 
	 * @param date
	 *            date string, parsed with Util4Date.toDate
	 * @param color
	 *            "#"-prefixed color or integer color value
	 */
	public void addMark(String date, String color) {
		marksSet.add(date);
		// Adding the same string again replaces its color.
		marksMap.put(date, color);
	}

	public void refreash() {
		refreashCalendarDate();
	}

	/**
	 * Year is an offset from 1900, as Date.getYear returns; e.g. year 124 and month 1 (February)
	 * give 29.
	 */
	private int getMonthDaysNum(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear drops the current day of month, so setting a shorter month cannot roll over into
		// the next one (e.g. the 31st into a 30-day month).
		cal.clear();
		cal.set(Calendar.YEAR, year + 1900);

		cal.set(Calendar.MONTH, month);

		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 获取要表示的天 view
	 */
	private RelativeLayout getDateView(int row, int col) {
		// Child row*2 because every row is followed by its divider line.
		LinearLayout templet = (LinearLayout) currentCalendar.getChildAt(row * 2);
		RelativeLayout dateView = (RelativeLayout) templet.getChildAt(col);
		return dateView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before the day cells do, so a fling that starts on a cell
		// still changes the week.
		if (gd != null && gd.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	// ---------- OnGestureListener Implements ----------
	// 继承ViewFlipper需要实现的手势接口

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 左右滑动监听器
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// More than 20 px of horizontal travel decides the direction: start x 300 and end x 250
		// gives 50, a leftward fling to the next week; the reverse gives -50 and the previous
		// week. Smaller travel does nothing.
		if (e1.getX() - e2.getX() > 20) {
			nextWeek();
		} else if (e1.getX() - e2.getX() < -20) {
			lastWeek();
		}
		return false;
	}

	// --------------------------------------------------

	public OnCalendarClickListener getOnCalendarClickListener() {
		return onCalendarClickListener;
	};

	public void setOnCalendarClickListener(
			OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return onCalendarDateChangedListener;
	};

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	public void clearAll() {
		// Marks already drawn stay until the next repaint.
		marksSet.clear();
		marksMap.clear();
	}

	public Date getDateFromIndex(int index) {

		// Index is the column 0 to 6 of the single row, from the last repaint; other values throw
		// ArrayIndexOutOfBoundsException.
		return dates[0][index];
	}
}
