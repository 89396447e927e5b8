/*
 * Shows a user's daily work-hour report as a month calendar that collapses into a one-week strip,
 * with a swipeable list of the tasks for the chosen day. Month and week data are fetched in
 * background AsyncTasks through getDailyPlmBiz and bound to the calendar widgets as marks.
 * weeklyDatas is the working copy that hour entry, close/cancel/delete, new tasks from
 * NewTaskActivity and week edits from WeeklyWorkActivity all change in place. submitTasks sends
 * that whole object back. calendarTime holds the shown date and decides which day's list is bound,
 * whether rows are editable and which day a post submits. Weeks run Monday to Sunday: every
 * week-number comparison moves a Sunday into the previous WEEK_OF_YEAR.
 */
package com.dallalix.kdmoa.activity.dailynew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.swipelistview.BaseSwipeListViewListener;
import com.seldavel.ui.swipelistview.SwipeListView;
import com.seldavel.util.CalendarUtil;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.daily.plm.MonthlyData;
import com.dallalix.kdmoa.bean.daily.plm.ProjectData;
import com.dallalix.kdmoa.bean.daily.plm.QueryCondition;
import com.dallalix.kdmoa.bean.daily.plm.RemarkData;
import com.dallalix.kdmoa.bean.daily.plm.Task;
import com.dallalix.kdmoa.bean.daily.plm.WeeklyData;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KCalendarMonthly;
import com.dallalix.kdmoa.widget.KCalendarWeekly;
import com.dallalix.kdmoa.widget.KeyboardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@InjectLayout(id = R.layout.dailynew_calendar)
public class CalendarActivity extends DailyNewBaseActivity
{
	/**
	 * Day status codes on MonthlyData and ProjectData. The bind methods give 0 (unwritten) a
	 * default mark and 2 (rejected) a reject-colored mark; 1 (posted) gets no mark.
	 */
	public final static int ST_PRJ_UNWRITE = 0;
	public final static int ST_PRJ_POSTED = 1;
	public final static int ST_PRJ_REJECT = 2;

	/**
	 * Values of the per-day dateFlag strings. The adapter and checkTaskReadonly compare the same
	 * literals: "0" and "3" lock hour entry, and "2" marks a rejected day that stays editable.
	 */
	public final static String ST_TSK_UNEDIT  = "0";
	public final static String ST_TSK_CANEDIT = "1";
	public final static String ST_TSK_REJECT  = "2";
	public final static String ST_TSK_PASSED  = "3";

	/**
	 * Set by an hours change, a close or cancel, a new task, or a changed week from
	 * WeeklyWorkActivity. While it is true goBack asks whether to save; while it is false a plain
	 * save stops with a "no change" toast. Cleared only after a successful save that does not
	 * quit.
	 */
	private boolean isChangedTask = false;

	/**
	 * Footer "add task" row. Each weekly refresh hides it first, and uiHandler shows it again only
	 * when showFootView allows editing of that week.
	 */
	private View footView;
	private Context mContext;

	@InjectView
	private KCalendarMonthly calendarwidget;
	@InjectView
	private KCalendarWeekly  calendarwidgetWeekly;

	@InjectView
	private View containner_btn;
	@InjectView
	private View btn_save;
	@InjectView
	private View btn_post;

	@InjectView
	private KeyboardView keyboardView;

	@InjectView
	private View    calBottom;
	@InjectView
	private View    submitBtn;

	@InjectView(id = R.id.year)
	private TextView  yearView;
	@InjectView(id = R.id.month)
	private TextView  monthView;
	@InjectView(id = R.id.monthShadow)
	private TextView  monthShadowView;

	@InjectView
	private TextView typeMonthly;
	@InjectView
	private TextView typeWeekly;

	@InjectView(id = R.id.works)
	private SwipeListView tasksListView;
	private FastListAdapter tasksAdapter;
	/**
	 * The list for the shown day is the same List object that a ProjectData in weeklyDatas holds,
	 * so edits through the adapter change the data that submitTasks sends.
	 */
	private List<Task> tasksInSomeday;

	/**
	 * Shown date, set by updateVisibleDate; other methods read it to pick the bound day, the edit
	 * lock and the posted day.
	 */
	private Calendar calendarTime = Calendar.getInstance();

	private AsyncTask<Void, Void, KMessage<List<MonthlyData>>> monthlyDatasTask;
	private List<MonthlyData> monthlyDatas;

	private AsyncTask<Void, Void, KMessage<WeeklyData>> weeklyDatasTask;
	private WeeklyData weeklyDatas;
	/**
	 * Cached copy of the current week's data, edits included. refreshWeeklyCalendar serves it
	 * instead of querying, so unsaved edits survive paging away from the current week and back.
	 */
	private WeeklyData weeklyDatasInThisWeek;

	/**
	 * Code of the task whose hours cell opened the keyboard; OnKeyPressed writes the confirmed
	 * value into the matching task.
	 */
	private String clickedHourTaskCode;

	/**
	 * Codes of tasks closed during this session. Only these closed tasks offer the cancel button
	 * or stay swiped open.
	 */
	private Set<String> operatorNow = new HashSet<String>();

	/**
	 * Formatted dates whose month status is rejected, rebuilt by genRejectTasks. A shown date in
	 * this set turns on the footer and the save/post bar even outside the editable weeks.
	 */
	private Set<String> rejectDates = new HashSet<String>();

	private int calendarHeight;

    /**
     * When true, the next successful save calls finish(). goBack's "yes" sets it, and each failure
     * path or validation stop clears it.
     */
    boolean hasQuitWhenSaveFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		addLayoutAnimationControll();
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		footView = getLayoutInflater().inflate(R.layout.dailynew_btn_add_task, null);
		tasksListView.addFooterView(footView);

