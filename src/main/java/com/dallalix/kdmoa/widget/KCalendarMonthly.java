/*
 * A month calendar widget that flips between two identical 6×7 grids of day cells, with a slide
 * animation on each flip. Each grid is built once, with every row followed by a one-pixel divider
 * view, so row r sits at child index 2r. refreashCalendarDate fills the shared dates array and
 * rebuilds the cells of currentCalendar. nextMonth and lastMonth first switch currentCalendar to
 * the hidden grid, redraw it for the new month, and then flip to it; when the incoming animation
 * ends, the date-changed listener is told the new year and month. Marks and the selected date are
 * only stored, and they appear at the next redraw.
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;

/**
 * A horizontal fling changes the month through the GestureDetector callbacks, and a tap on a cell
 * reports its row, column and date.
 */
public class KCalendarMonthly extends ViewFlipper implements GestureDetector.OnGestureListener, Animation.AnimationListener {

    /**
     * Weekend text colour, applied only to Saturdays and Sundays of the displayed month.
     */
    public static final int COLOR_BG_DAY_WRITE_NOT_WORKDAY = Color.parseColor("#ffff6600");
    public static final int COLOR_TX_THIS_MONTH_DAY = Color.parseColor("#ff333333");
    public static final int COLOR_TX_OTHER_MONTH_DAY = Color.parseColor("#ff999999");
    public static final int COLOR_BG_CALENDAR = Color.parseColor("#ffffffff");
    public static final int COLOR_LINE = Color.parseColor("#ffdddddd");

    /**
     * refreashCalendarDate and getDateView always write into currentCalendar, which alternates
     * between firstCalendar and secondCalendar.
     */
    private LinearLayout currentCalendar, firstCalendar, secondCalendar;
    /**
     * Holds the 42 dates of the grid most recently drawn, row-major; both grids read it, so a
     * click always reports dates of the last refresh.
     */
    private Date[][] dates;

    /**
     * thisday is "today" as captured at construction and never updated, currDate is the
     * highlighted selection, and calendarMonthFirstDay is the 1st of the displayed month.
     */
    private Date thisday, calendarMonthFirstDay, currDate;
    /**
     * calendarYear is a full year, not offset by 1900; calendarMonth is 0-based, 0 to 11.
     */
    private int calendarYear, calendarMonth;
    private Animation push_left_in, push_left_out, push_right_in, push_right_out;

    private GestureDetector gd;
    private int ROWS_TOTAL = 6;
    private int COLS_TOTAL = 7;// 星期

    /**
     * Mark keys are date strings parsed by Util4Date.toDate at each redraw; marksMap optionally
     * gives each key a colour.
     */
    private Set<String> marksSet;
    private Map<String, String> marksMap;

    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    /**
     * Only stores the date; the highlight moves at the next redraw.
     */
    public void setCurrMonthlyDateDate(Date suspendDate) {
        currDate = suspendDate;
    }

    /**
     * The fields must be set before init(), because init() ends with a redraw that reads them.
     */
    public KCalendarMonthly(Context context) {
        super(context);
        dates = new Date[ROWS_TOTAL][COLS_TOTAL];
        thisday = new Date();
        currDate = new Date();
        marksSet = new HashSet<String>();
        marksMap = new HashMap<String, String>();
        init();
    }

    public KCalendarMonthly(Context context, AttributeSet attrs) {
        super(context, attrs);
        dates = new Date[ROWS_TOTAL][COLS_TOTAL];
        thisday = new Date();
        currDate = new Date();
        marksSet = new HashSet<String>();
        marksMap = new HashMap<String, String>();
        init();
    }

    /**
     * The frames must be drawn before refreashCalendarDate, because getDateView looks cells up by
     * child index.
     */
    private void init() {
        setBackgroundColor(COLOR_BG_CALENDAR);
        gd = new GestureDetector(this);
        push_left_in = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        // Every duration is overridden to 600 ms, whatever the animation resource says.
        push_left_in.setDuration(600);
        push_left_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out);
        push_left_out.setDuration(600);
        push_right_in = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
        push_right_in.setDuration(600);
        push_right_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
        push_right_out.setDuration(600);

        // Only the incoming animations get the listener, so onAnimationEnd fires once per flip,
        // not twice.
        push_left_in.setAnimationListener(this);
        push_right_in.setAnimationListener(this);

        firstCalendar = new LinearLayout(getContext());
        firstCalendar.setOrientation(LinearLayout.VERTICAL);
        firstCalendar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        firstCalendar.setBackgroundColor(COLOR_BG_CALENDAR);
        secondCalendar = new LinearLayout(getContext());
        secondCalendar.setOrientation(LinearLayout.VERTICAL);
        secondCalendar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        firstCalendar.setBackgroundColor(COLOR_BG_CALENDAR);