		typeMonthly.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				typeMonthly.setEnabled(false);
				typeMonthly.setTextColor(getResources().getColor(R.color.white));
				typeWeekly.setEnabled(true);
				typeWeekly.setTextColor(getResources().getColor(R.color.blue));
				// Monthly tab: swaps the enabled state of the two tabs, fades the month grid back
				// in and reloads the month data after the fade.
				showMonthlyCalendar(calendarTime.getTime(), true);
			}
		});

		typeWeekly.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Weekly tab reuses the date-click path with the widget's today row, collapsing
				// the grid around calendarTime.
				calendarMontnlyDateClick(calendarwidget.getTodayRow(), calendarTime.getTime());
			}
		});

		tasksListView.setAdapter(tasksAdapter = new FastListAdapter(this, tasksInSomeday, R.layout.dailynew_workcontent_list_item)
		{

			@Override
			public void bingHolder(View convertView, final int position, List<View> viewHolder)
			{
				super.bingHolder(convertView, position, viewHolder);

				// Guards the empty or unloaded list so no row reads a task.
				if (tasksInSomeday == null || tasksInSomeday.size() <= 0) return;

				final Task task = tasksInSomeday.get(position);
				final TextView btn = (TextView) convertView.findViewById(R.id.id_remove);

				//根据工时接口的返回判断是否显示结项图标
				final ImageView operate = (ImageView) convertView.findViewById(R.id.operate);
				// The closed icon follows the task's operate value "结项" (close), whether it came
				// from the server or from a close in this session.
				if (task.getOperate() != null && task.getOperate().equals("结项"))
				{
					operate.setVisibility(View.VISIBLE);
				}
				else
				{
					operate.setVisibility(View.GONE);
				}

				//根据日期判断显示结项，取消or不显示操作
				if (calendarTime.getTime().getTime() > new Date().getTime())
				{
					backViewNothing(btn);
				}
				else if (task.getOperate() != null && task.getOperate().equals("结项"))
				{
					if (!operatorNow.contains(task.getTaskCode()))
					{
						System.out.println(task.getTaskName() + "本来就是结项状态");
						//原来就是非可结项状态的项目
						backViewNothing(btn);
					}
					else
					{
						System.out.println(task.getTaskName() + "刚刚才被置为结项状态");
						//刚刚结项的项目
						backViewOperatorCancel(btn);
					}
				}
				else if (task.getTaskCode().startsWith("TMP"))
				{
					//新建的任务
					System.out.println(task.getTaskName() + "刚刚才新建的任务");
					backVieRemove(btn);
				}
				else if (task.getTaskCode().startsWith("OTH"))
				{
					//能够结项的自建任务
					System.out.println(task.getTaskName() + "可以结项的自建任务");
					backViewOperator(btn);
				}
				else
				{
					//不可结项的非自建任务
					System.out.println(task.getTaskName() + "不可以结项的费自建任务");
					backViewNothing(btn);
				}

				// The handler dispatches on the button's current label, so the text set by the
				// backView methods is the state.
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (((TextView) view).getText().toString().equals("结项"))
						{
							isChangedTask = true;
							String selectedTaskCode = tasksInSomeday.get(position).getTaskCode();
							// The break leaves only the inner loop, so the task with this code is
							// closed on every day of the week, not just the shown one.
							for (ProjectData projectData : weeklyDatas.getProjectData())
							{
								for (Task task : projectData.getTasks())
								{
									if (task.getTaskCode().equals(selectedTaskCode))
									{
										task.setOperate("结项");
										operatorNow.add(task.getTaskCode());
										backViewOperatorCancel(btn);
										break;
									}
								}
							}
							tasksListView.closeOpenedItem(position);
							operate.setVisibility(View.VISIBLE);
						}
						else if (((TextView) view).getText().toString().equals("删除"))
						{
							//删除这个任务,暂时没有调用服务器,等保存时都会调用服务器
							List<ProjectData> projectDatas = weeklyDatas.getProjectData();
							// Removes the first task with this code from each day's list. The
							// shown row goes too, because tasksInSomeday is one of those lists;
							// the server sees the removal only when the week is saved.
							String willRemoveCode = tasksInSomeday.get(position).getTaskCode();
							for (int k = 0; k < projectDatas.size(); k++)
							{
								ProjectData data = projectDatas.get(k);
								List<Task> projectTasks = data.getTasks();
								for (int i = 0; i < projectTasks.size(); i++)
								{
									Task task = projectTasks.get(i);
									if (task.getTaskCode().equals(willRemoveCode))
									{
										projectTasks.remove(i);
										break;
									}
								}
							}

							tasksListView.closeOpenedItems();
							tasksAdapter.notifyDataSetChanged();
						}
						else if (((TextView) view).getText().toString().equals("取消"))
						{
							isChangedTask = true;
							String selectedTaskCode = tasksInSomeday.get(position).getTaskCode();
							// Reverses a close on every day of the week and drops the code from
							// operatorNow, so the row offers close again.
							for (ProjectData projectData : weeklyDatas.getProjectData())
							{
								for (Task task : projectData.getTasks())
								{
									if (task.getTaskCode().equals(selectedTaskCode))
									{
										task.setOperate(null);
										operatorNow.remove(task.getTaskCode());
										backViewOperator(btn);
										break;
									}
								}
							}
							tasksListView.closeOpenedItem(position);
							operate.setVisibility(View.GONE);
						}

					}
				});

				final TextView hours = (TextView) convertView.findViewById(R.id.times);
				// DAY_OF_WEEK gives Sunday as 1, so it is moved to 8. Then todayWeek - 2 indexes a
				// Monday-first list: Monday (2) gives 0, Wednesday (4) gives 2, Sunday gives 6.
				int todayWeek = calendarTime.get(Calendar.DAY_OF_WEEK);
				if (1 == todayWeek)
				{
					todayWeek = 8;
				}

				// Needs at least seven flags so index 6 exists; rows without them get no state or
				// click handler here.
				if (tasksInSomeday.get(position).getDateFlag() != null && tasksInSomeday.get(position).getDateFlag().size() > 6)
				{
					String taskState = tasksInSomeday.get(position).getDateFlag().get(todayWeek - 2);
					// "0" and "3" make the cell read-only; any other flag enables it, and "2"
					// colors it as rejected.
					if ("0".equals(taskState) || "3".equals(taskState))
					{
						hours.setEnabled(false);
						hours.setClickable(false);
						hours.setTextColor(getResources().getColor(R.color.textcolor_blue2));
					}
					else
					{
						hours.setEnabled(true);
						hours.setClickable(true);
						if ("2".equals(taskState))
							hours.setTextColor(getResources().getColor(R.color.reject_calendar_work));
						else hours.setTextColor(getResources().getColor(R.color.blue));

						hours.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								//点击数字弹出键盘
								String s = checkTaskReadonly(tasksInSomeday.get(position));
								if (s == null)
								{
									clickedHourTaskCode = tasksInSomeday.get(position).getTaskCode();
									keyboardView.setTag(hours);
									// The tag carries the target TextView to OnKeyPressed, and the
									// keyboard always starts empty.
									keyboardView.setDefaultValue("");
									keyboardView.showSelectView();
								}
								else
								{
									KDialogHelper.showToast(self(), s);
								}
							}
						});
					}
				}
			}
		});

		tasksListView.setSwipeListViewListener(new BaseSwipeListViewListener()
		{
			@Override
			public void onClickFrontView(int position)
			{
				System.out.println("任务列表被点击-->" + tasksInSomeday.get(position).getTaskName());
				String s = checkTaskReadonly(tasksInSomeday.get(position));
				if (s == null) showOneWeekHours(position);
				else
				{
					KDialogHelper.showToast(self(), s);
				}
			}

			@Override
			public void onOpened(int position, boolean toRight)
			{
				Task task = tasksInSomeday.get(position);
				if (calendarTime.getTime().getTime() > new Date().getTime())
				{
					tasksListView.closeOpenedItem(position);
				}
				else if (task.getOperate() != null && task.getOperate().equals("结项"))
				{
					if (!operatorNow.contains(task.getTaskCode()))
					{
						//不可以取消的项目不能展开操作按钮
						tasksListView.closeOpenedItem(position);
					}
				}
				else if (!task.getTaskCode().startsWith("TMP") && !task.getTaskCode().startsWith("OTH"))
				{
					tasksListView.closeOpenedItem(position);
				}
			}
		});

		calendarwidget.setOnCalendarDateChangedListener(new KCalendarMonthly.OnCalendarDateChangedListener()
		{
			@Override
			public void onCalendarDateChanged(int year, int month)
			{
				Calendar ca = Calendar.getInstance();
				// The day of month is kept on a page change, limited to the last day of the new
				// month: day 31 with month set to April becomes 30 April.
				ca.set(year, month, 1);
				ca.set(Calendar.DATE, Math.min(calendarTime.get(Calendar.DATE), ca.getActualMaximum(Calendar.DATE)));
				// Month paging refreshes only the month marks; updateVisibleDate animates the
				// title when the month differs.
				updateVisibleDate(ca.getTime(), true, false);
			}
		});
		calendarwidget.setOnCalendarClickListener(new KCalendarMonthly.OnCalendarClickListener()
		{
			@Override
			public void onCalendarClick(int row, int col, final Date date)
			{
				calendarMontnlyDateClick(row, date);
			}
		});

		calendarwidgetWeekly.setOnCalendarDateChangedListener(new KCalendarWeekly.OnCalendarDateChangedListener()
		{
			@Override
			public void onCalendarDateChanged(final Date date)
			{
				// The list stays hidden until bindWeeklyData shows it for the new week.
				tasksListView.setVisibility(View.GONE);
				// calendarTime is briefly set to now to read the current week number and is then
				// restored. Week numbers use the Sunday shift.
				Date timeBack = calendarTime.getTime();
				int oldWeek = calendarTime.get(Calendar.WEEK_OF_YEAR);
				if (calendarTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) oldWeek--;
				calendarTime.setTime(new Date());
				int thisWeek = calendarTime.get(Calendar.WEEK_OF_YEAR);
				if (calendarTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) thisWeek--;
				calendarTime.setTime(timeBack);
				// When the week being left is the current week and nothing is cached yet, the
				// working copy with its unsaved edits becomes the cache.
				if (thisWeek == oldWeek && weeklyDatasInThisWeek == null)
				{
					weeklyDatasInThisWeek = weeklyDatas;
				}
				addLayoutAnimationControll();
				updateVisibleDate(date, false, true);
				checkSubmitBtn(date);

			}
		});

		calendarwidgetWeekly.setOnCalendarClickListener(new KCalendarWeekly.OnCalendarClickListener()
		{
			@Override
			public void onCalendarClick(int row, int col, Date date)
			{
				// A click inside the loaded week only rebinds from weeklyDatas, with no request.
				updateVisibleDate(date, false, false);
				calendarwidgetWeekly.setCurrDateDate(date);
				calendarwidgetWeekly.refreash();
				addLayoutAnimationControll();
				bindWeeklyData(date);
			}
		});

		keyboardView.setOnKeyboardStatusChangeListener(new KeyboardView.OnKeyboardStatusChangeListener()
		{
			@Override
			public void OnKeyboardStatusChange(int status, String value)
			{
				// Status 1 is the keyboard shown state, which uses a darker status bar.
				if (status == 1)
				{
					setStatusBarColor(Color.parseColor("#006d9b"));
				}
				else
				{
					setStatusBarColor(getResources().getColor(R.color.blue));
				}
			}

			@Override
			public void OnKeyPressed(int pressedValue, String oldValue, String newValue)
			{
				// Only key code -3, the confirm key, commits the value.
				if (pressedValue == -3)
				{
					//确定后赋值给引用 没有变化就不要触发是否需要更新按钮
					TextView text = (TextView) keyboardView.getTag();
					// A value without a dot gets ".0", so "8" shows as "8.0"; the task stores the
					// parsed number.
					if (!newValue.contains(".")) text.setText(newValue + ".0");
					else text.setText(newValue);

					// Matches by code in the shown day's list only, so only that day's hours
					// change.
					for (Task task : tasksInSomeday)
					{
						if (task.getTaskCode().equals(clickedHourTaskCode))
						{
							double oldHours = task.getHours();
							double newHours = Double.parseDouble(newValue);
							task.setHours(newHours);
							// The 0.000001 tolerance means re-entering the same value, for example
							// 8 over 8.0, does not mark the week changed.
							if (Math.abs(oldHours - newHours) > 0.000001) isChangedTask = true;
						}
					}
				}
			}
		});

		// Loads today's month and week; submitBtn stays hidden for the whole session.
		initData();
		submitBtn.setVisibility(View.GONE);
	}

	/**
	 * Collapses the six-row month grid onto the clicked row, then switches to the week strip. With
	 * a 600 px grid, each row is 100 px, so row 3 slides up 300 px to reach the top while the rows
	 * below it fade out.
	 */
	private void calendarMontnlyDateClick(int row, final Date date)
	{
		typeWeekly.setEnabled(false);
		typeWeekly.setTextColor(getResources().getColor(R.color.white));
		typeMonthly.setEnabled(true);
		typeMonthly.setTextColor(getResources().getColor(R.color.blue));

		int perRowHeight = calendarwidget.getHeight() / 6;
		int willUpHeight = perRowHeight * row;
		Animation upAnim = new TranslateAnimation(0, 0, 0, -willUpHeight);
		upAnim.setDuration(400);
		upAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The week data load starts only after the slide ends; showWeeklyCalendar then
				// swaps the widgets.
				updateVisibleDate(date, false, true);
				showWeeklyCalendar(date);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		calendarwidget.startAnimation(upAnim);
		for (int i = row + 1; i < 6; i++)
		{
			for (View view : calendarwidget.getRowView(i))
			{
				Animation anim = new AlphaAnimation(1, 0);
				anim.setDuration(800);
				// The offset is 0 for the first row below the clicked one and falls by 80 ms for
				// each later row. For row 2, rows 3, 4 and 5 get 0, -80 and -160.
				anim.setStartOffset((row + 1 - i) * 80);
				view.startAnimation(anim);
			}
		}
	}

	/**
	 * Returns null when the shown day may be edited, or otherwise a message to toast. The check
	 * uses calendarTime, not a date on the task, and applies in order: a history lock for earlier
	 * weeks, then the rejected-flag override, then the future lock.
	 */
	private String checkTaskReadonly(Task task)
	{
		String result = null;
		Calendar ca = Calendar.getInstance();
		Date today = new Date();
		ca.setTime(today);
		int todayWeek = ca.get(Calendar.WEEK_OF_YEAR);
		int todayDay = ca.get(Calendar.DAY_OF_WEEK);

		if (todayDay == Calendar.SUNDAY) todayWeek--;
		ca.setTime(calendarTime.getTime());
		int dateWeek = ca.get(Calendar.WEEK_OF_YEAR);
		int dateDay = ca.get(Calendar.DAY_OF_WEEK);
		if (dateDay == Calendar.SUNDAY) dateWeek--;
		System.out.println("今天是第几周：" + todayWeek);
		System.out.println("展示的第几周：" + dateWeek);
		// On a Monday the previous week is still open. For example, if today is Monday of week 20,
		// week 19 stays editable (19 + 1 < 20 is false) and week 18 is locked. On any other day,
		// only the current week is open.
		if (todayDay == Calendar.MONDAY)
		{
			if (dateWeek + 1 < todayWeek) result = "历史数据不可编辑";
		}
		else
		{
			if (dateWeek < todayWeek) result = "历史数据不可编辑";
		}

		List<String> taskStates = task.getDateFlag();
		// Sunday is moved to 8 so that dateDay - 2 gives the Monday-first index, as in the
		// adapter.
		if (Calendar.SUNDAY == dateDay)
		{
			dateDay = 8;
		}

		// A "2" (rejected) flag at the shown date's weekday index clears the history lock, so
		// rejected entries stay editable. A future date is still refused by the check below.
		if (taskStates != null && taskStates.size() > 6)
		{
			String taskState = taskStates.get(dateDay - 2);
			if ("2".equals(taskState))//任务是退回状态返回值就是null
			{
				result = null;
			}
		}

		// Compares full timestamps, so any shown time later than now, even later today, gives
		// "未到填写时间" (not yet time to fill in).
		if (calendarTime.getTime().getTime() > today.getTime())
		{
			result = "未到填写时间";
		}
		return result;
	}

	private void showOneWeekHours(final int position)
	{
		// Collects this task's entry from each day and stamps each entry with its day's date.
		// onActivityResult request 2 matches hours back by that code and date.
		String clickTaskCode = tasksInSomeday.get(position).getTaskCode();
		List<Task> oneTaskInWeek = new ArrayList<Task>();
		for (ProjectData projectData : weeklyDatas.getProjectData())
		{
			for (Task task : projectData.getTasks())
			{
				if (task.getTaskCode().equals(clickTaskCode))
				{
					task.setTaskTime(projectData.getDate());
					oneTaskInWeek.add(task);
				}
			}
		}
		String oldRemark = null;
		// If several remarks share the code, the last one wins.
		for (RemarkData remarkData : weeklyDatas.getRemarkData())
		{
			if (remarkData.getTaskCode().equals(clickTaskCode))
			{
				oldRemark = remarkData.getRemark();
			}
		}

		Map<String, Object> datas = new HashMap<String, Object>();
		// beginDate is the week strip's first cell, the Monday of the shown week.
		datas.put("beginDate", Util4Date.toDateFormat(calendarwidgetWeekly.getDateFromIndex(0)));
		datas.put("projectName", tasksInSomeday.get(position).getProjectName());
		datas.put("taskName", tasksInSomeday.get(position).getTaskName());
		datas.put("tasksJson", Util4Json.toJson(oneTaskInWeek));
		if (oldRemark == null) oldRemark = "";
		datas.put("remark", oldRemark);

		if (tasksInSomeday.get(position).getDateFlag() != null && tasksInSomeday.get(position).getDateFlag().size() > 0)
		{
			// Joins the day flags with commas, for example ["1","1","2"] gives "1,1,2". Cutting
			// the last character removes the trailing comma.
			StringBuffer flagBuffer = new StringBuffer("");
			for (String flag : tasksInSomeday.get(position).getDateFlag())
			{
				flagBuffer.append(flag).append(",");
			}
			if (flagBuffer.length() > 1) datas.put("dateFlag", flagBuffer.substring(0, flagBuffer.length() - 1));
		}

		// Request code 2 is answered in onActivityResult.
		startActivityForResult(WeeklyWorkActivity.class, 2, datas);
	}

	private void initData()
	{
		// On the first call the month title is still empty, so updateVisibleDate refreshes
		// nothing; both loads are therefore started here.
		updateVisibleDate(new Date(), false, false);
		refreshMonthlyCalendar();
		refreshWeeklyCalendar(new Date());
	}

	/**
	 * Moves calendarTime to the date and updates the year and month titles. Data refreshes run at
	 * once when the month is unchanged. When it changes, they run after a 300 ms slide that moves
	 * the old title out and the shadow title in: upward for a later date, downward for an earlier
	 * one.
	 */
	private void updateVisibleDate(final Date date, final boolean freashMonth, final boolean freashWeek)
	{
		final Date oldDate = calendarTime.getTime();
		calendarTime.setTime(date);
		yearView.setText("" + calendarTime.get(Calendar.YEAR));
		final int monthNew = calendarTime.get(Calendar.MONTH);

		if (monthView.getText().equals(""))
		{
			monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
			monthView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
		}
		else
		{
			monthShadowView.setText(CalendarUtil.toMonthChinese(monthNew) + "月");
			// Date.getMonth compares the month field alone.
			if (oldDate.getMonth() == calendarTime.getTime().getMonth())
			{
				if (freashMonth) refreshMonthlyCalendar();
				if (freashWeek)
				{
					Log.d("calendar_dbg", "---refresh date == " + Util4Date.toDateFormat(date));
					refreshWeeklyCalendar(date);
				}
			}
			else if (oldDate.getTime() < calendarTime.getTime().getTime())
			{
				Animation upAnimText = new TranslateAnimation(0, 0, 0, -monthView.getHeight());
				upAnimText.setDuration(300);
				Animation upAnimTextShadow = new TranslateAnimation(0, 0, monthView.getHeight(), 0);
				upAnimTextShadow.setDuration(300);
				monthView.startAnimation(upAnimText);
				monthShadowView.startAnimation(upAnimTextShadow);
				upAnimText.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						monthView.setText(monthShadowView.getText());
						if (freashMonth) refreshMonthlyCalendar();
						if (freashWeek) refreshWeeklyCalendar(date);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}
				});
			}
			else if (oldDate.getTime() > calendarTime.getTime().getTime())
			{
				Animation downAnimText = new TranslateAnimation(0, 0, 0, monthView.getHeight());
				downAnimText.setDuration(300);
				Animation downAnimTextShadow = new TranslateAnimation(0, 0, -monthView.getHeight(), 0);
				downAnimTextShadow.setDuration(300);
				monthView.startAnimation(downAnimText);
				monthShadowView.startAnimation(downAnimTextShadow);
				downAnimText.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						monthView.setText(monthShadowView.getText());
						if (freashMonth) refreshMonthlyCalendar();
						if (freashWeek) refreshWeeklyCalendar(date);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}
				});
			}
		}

	}
	/**
	 * The month grid is 6 by 7 cells, so these dates can fall in the previous and next months.
	 */
	private Date getMonthStartDate(){return calendarwidget.getDateFromIndex(0, 0);}
	private Date getMonthEndDate(){return calendarwidget.getDateFromIndex(5, 6);}
	private void refreshMonthlyCalendar()
	{
		showProgressDialog();
		monthlyDatasTask = new AsyncTask<Void, Void, KMessage<List<MonthlyData>>>()
		{
			@Override
			protected KMessage<List<MonthlyData>> doInBackground(Void... params)
			{
				long today = new Date().getTime();
				long beginTime = getMonthStartDate().getTime();
				KMessage<List<MonthlyData>> message;
				// When the grid starts after today there is nothing to report: a success message
				// with no info is made, and bindMonthlyData then just clears the marks.
				if (beginTime > today)
				{
					message = new KMessage<List<MonthlyData>>();
					message.setSid(1);
				}
				else
				{
					QueryCondition cond = new QueryCondition();
					cond.setAccount(getAccount());
					cond.setBegintime(Util4Date.toDateFormat(getMonthStartDate()));
					long calMaxTime = getMonthEndDate().getTime();
					// The query ends at the grid's last cell or today, whichever is earlier. For a
					// grid still running when today is the 15th, it ends today.
					if (today > calMaxTime)
					{
						cond.setEndtime(Util4Date.toDateFormat(getMonthEndDate()));
					}
					else cond.setEndtime(Util4Date.getToday());

					message = getDailyPlmBiz().doGetPlmReportSummary(cond);
				}

				return message;
			}

			@Override
			protected void onPostExecute(KMessage<List<MonthlyData>> listKMessage)
			{
				super.onPostExecute(listKMessage);
				dismissProgressDialog();
				if (dealMessage(listKMessage))
				{
					// sid 1 means success; other sids leave the old marks in place.
					if (listKMessage.getSid() == 1)
					{
						monthlyDatas = listKMessage.getInfo();
						bindMonthlyData();
					}
				}
			}
		}.execute();
	}
	private Date getWeekStartDate(){return calendarwidgetWeekly.getDateFromIndex(0);}
	private Date getWeekEndDate(){return calendarwidgetWeekly.getDateFromIndex(6);}

	/**
	 * Compares week numbers with the Sunday shift only; the year is not compared.
	 */
	private boolean isThisWeek(Date date)
	{
		Calendar ca = Calendar.getInstance();
		int thisWeek = ca.get(Calendar.WEEK_OF_YEAR);
		if (ca.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) thisWeek--;
		ca.setTime(date);
		int dateWeek = ca.get(Calendar.WEEK_OF_YEAR);
		if (ca.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) dateWeek--;
		return thisWeek == dateWeek;
	}

	private void refreshWeeklyCalendar(final Date clickDate)
	{
		// Runs on the main thread before the task starts, so the footer is hidden while loading.
		footView.setVisibility(View.GONE);
		showProgressDialog();
		weeklyDatasTask = new AsyncTask<Void, Void, KMessage<WeeklyData>>()
		{
			@Override
			protected KMessage<WeeklyData> doInBackground(Void... params)
			{
				// A local calendar computes the week numbers, so the displayed date is left
				// untouched.
				Calendar ca = Calendar.getInstance();
				ca.setTime(new Date());
				int thisWeek = ca.get(Calendar.WEEK_OF_YEAR);
				if (ca.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) thisWeek--;

				ca.setTime(clickDate);
				int clickWeek = ca.get(Calendar.WEEK_OF_YEAR);
				if (ca.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) clickWeek--;

				//计算是否显示footView
				if (showFootView(clickWeek, thisWeek))
				{
					uiHandler.sendEmptyMessage(0);
				}

				KMessage message;
				// The current week comes from the cache when it has one, so the unsaved edits kept
				// there are reused.
				if (thisWeek == clickWeek && weeklyDatasInThisWeek != null)
				{
					message = new KMessage<WeeklyData>();
					message.setInfo(weeklyDatasInThisWeek);
					message.setSid(1);
				}
				else
				{
					long today = new Date().getTime();
					long beginTime = getWeekStartDate().getTime();
					// Weeks starting more than 7 days (604,800,000 ms) after now return empty with
					// sid 1. The post step then toasts "查询无数据" (no data), because info is null.
					if (beginTime > today + 7 * 24 * 3600 * 1000)
					{
						message = new KMessage<WeeklyData>();
						message.setSid(1);
					}
					else
					{
						QueryCondition cond = new QueryCondition();
						cond.setAccount(getAccount());
						cond.setBegintime(Util4Date.toDateFormat(getWeekStartDate()));
						cond.setEndtime(Util4Date.toDateFormat(getWeekEndDate()));
						Log.d("calendar_dbg", "---begin time: " + Util4Date.toDateFormat(getWeekStartDate()) + ", end time: " + Util4Date.toDateFormat(getWeekEndDate()));
						message = getDailyPlmBiz().doGetPlmReportByWeek(cond);
					}

				}
				return message;
			}

			@Override
			protected void onPostExecute(KMessage<WeeklyData> listKMessage)
			{
				super.onPostExecute(listKMessage);
				dismissProgressDialog();
				if (dealMessage(listKMessage))
				{
					if (listKMessage.getSid() == 1)
					{
						weeklyDatas = listKMessage.getInfo();
                        if(weeklyDatas!=null){
                            bindWeeklyData(clickDate);
                        }else{
                            KDialogHelper.showToast(self(), "查询无数据");
                        }
						
					}
					else
					{
						notifyReload(clickDate);
					}
				}
			}
		}.execute();
	}

	private boolean showFootView(int clickWeek, int thisWeek)
	{
		boolean showFootView = false;
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		if (ca.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
		{
			if (clickWeek + 1 == thisWeek || clickWeek == thisWeek) showFootView = true;
		}
		else
		{
			if (thisWeek == clickWeek) showFootView = true;
		}

		if (rejectDates.contains(Util4Date.toDateFormat(calendarTime.getTime())))
		{
			showFootView = true;
		}
		return showFootView;
	}

	private void notifyReload(final Date clickDate)
	{
		// "是" (yes) re-runs refreshWeeklyCalendar for the same date; "否" (no) only closes the
		// dialog.
		KDialogHelper.showDialog(self(), "", "数据同步发生异常，是否重新加载？", "是", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				refreshWeeklyCalendar(clickDate);
			}
		}, "否", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}, true);
	}

	private void bindMonthlyData()
	{
		// Hides the save/post bar and rebuilds rejectDates before the marks are drawn, so
		// showFootView sees this month's rejections.
		displayButtons(false);
		genRejectTasks();
		calendarwidget.clearAll();
		if (monthlyDatas != null)
		{
			for (MonthlyData rptData : monthlyDatas)
			{
				if (rptData.getStatus() == ST_PRJ_UNWRITE)
				{
					// The mark text is the color int as a decimal string, or empty for the
					// widget's default mark.
					calendarwidget.addMark(rptData.getDate(), "");
				}
				else if (rptData.getStatus() == ST_PRJ_REJECT)
				{
					calendarwidget.addMark(rptData.getDate(), "" + getResources().getColor(R.color.reject_calendar_work));
				}
			}
		}
		calendarwidget.refreash();
	}

	private void bindWeeklyData(Date date)
	{
		// Dates are matched as formatted strings, the same format ProjectData.getDate holds.
		final String dateString = Util4Date.toDateFormat(date);
		calendarwidgetWeekly.clearAll();
		if (weeklyDatas != null)
		{
			for (ProjectData rptData : weeklyDatas.getProjectData())
			{
				//未填写
				if (rptData.getStatus() == ST_PRJ_UNWRITE)
				{
					calendarwidgetWeekly.addMark(rptData.getDate(), "");
				}
				//退回
				else if (rptData.getStatus() == ST_PRJ_REJECT)
				{
					calendarwidgetWeekly.addMark(rptData.getDate(), "" + getResources().getColor(R.color.reject_calendar_work));
				}

				if (rptData.getDate().equals(dateString))
				{
					tasksInSomeday = rptData.getTasks();
				}
			}
		}
		else tasksInSomeday = null;

		// Open swipe rows are closed before the list is swapped, so no stale row stays open on the
		// new day.
		tasksListView.closeOpenedItems();
		tasksAdapter.setDatas(tasksInSomeday);
		calendarwidgetWeekly.refreash();
		tasksAdapter.notifyDataSetChanged();
		tasksListView.setVisibility(View.VISIBLE);

	}

	@Override
	public void goBack(View view)
	{
		// On unsaved changes, "是" (yes) saves and quits only when the save succeeds; "否" (no)
		// discards the changes and quits.
		if (isChangedTask)
		{
			KDialogHelper.showDialog(self(), "", "数据有修改是否保存？", "是", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
                    hasQuitWhenSaveFinished = true;
					submitTasks(null,false);
				}
			}, "否", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					finish();
				}
			}, true);
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open keyboard (status 1) and only then leaves.
		if (keyboardView.getStatus() == 1)
		{
			keyboardView.hideSelectView();
		}
		else
		{
			goBack(null);
		}
	}

	private void genRejectTasks()
	{
		rejectDates.clear();
		// The set is cleared before the empty check, so a month with no data leaves no old
		// rejected dates.
		if (monthlyDatas == null || monthlyDatas.isEmpty()) return;
		//被退回的任务日期
		for (MonthlyData data : monthlyDatas)
		{
			if (ST_PRJ_REJECT == data.getStatus())
			{
				rejectDates.add(data.getDate());
			}
		}
	}

	private void showWeeklyCalendar(Date date)
	{
		calendarwidgetWeekly.showCalendar(date);
		ViewGroup.LayoutParams parmas = calendarwidgetWeekly.getLayoutParams();
		// Makes the strip one sixth of the month grid's height, the height of one row.
		// calendarHeight only serves as a floor.
		parmas.height = Math.max(calendarwidget.getHeight(), calendarHeight) / 6;
		calendarwidgetWeekly.setLayoutParams(parmas);
		calendarwidget.setVisibility(View.GONE);
		((View) calendarwidgetWeekly.getParent()).setVisibility(View.VISIBLE);
		calBottom.setVisibility(View.GONE);
		checkSubmitBtn(date);
	}

	private void displayButtons(boolean isShow)
	{
		if (isShow)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tasksListView.getLayoutParams();
			// The 48 dp bottom margin keeps the last list row above the save/post bar.
			int bottomMargin = Util4Density.dip2px2(mContext,48);
			params.setMargins(0, 0, 0, bottomMargin);
			tasksListView.setLayoutParams(params);
			if (View.GONE == containner_btn.getVisibility())
			{
				btn_post.setVisibility(View.VISIBLE);
				btn_save.setVisibility(View.VISIBLE);
				containner_btn.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tasksListView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			tasksListView.setLayoutParams(params);
			if (containner_btn.getVisibility()==View.VISIBLE)
			{
				btn_post.setVisibility(View.GONE);
				btn_save.setVisibility(View.GONE);
				containner_btn.setVisibility(View.GONE);
			}

		}
	}

	private void checkSubmitBtn(Date date)
	{
		Calendar ca = Calendar.getInstance();
		Date today = new Date();
		ca.setTime(today);
		int todayWeek = ca.get(Calendar.WEEK_OF_YEAR);
		int todayDay = ca.get(Calendar.DAY_OF_WEEK);
		if (todayDay == Calendar.SUNDAY) todayWeek--;
		ca.setTime(date);
		int dateWeek = ca.get(Calendar.WEEK_OF_YEAR);
		int dateDay = ca.get(Calendar.DAY_OF_WEEK);
		if (dateDay == Calendar.SUNDAY) dateWeek--;
		System.out.println("今天是第几周：" + todayWeek);
		System.out.println("展示的第几周：" + dateWeek);

		//计算是否显示底部按钮
		if (showFootView(dateWeek, todayWeek))
		{
			if (calendarwidgetWeekly.getVisibility() == View.VISIBLE)
			{
				displayButtons(true);
			}
		}
		else
		{
			displayButtons(false);
		}
	}

	private void showMonthlyCalendar(Date date, final boolean freashData)
	{
		// Cross-fades for 500 ms: the month grid and its bottom bar fade in at once. The week
		// frame is hidden and the month data reloaded only after its fade ends.
		calendarwidget.showCalendar(date);
		Animation alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(500);
		calendarwidget.setVisibility(View.VISIBLE);
		calendarwidget.startAnimation(alphaIn);
		calBottom.setVisibility(View.VISIBLE);
		calBottom.startAnimation(alphaIn);

		final View weeklyFrame = (View) calendarwidgetWeekly.getParent();
		Animation alphaOut = new AlphaAnimation(1, 0);
		alphaOut.setDuration(500);
		alphaOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				weeklyFrame.setVisibility(View.GONE);
				if (freashData) refreshMonthlyCalendar();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		weeklyFrame.startAnimation(alphaOut);
	}

	public void newTask(View v)
	{
		// A new task is copied into every day of the loaded week, so week data must be present
		// first; without it a reload is offered.
		if (weeklyDatas == null)
		{
			notifyReload(calendarTime.getTime());
		}
		else
		{
			startActivityForResult(NewTaskActivity.class, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1 && resultCode == 1)
		{
			isChangedTask = true;
			Task task = (Task) Util4Json.toObject(data.getStringExtra("task"), Task.class);
			// The TMP prefix plus the current time gives a locally unique code that makes the row
			// offer delete instead of close.
			task.setTaskCode("TMP" + System.currentTimeMillis());

			for (ProjectData projectData : weeklyDatas.getProjectData())
			{
				List<Task> tasks = projectData.getTasks();
				// Each day gets its own clone, so hours entered on one day do not change the
				// others. The shown day's list is re-bound because it just grew.
				tasks.add(task.clone());

				if (projectData.getDate().equals(Util4Date.toDateFormat(calendarTime.getTime())))
				{
					tasksInSomeday = projectData.getTasks();
					tasksAdapter.setDatas(tasksInSomeday);
				}
			}
			tasksAdapter.notifyDataSetChanged();
		}
		else if (requestCode == 2 && resultCode == 1)
		{
			if (data.getBooleanExtra("isChangedTask", false)) isChangedTask = true;
			List<Task> tasks = (List<Task>) Util4Json.toObject(data.getStringExtra("taskJson"), Task.class);
			// Copies the returned hours back to the task with the same code and day date; the
			// break stops at the first returned match for that day.
			for (ProjectData projectData : weeklyDatas.getProjectData())
			{
				for (Task task : projectData.getTasks())
				{
					for (Task taskNew : tasks)
					{
						if (task.getTaskCode().equals(taskNew.getTaskCode())
						        && projectData.getDate().equals(taskNew.getTaskTime()))
						{
							task.setHours(taskNew.getHours());
							break;
						}
					}
				}

			}
			tasksAdapter.notifyDataSetInvalidated();

			// All returned entries come from one task, so the first entry's code identifies the
			// remark.
			String taskCode = tasks.get(0).getTaskCode();
			boolean findRemark = false;
			for (RemarkData remarkData : weeklyDatas.getRemarkData())
			{
				if (remarkData.getTaskCode().equals(taskCode))
				{
					remarkData.setRemark(data.getStringExtra("remark"));
					findRemark = true;
					break;
				}
			}
			if (!findRemark)
			{
				RemarkData remarkData = new RemarkData();
				remarkData.setTaskCode(taskCode);
				remarkData.setRemark(data.getStringExtra("remark"));
				// A new remark records the shown week's Monday. Thursday (5) subtracts 3 days;
				// Sunday (moved to 8) subtracts 6.
				int weekday = calendarTime.get(Calendar.DAY_OF_WEEK);
				if (weekday == 1) weekday = 8;
				Date thisMonday = new Date(calendarTime.getTime().getTime() - (weekday - 2) * 24 * 3600 * 1000);
				remarkData.setMonday(Util4Date.toDateFormat(thisMonday));
				weeklyDatas.getRemarkData().add(remarkData);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void saveReport(View view)
	{
		submitTasks(null,false);
	}

	public void postReport(View view)
	{
		submitTasks(null,true);
	}

	//保存按钮 提交按钮
	public void submitTasks(View v, boolean isPost)
	{
		if (weeklyDatas != null)
		{
			String selectedDate = Util4Date.toDateFormat(calendarTime.getTime());
			for (ProjectData projectData : weeklyDatas.getProjectData())
			{
				double totalHour = 0;
				for (Task task : projectData.getTasks())
				{
					totalHour += task.getHours();
				}
				if (totalHour > 24)
				{
					KDialogHelper.showToast(this, projectData.getDate() + "的工时总和超过24小时，请修改后再提交");
					hasQuitWhenSaveFinished = false;
					return;
				}
				else
				{
					if(isPost)
					{
						if (projectData.getDate().equals(selectedDate))
						{
							projectData.setSaveOrSubmit("2");
						}
						else
						{
							projectData.setSaveOrSubmit("1");
						}
					}
					else projectData.setSaveOrSubmit("1");
				}
			}
			// A plain save with no changes sends nothing, but a post is always sent.
			if (!isPost && !isChangedTask)
			{
				KDialogHelper.showToast(this, "内容无更改");
				return;
			}

			showProgressDialog();
			new AsyncTask<Void, Void, KMessage<WeeklyData>>()
			{

				@Override
				protected KMessage<WeeklyData> doInBackground(Void... params)
				{
					return getDailyPlmBiz().doSaveReport(weeklyDatas);
				}

				@Override
				protected void onPostExecute(KMessage<WeeklyData> result)
				{
					dismissProgressDialog();
					if (dealMessage(result))
					{
						if (result.getSid() == 1)
						{
							// Any server text other than the standard success message is shown as
							// an alert instead of a toast.
							if (!TextUtils.isEmpty(result.getDesc()) && !"数据操作成功".equals(result.getDesc()))
							{
								KDialogHelper.showAlert(self(), "提示", result.getDesc());
							}
							else
							{
								KDialogHelper.showToast(self(), "数据操作成功");
							}

                            if(hasQuitWhenSaveFinished){
                                finish();
                            }else{
                                isChangedTask = false;
                                // The server's response replaces the working week, and the cached
                                // week too when the shown week is the current one. operatorNow is
                                // cleared so tasks closed in this session no longer offer cancel.
                                weeklyDatas = result.getInfo();
                                if (isThisWeek(calendarTime.getTime())) weeklyDatasInThisWeek = weeklyDatas;
                                bindWeeklyData(calendarTime.getTime());
                                operatorNow.clear();
                            }
						}
						else
						{
                            // Any failure clears the quit flag, so a later save does not close the
                            // screen unexpectedly.
                            hasQuitWhenSaveFinished = false;
							KDialogHelper.showToast(self(), result.getDesc());
						}
					}
					else
					{
						hasQuitWhenSaveFinished = false;
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
		else
		{
			notifyReload(calendarTime.getTime());
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. Message 0 shows
	 * the footer.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int what = msg.what;
			switch (what)
			{
				case 0:
					calendarwidgetWeekly.post(new Runnable()
					{
						@Override
						public void run()
						{
							footView.setVisibility(View.VISIBLE);
						}
					});
					break;
			}
		}
	};

	/**
	 * 列表Item显示隐藏动画
	 */
	private void addLayoutAnimationControll()
	{
		// Each row fades in over 300 ms, starting 0.3 of that duration (90 ms) after the previous
		// row.
		Animation anim = new AlphaAnimation(0, 1);
		anim.setDuration(300);
		LayoutAnimationController ctrl = new LayoutAnimationController(anim);
		ctrl.setOrder(LayoutAnimationController.ORDER_NORMAL);
		ctrl.setDelay(0.3f);
		tasksListView.setLayoutAnimation(ctrl);
	}

	/**
	 * The label text is what the row's click handler checks: empty with a transparent background
	 * means no action, "结项" closes, "取消" cancels a close and "删除" deletes.
	 */
	private void backViewNothing(TextView btn){
		btn.setText("");
		btn.setBackgroundColor(0);
	}

	private void backViewOperator(TextView btn){
		btn.setText("结项");
		btn.setBackgroundColor(getResources().getColor(R.color.orange));
	}

	private void backViewOperatorCancel(TextView btn){
		btn.setText("取消");
		btn.setBackgroundColor(Color.parseColor("#ff3b2f"));
	}

	private void backVieRemove(TextView btn){
		btn.setText("删除");
		btn.setBackgroundColor(Color.parseColor("#ff3b2f"));
	}

}