        // firstCalendar is added first, so it is the child the flipper shows at the start.
        currentCalendar = firstCalendar;

        addView(firstCalendar); // 添加到容器中
        addView(secondCalendar);
        drawFrame(firstCalendar);
        drawFrame(secondCalendar);

        // Date.getYear() counts from 1900 and getMonth() is 0-based, hence the +1900 here and the
        // -1900 in the constructor below.
        calendarYear = thisday.getYear() + 1900;
        calendarMonth = thisday.getMonth();
        calendarMonthFirstDay = new Date(calendarYear - 1900, calendarMonth, 1);
        refreashCalendarDate();
    }

    /**
     * Logs changes to VISIBLE or GONE, then applies the visibility as usual.
     */
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            System.out.println("CalendarView VISIBLE");
        } else if (visibility == GONE) {
            System.out.println("CalendarView GONE");
        }
        super.setVisibility(visibility);
    };

    // 画表格 横线
    private void drawFrame(LinearLayout oneCalendar) {
        // Each pass adds a row at child index 2i and a divider at 2i+1; getDateView, getRowView
        // and the click handler below all depend on this layout.
        for (int i = 0; i < ROWS_TOTAL; i++) { // 6行，7列（星期）
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            oneCalendar.addView(rowView);

            View lineView = new View(getContext());
            lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            lineView.setBackgroundColor(COLOR_LINE);
            oneCalendar.addView(lineView);
            for (int j = 0; j < COLS_TOTAL; j++) {
                RelativeLayout colView = new RelativeLayout(getContext());
                colView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                rowView.addView(colView);
                // Each cell finds its own position at click time rather than capturing i and j,
                // searching its row for the column and the grid for the row.
                colView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup parent = (ViewGroup) v.getParent();
                        int row = 0, col = 0;
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            if (v.equals(parent.getChildAt(i))) {
                                col = i;
                                break;
                            }
                        }
                        ViewGroup pparent = (ViewGroup) parent.getParent();
                        for (int i = 0; i < pparent.getChildCount(); i++) {
                            if (parent.equals(pparent.getChildAt(i))) {
                                // Divider views sit between rows, so the child index is halved;
                                // for example, index 6 gives row 3.
                                row = i / 2;
                                break;
                            }
                        }
                        if (onCalendarClickListener != null) {
                            onCalendarClickListener.onCalendarClick(row, col, dates[row][col]);
                        }
                    }
                });
            }
        }
    }

    /**
     * The grid starts on Monday, while Date.getDay() uses 0 for Sunday; the leading cells taken by
     * the previous month are 6 for a Sunday 1st and weekday−1 otherwise, so a Wednesday (3) gives
     * 2.
     */
    private void refreashCalendarDate() {
        int calendarMonthFirstWeekday = calendarMonthFirstDay.getDay();
        int lastMonthDrawDays = 0;// 上月在本月日历上画
        if (calendarMonthFirstWeekday == 1)
            lastMonthDrawDays = 0;
        else if (calendarMonthFirstWeekday == 0)
            lastMonthDrawDays = 6;
        else
            lastMonthDrawDays = calendarMonthFirstWeekday - 1;
        // 本月
        int thisMonthDrawDays = getMonthDaysNum(calendarMonthFirstDay.getYear(), calendarMonthFirstDay.getMonth());

        // 各个月的日期
        for (int i = 0; i < COLS_TOTAL * ROWS_TOTAL; i++) {
            // Date normalises an out-of-range day: with 2 leading cells, cell 0 gets day −1, two
            // days before the 1st, and days past the month's end roll into the next month.
            Date date = new Date(calendarMonthFirstDay.getYear(), calendarMonthFirstDay.getMonth(), 1 - lastMonthDrawDays + i);
            dates[i / COLS_TOTAL][i % COLS_TOTAL] = date;
        }

        for (int i = 0; i < ROWS_TOTAL; i++) {
            for (int j = 0; j < COLS_TOTAL; j++) {
                RelativeLayout group = getDateView(i, j);
                group.removeAllViews();
                group.setGravity(Gravity.CENTER);

                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);// SP
                // Cell n = i*7+j is in the displayed month when lastMonthDrawDays ≤ n ≤
                // lastMonthDrawDays+monthDays−1; with 2 leading cells and 30 days that means cells
                // 2 to 31, and all others are greyed.
                if (i * 7 + j < lastMonthDrawDays || i * 7 + j > lastMonthDrawDays + thisMonthDrawDays - 1) {
                    textView.setTextColor(COLOR_TX_OTHER_MONTH_DAY);
                } else {
                    if (dates[i][j].getDay() == 0 || dates[i][j].getDay() == 6) {
                        textView.setTextColor(COLOR_BG_DAY_WRITE_NOT_WORKDAY);
                    } else {
                        textView.setTextColor(COLOR_TX_THIS_MONTH_DAY);
                    }
                }
                // Today gets a blue circle with white text when it is also the selection, and blue
                // text otherwise; a selection other than today gets an orange circle.
                if (isequalsDay(dates[i][j], thisday)) { // 标记出今天
                    if (isequalsDay(currDate, thisday)) { // 如果当前选中日期就是今天
                        textView.setTextColor(0xffffffff);
                        CycleView cycle = new CycleView(getContext());
                        cycle.setColor(getResources().getColor(R.color.blue));
                        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                                Util4Density.dip2px(getContext(), 28), Util4Density.dip2px(getContext(), 28));
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        cycle.setLayoutParams(params);
                        group.addView(cycle);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.blue));
                    }
                } else if (isequalsDay(dates[i][j], currDate)) { // 标记出当前日期
                    textView.setTextColor(0xffffffff);
                    CycleView cycle = new CycleView(getContext());
                    cycle.setColor(getResources().getColor(R.color.orange));
                    android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                            Util4Density.dip2px(getContext(), 28), Util4Density.dip2px(getContext(), 28));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cycle.setLayoutParams(params);
                    group.addView(cycle);
                }

                hiddenUnWriteMark(group);

                // The text is added after any circle so that the RelativeLayout draws it on top.
                textView.setText(dates[i][j].getDate() + ""); // 日
                group.addView(textView);

                // Every mark string is parsed again for every cell, and the first matching mark
                // wins.
                for (String string : marksSet) { // 日期标记
                    Date date = Util4Date.toDate(string);
                    if (isequalsDay(date, dates[i][j])) {
                        // With an empty map all marks use the default grey; otherwise the mark's
                        // own colour is used, and a key with no colour gets null, which
                        // setTipColor also turns into grey.
                        if (marksMap.isEmpty()) {
                            // 默认颜色标记
                            showUnWriteMark(group);
                        } else {
                            // 按指定颜色标记
                            showMarks(group, marksMap.get(string));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares only year, month and day, so differing times of day still match; both arguments
     * must be non-null.
     */
    private boolean isequalsDay(Date d1, Date d2) {
        return d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth() && d1.getDate() == d2.getDate();
    }

    /**
     * Hides the two views showMarks creates, found by their tags, if they exist.
     */
    private void hiddenUnWriteMark(RelativeLayout group) {
        CycleView cycle = (CycleView) group.findViewWithTag("flag");
        if (cycle != null) {
            cycle.setVisibility(View.GONE);
        }
        CycleView mark = (CycleView) group.findViewWithTag("mark");
        if (mark != null) {
            mark.setVisibility(View.GONE);
        }
    }

    /**
     * A transparent 28 dp "flag" circle, centred in the cell, serves as the anchor, and the 4 dp
     * "mark" is placed below it; both views are reused by tag when they already exist in the cell.
     */
    private void showMarks(RelativeLayout group, String color) {
        CycleView flag = (CycleView) group.findViewWithTag("flag");
        if (flag == null) {
            flag = new CycleView(getContext());
            flag.setTag("flag");
            // The flag needs an id so that the mark's BELOW rule can refer to it.
            flag.setId(R.id._status);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util4Density.dip2px(getContext(), 28),
                    Util4Density.dip2px(getContext(), 28));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            flag.setLayoutParams(params);
            flag.setColor(Color.TRANSPARENT);
            group.addView(flag);
        }
        CycleView mark = (CycleView) group.findViewWithTag("mark");
        if (mark == null) {
            mark = new CycleView(getContext());
            mark.setTag("mark");
            RelativeLayout.LayoutParams paramsMark = new RelativeLayout.LayoutParams(Util4Density.dip2px(getContext(), 4),
                    LayoutParams.MATCH_PARENT);
            paramsMark.addRule(RelativeLayout.BELOW, flag.getId());
            paramsMark.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mark.setLayoutParams(paramsMark);
            setTipColor(mark, color);
            group.addView(mark);
        } else {
            setTipColor(mark, color);
        }
        flag.setVisibility(View.VISIBLE);
        mark.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or null colour gives light grey, a string starting with "#" goes to
     * Color.parseColor, and anything else is read as a decimal ARGB int, so "-65536" gives
     * 0xFFFF0000; a malformed string throws.
     */
    private void setTipColor(CycleView mark, String color) {
        if (TextUtils.isEmpty(color)) {
            mark.setColor(Color.parseColor("#ffbbbbbb"));
        } else {
            if (color.startsWith("#")) {
                mark.setColor(Color.parseColor(color));
            } else {
                mark.setColor(Integer.parseInt(color));
            }
        }
    }

    private void showUnWriteMark(RelativeLayout group) {
        showMarks(group, null);
    }

    /**
     * Fires only at the end of the incoming animations, after the month fields have already
     * advanced.
     */
    public void onAnimationEnd(Animation animation) {
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {

    }

    /**
     * Redraws the grid currently shown, in place, with no flip and no listener call.
     */
    public void showCalendar(Date date) {
        calendarYear = date.getYear() + 1900;
        calendarMonth = date.getMonth();
        calendarMonthFirstDay = new Date(calendarYear - 1900, calendarMonth, 1);
        refreashCalendarDate();
    }

    /**
     * The grid is switched before the redraw so that the new month is drawn into the hidden grid;
     * showNext then moves to it, because with two children the flipper alternates between them.
     */
    public synchronized void nextMonth() {
        if (currentCalendar == firstCalendar) {
            currentCalendar = secondCalendar;
        } else {
            currentCalendar = firstCalendar;
        }
        setInAnimation(push_left_in);
        setOutAnimation(push_left_out);
        // December (11) wraps to January of the next year.
        if (calendarMonth == 11) {
            calendarYear++;
            calendarMonth = 0;
        } else {
            calendarMonth++;
        }
        calendarMonthFirstDay = new Date(calendarYear - 1900, calendarMonth, 1);
        refreashCalendarDate();
        showNext();
    }

    /**
     * Mirror of nextMonth, sliding the other way with showPrevious.
     */
    public synchronized void lastMonth() {
        if (currentCalendar == firstCalendar) {
            currentCalendar = secondCalendar;
        } else {
            currentCalendar = firstCalendar;
        }
        setInAnimation(push_right_in);
        setOutAnimation(push_right_out);
        // January (0) wraps to December of the previous year.
        if (calendarMonth == 0) {
            calendarYear--;
            calendarMonth = 11;
        } else {
            calendarMonth--;
        }
        calendarMonthFirstDay = new Date(calendarYear - 1900, calendarMonth, 1);
        refreashCalendarDate();
        showPrevious();
    }

    /**
     * A duplicate string is kept once; nothing is drawn until the next redraw.
     */
    public void addMark(String date) {
        marksSet.add(date);
    }

    /**
     * A second call for the same date replaces its colour.
     */
    public void addMark(String date, String color) {
        marksSet.add(date);
        marksMap.put(date, color);
    }

    public void refreash() {
        refreashCalendarDate();
    }

    @SuppressWarnings("deprecation")
    private int getMonthDaysNum(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year + 1900);
        cal.set(Calendar.MONTH, month);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private RelativeLayout getDateView(int row, int col) {
        // row*2 skips the divider views placed between rows.
        return ((RelativeLayout) ((LinearLayout) currentCalendar.getChildAt(row * 2)).getChildAt(col));
    }

    // 这个方法中需要gd
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gd != null) {
            if (gd.onTouchEvent(ev))
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gd.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    /**
     * e1 is the press and e2 the release; a move of more than 20 px leftwards goes forward, so a
     * press at x=300 released at x=250 (a difference of 50) shows the next month, and a move of
     * more than 20 px rightwards goes back.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > 20) {
            nextMonth();
        } else if (e1.getX() - e2.getX() < -20) {
            lastMonth();
        }
        return false;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
        this.onCalendarDateChangedListener = onCalendarDateChangedListener;
    }

    /**
     * Drops all marks and colours without redrawing; call refreash() to update the grid.
     */
    public void clearAll() {
        marksSet.clear();
        marksMap.clear();
    }

    /**
     * Reads from the last redraw; indices must be within 0–5 and 0–6.
     */
    public Date getDateFromIndex(int i, int j) {
        return dates[i][j];
    }

    /**
     * Returns the row layout and the divider below it from the grid in currentCalendar; an index
     * past the last row leaves both entries null.
     */
    public List<View> getRowView(int rowIndex) {
        View[] vs = new View[2];
        int count = currentCalendar.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == rowIndex * 2 || i == rowIndex * 2 + 1) {
                vs[i % 2] = currentCalendar.getChildAt(i);
            }
        }
        return Arrays.asList(vs);
    }

    /**
     * Searches the last redraw for thisday and gives -1 when today is outside the shown weeks.
     */
    public int getTodayRow() {
        for (int i = 0; i < dates.length; i++) {
            for (int j = 0; j < dates[i].length; j++) {
                if (isequalsDay(dates[i][j], thisday)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The row and column follow the grid layout, with column 0 being Monday.
     */
    public interface OnCalendarClickListener {
        public void onCalendarClick(int row, int col, Date dateClicked);
    }

    /**
     * Receives the full year and a 0-based month.
     */
    public interface OnCalendarDateChangedListener {
        public void onCalendarDateChanged(int year, int month);
    }
}
