/*
 * Drives a leave-application form. initDatas either fills the year, the leave type and one period
 * row per sub-list entry from an application held in the app's temporary transport, or starts a
 * blank form with the current year and one row. addSubList builds each period row, and the
 * nursing-leave type (哺乳假) swaps a row's reason field for two feeding-time fields. submit reads
 * the rows into submitApp, validates them with checkValues and calls submitAttachment; submitAPp
 * sends submitApp on a background task. When the server answers with a list, FlowToDialogActivity
 * opens with request code 1, and onActivityResult resends the same submitApp with the chosen
 * EhrUser list.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrApplicationVO;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.bean.ehr.LeaveApplicationSubListVO;
import com.dallalix.kdmoa.bean.ehr.LeaveApplicationVO;
import com.dallalix.kdmoa.bean.ehr.LeaveTypeVO;
import com.dallalix.kdmoa.bean.ehr.LeaveTypeVO2;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KPopupWindow;
import com.dallalix.kdmoa.widget.KPopupWindow.OnPopupWindowClickListener;
import com.dallalix.kdmoa.widget.attachment.AttachmentView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 填写请假申请表
 *
 */
public class LeaveApplicationWriteActivity extends EhrApplicationBaseActivity {
	/**
	 * Application being edited, or a fresh empty one. After initDatas it is never null, which
	 * submit depends on for the application PK and dealReadOnly depends on for the attachments.
	 */
	private LeaveApplicationVO oldApp;

	/**
	 * Created on the first submit and reused on later attempts. Each attempt overwrites the form
	 * fields, but a flow-to list set earlier stays on it.
	 */
	private LeaveApplicationVO submitApp;

	/**
	 * Maps the stored feeding-time code (0 to 3) to the label shown in a row. initDatas uses it
	 * forward, and getSubs searches it in reverse to turn a shown label back into its code.
	 */
	private static final Map<Integer, String> FEEDING_MAPPING = new HashMap<Integer, String>();
	static {
		FEEDING_MAPPING.put(0, "单一作息时间段");
		FEEDING_MAPPING.put(1, "班别上班时段");
		FEEDING_MAPPING.put(2, "班别下班时段");
		FEEDING_MAPPING.put(3, "任意时段");
	}

	private TextView appType;

	private TextView appYear;

	private KPopupWindow popupWindowType;

	private KPopupWindow popupWindowYear;

	/**
	 * Leave types from the user's data, in the same order as the type popup entries. getChooseType
	 * searches it by name.
	 */
	private List<LeaveTypeVO> types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the subGroup, appType and appYear fields are set before super.onCreate,
		// so they are ready before initPops, initDatas and addSubList read them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ehr_leave_app_write);
		subGroup = (ViewGroup) findViewById(R.id.subs);
		appType = (TextView) findViewById(R.id.app_type);
		appYear = (TextView) findViewById(R.id.app_year);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initPops() {
		// Year choices are the previous, current and next calendar year. If the current year is Y,
		// the list is Y-1, Y, Y+1.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		final List<String> years = new ArrayList<String>();
		years.add(String.valueOf(year - 1));
		years.add(String.valueOf(year));
		years.add(String.valueOf(year + 1));

		popupWindowYear = new KPopupWindow(LeaveApplicationWriteActivity.this, 150, 160);
		popupWindowYear.setDatas(years);
		popupWindowYear.setOnPopupWindowClickListener(new OnPopupWindowClickListener() {
			@Override
			public void onPopupWindowItemClick(int position) {
				appYear.setText(years.get(position));
				popupWindowYear.dismiss();
			}
		});

		// 请假类型
		this.types = this.getUserGroup().getEhrUser().getDatas().getLeaveTypes();
		// typesList keeps the index order of types, so a popup position points to the same leave
		// type in both lists.
		final List<String> typesList = new ArrayList<String>();
		for (LeaveTypeVO type : types) {
			typesList.add(type.getLeaveName());
		}
		popupWindowType = new KPopupWindow(LeaveApplicationWriteActivity.this, 150, 185);
		popupWindowType.setDatas(typesList);
		popupWindowType.setOnPopupWindowClickListener(new OnPopupWindowClickListener() {
			@Override
			public void onPopupWindowItemClick(int position) {
				popupWindowType.dismiss();
				String lastChoose = appType.getText().toString();
				String currentChoose = typesList.get(position);
				// Picking the type that is already shown does nothing, so rows the user has filled
				// in are not reset.
				if (lastChoose.equals(currentChoose)) {
					return;
				}

				appType.setText(currentChoose);

				// 哺乳假特殊处理
				if (lastChoose.equals("哺乳假") || currentChoose.equals("哺乳假")) {
					int subCount = subGroup.getChildCount();
					for (int i = 0; i < subCount; i++) {
						View subView = subGroup.getChildAt(i);

						View feedingTimeRow = subView.findViewById(R.id.feedingTimeRow);
						View perDayFeedingTimeRow = subView.findViewById(R.id.perDayFeedingTimeRow);
						View reasonRow = subView.findViewById(R.id.reasonRow);
						View feedingTimeRowLine = subView.findViewById(R.id.feedingTimeRowLine);
						View perDayFeedingTimeRowLine = subView.findViewById(R.id.perDayFeedingTimeRowLine);
						View reasonRowLine = subView.findViewById(R.id.reasonRowLine);
						TextView timeBegin = (TextView) subView.findViewById(R.id.time_begin);
						TextView timeEnd = (TextView) subView.findViewById(R.id.time_end);

						// Children that lack these rows are skipped. The feedingTimeRowLine,
						// reasonRowLine and time views are not null-checked and must exist
						// wherever the three rows exist.
						if (feedingTimeRow != null && perDayFeedingTimeRow != null && reasonRow != null) {
							// Leaving nursing leave brings back the reason row and the default
							// times 09:00:00 to 17:30:00. Entering nursing leave shows the feeding
							// rows and clears both times.
							if (lastChoose.equals("哺乳假")) {
								feedingTimeRow.setVisibility(View.GONE);
								perDayFeedingTimeRow.setVisibility(View.GONE);
								reasonRow.setVisibility(View.VISIBLE);

								feedingTimeRowLine.setVisibility(View.GONE);
								perDayFeedingTimeRowLine.setVisibility(View.GONE);
								reasonRowLine.setVisibility(View.VISIBLE);

								timeBegin.setText("09:00:00");
								timeEnd.setText("17:30:00");
							} else {
								feedingTimeRow.setVisibility(View.VISIBLE);
								perDayFeedingTimeRow.setVisibility(View.VISIBLE);
								reasonRow.setVisibility(View.GONE);

								feedingTimeRowLine.setVisibility(View.VISIBLE);
								perDayFeedingTimeRowLine.setVisibility(View.VISIBLE);
								reasonRowLine.setVisibility(View.GONE);

								timeBegin.setText("");
								timeEnd.setText("");
							}
						}
					}
				}
			}
		});

	}

	@Override
	public EhrApplicationVO initDatas() {
		// A non-null transport value means an existing application is opened. It must be a
		// LeaveApplicationVO, or the cast throws ClassCastException.
		this.oldApp = (LeaveApplicationVO) this.getKDApplication().getTmpTransport();

		if (oldApp != null) {
			if (oldApp.getYear() != null && !oldApp.getYear().equals("")) {
				appYear.setText(oldApp.getYear());
			}
			// getType must be non-null on a transported application, because its leave name is
			// read directly here.
			appType.setText(oldApp.getType().getLeaveName());

			List<LeaveApplicationSubListVO> subs = oldApp.getSubList();
			if (subs != null && subs.size() > 0) {
				for (LeaveApplicationSubListVO sub : subs) {
					// Each stored period gets its own row from addSubList, so the row starts with
					// type-based defaults and is then overwritten with the saved values.
					View child = addSubList(null);
					child.setVisibility(View.VISIBLE);

					TextView beginDate = (TextView) child.findViewById(R.id.date_begin);
					TextView beginTime = (TextView) child.findViewById(R.id.time_begin);
					TextView endDate = (TextView) child.findViewById(R.id.date_end);
					TextView endTime = (TextView) child.findViewById(R.id.time_end);
					TextView reason = (TextView) child.findViewById(R.id.reason);
					TextView perFeeding = (TextView) child.findViewById(R.id.perDayFeedingTime);
					TextView feedingTime = (TextView) child.findViewById(R.id.feedingTime);
					TextView psnName = (TextView) child.findViewById(R.id.psnName);
					TextView tolTime = (TextView) child.findViewById(R.id.tolTime);

					beginDate.setText(sub.getBeginDate());
					beginTime.setText(sub.getBeginTime());
					endDate.setText(sub.getEndDate());
					endTime.setText(sub.getEndTime());
					reason.setText(sub.getLeaveReason());
					// A per-day feeding time of 0 or less is shown as empty text rather than "0".
					perFeeding.setText(sub.getPerDayFeedingTime() > 0 ? ("" + sub.getPerDayFeedingTime()) : null);
					// A feeding code missing from FEEDING_MAPPING gives null, so the field shows
					// as empty.
					feedingTime.setText(FEEDING_MAPPING.get(sub.getFeedingTime()));
					psnName.setText(sub.getPsnName());
					tolTime.setText("" + sub.getTotalTime());
				}
			}
		} else {
			Calendar c = Calendar.getInstance();
			appYear.setText(String.valueOf(c.get(Calendar.YEAR)));

			// A blank form gets an empty application and a single period row.
			oldApp = new LeaveApplicationVO();
			addSubList(null).setVisibility(View.VISIBLE);
		}

		return oldApp;
	}

	@Override
	public void dealReadOnly() {
		if (checkIsReadonly()) {
			int count = subGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = subGroup.getChildAt(i);
				// Only children tagged "subList" are period rows. Any other child of subGroup is
				// skipped here and in getSubs.
				if ("subList".equals(child.getTag())) {
					TextView beginTime = (TextView) child.findViewById(R.id.time_begin);
					TextView endTime = (TextView) child.findViewById(R.id.time_end);
					TextView reason = (TextView) child.findViewById(R.id.reason);
					TextView perFeeding = (TextView) child.findViewById(R.id.perDayFeedingTime);
					TextView feedingTime = (TextView) child.findViewById(R.id.feedingTime);

					feedingTime.setCompoundDrawables(null, null, null, null);
					beginTime.setCompoundDrawables(null, null, null, null);
					endTime.setCompoundDrawables(null, null, null, null);
					perFeeding.setHint(null);
					reason.setHint(null);

					// These casts require the per-day feeding and reason fields to be EditText in
					// the row layout.
					readOnly((EditText) perFeeding);
					readOnly((EditText) reason);

					// Removing the click listeners stops the time and feeding pickers from
					// opening. The add and remove buttons are hidden so the number of rows can't
					// change.
					child.findViewById(R.id.chooseBeginTimeRow).setOnClickListener(null);
					child.findViewById(R.id.chooseEndTimeRow).setOnClickListener(null);
					child.findViewById(R.id.feedingTimeRow).setOnClickListener(null);
					child.findViewById(R.id.removeSubListBtn).setVisibility(View.GONE);
					child.findViewById(R.id.addSubListBtn1).setVisibility(View.INVISIBLE);
					child.findViewById(R.id.addSubListBtn2).setVisibility(View.INVISIBLE);
					child.findViewById(R.id.line1).setVisibility(View.GONE);
					child.findViewById(R.id.line2).setVisibility(View.GONE);

					// The person name and total time rows are shown only in read-only mode, and
					// initDatas fills them from the stored periods.
					child.findViewById(R.id.psnNameRow).setVisibility(View.VISIBLE);
					child.findViewById(R.id.tolTimeRow).setVisibility(View.VISIBLE);
					child.findViewById(R.id.psnNameRowLine).setVisibility(View.VISIBLE);
					child.findViewById(R.id.tolTimeRowLine).setVisibility(View.VISIBLE);
				}
			}

			appType.setCompoundDrawables(null, null, null, null);
			appYear.setCompoundDrawables(null, null, null, null);
			findViewById(R.id.chooseYearRow).setOnClickListener(null);
			findViewById(R.id.chooseTypeRow).setOnClickListener(null);
			findViewById(R.id.submit).setVisibility(View.GONE);

			// With no attachments, the whole attachment row is hidden. Otherwise, attachment views
			// without an image path are hidden, so only real attachments stay visible.
			if (oldApp.getAttachments() == null || oldApp.getAttachments().size() == 0) {
				findViewById(R.id.attsRow).setVisibility(View.GONE);
			} else {
				for (int i = 0; i < attGroup.getChildCount(); i++) {
					AttachmentView image = (AttachmentView) attGroup.getChildAt(i);
					if (image.getImagePath() == null) {
						image.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	@Override
	public void submitAPp() {
		// Sets approval status 3 on submitApp before it is sent.
		submitApp.setApprovalStatus(3);
		this.startNetSubmit();
	}

	public void submit(View view) {
		if (submitApp == null) {
			submitApp = new LeaveApplicationVO();
		}
		// Every field is read from the current screen on each attempt, so edits made after a
		// rejected attempt are included.
		submitApp.setAttachments(this.getAppAtts());
		submitApp.setApplicationPK(oldApp.getApplicationPK());
		submitApp.setApplyUser(getEhrUser());
		submitApp.setYear(appYear.getText().toString());
		// If the shown type name matches no leave type, transfer gets null and returns an empty
		// type object.
		submitApp.setType(transfer(this.getChooseType()));
		submitApp.setSubList(this.getSubs());
		if (this.checkValues(submitApp.getSubList())) {
			this.submitAttachment();
		}
	}

	private boolean checkValues(List<LeaveApplicationSubListVO> subs) {
		// An empty period list fails with the leave_sub_null message before any other check runs.
		if (subs.size() > 0) {
			for (LeaveApplicationSubListVO sub : subs) {
				// If the type name is null because no type matched, the form is treated as
				// non-nursing leave and every period needs a reason.
				if (!"哺乳假".equals(submitApp.getType().getLeaveName())) {
					if (sub.getLeaveReason() == null || sub.getLeaveReason().equals("")) {
						KDialogHelper.showToast(this, this.getString(R.string.leave_sub_reason_null));
						return false;
					}
				} else {
					if (sub.getPerDayFeedingTime() <= 0) {// 哺乳假每天哺乳时长要大于0
						KDialogHelper.showToast(this, this.getString(R.string.feeding_time_must_above_zero));
						return false;
					}
				}
			}

			// Second pass checks timing. Each period's begin must come before its end, and each
			// period is compared once with every later period, so three rows give three
			// comparisons.
			for (int i = 0; i < subs.size(); i++) {
				LeaveApplicationSubListVO sub = subs.get(i);
				String beginText = sub.getBeginDate() + " " + sub.getBeginTime();
				String endText = sub.getEndDate() + " " + sub.getEndTime();

				/**
				 * 哺乳假允许开始时间等于结束时间，其他类型开始时间必须早于结束时间
				 */
				if ("哺乳假".equals(submitApp.getType().getLeaveName())) {
					if (Util4Date.toTime(beginText).getTime() > Util4Date.toTime(endText).getTime()) {
						KDialogHelper.showToast(this, this.getString(R.string.leave_sub_bbe));
						return false;
					}

				}

				else {
					if (Util4Date.toTime(beginText).getTime() >= Util4Date.toTime(endText).getTime()) {
						KDialogHelper.showToast(this, this.getString(R.string.leave_sub_bbe));
						return false;
					}
				}

				for (int j = i + 1; j < subs.size(); j++) {
					LeaveApplicationSubListVO other = subs.get(j);
					String otherBeginText = other.getBeginDate() + " " + other.getBeginTime();
					String otherEndText = other.getEndDate() + " " + other.getEndTime();
					// If comparisonRQ returns true for a pair, the form is rejected with
					// leave_sub_rq and no later pair is checked.
					if (Util4Date.comparisonRQ(beginText, endText, otherBeginText, otherEndText)) {
						KDialogHelper.showToast(this, this.getString(R.string.leave_sub_rq));
						return false;
					}
				}
			}
		} else {
			KDialogHelper.showToast(this, this.getString(R.string.leave_sub_null));
			return false;
		}

		return true;
	}

	/**
	 * Builds one sub-list entry per tagged row, in on-screen order, from the text now shown in the
	 * row's fields.
	 */
	private List<LeaveApplicationSubListVO> getSubs() {
		List<LeaveApplicationSubListVO> subs = new ArrayList<LeaveApplicationSubListVO>();
		int count = subGroup.getChildCount();


		for (int i = 0; i < count; i++) {
			View child = subGroup.getChildAt(i);
			if ("subList".equals(child.getTag())) {
				TextView beginDate = (TextView) child.findViewById(R.id.date_begin);
				TextView beginTime = (TextView) child.findViewById(R.id.time_begin);
				TextView endDate = (TextView) child.findViewById(R.id.date_end);
				TextView endTime = (TextView) child.findViewById(R.id.time_end);
				TextView reason = (TextView) child.findViewById(R.id.reason);
				TextView perFeeding = (TextView) child.findViewById(R.id.perDayFeedingTime);
				TextView feedingTime = (TextView) child.findViewById(R.id.feedingTime);

				LeaveApplicationSubListVO sub = new LeaveApplicationSubListVO();
				sub.setBeginDate(beginDate.getText().toString());
				sub.setBeginTime(beginTime.getText().toString());
				sub.setEndDate(endDate.getText().toString());
				sub.setEndTime(endTime.getText().toString());
				
				sub.setLeaveReason(reason.getText().toString());
				
				String perFeedingText = perFeeding.getText().toString();
				// Empty text becomes 0. Text that is not a number makes Double.parseDouble throw
				// NumberFormatException.
				sub.setPerDayFeedingTime(perFeedingText.equals("") ? 0 : Double.parseDouble(perFeedingText));

				// 将界面上的中文描述转换为对应的键
				for (Integer key : FEEDING_MAPPING.keySet()) {
					String text = FEEDING_MAPPING.get(key);
					// 找到中文描述，然后记录中文描述对应的字段。
					if (text.equals(feedingTime.getText())) {
						sub.setFeedingTime(key);
					}
				}
				
				subs.add(sub);
			}
		}

		return subs;
	}

	private void startNetSubmit() {
		new AsyncTask<Void, Void, KMessage<?>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected KMessage<?> doInBackground(Void... params) {
				// The network call runs off the UI thread. The submitted object is the shared
				// submitApp field, not a copy.
				KMessage<?> result = getEhrBiz().submitApply(submitApp, "SubmitLeaveApply");
				return result;
			}

			@Override
			protected void onPostExecute(KMessage<?> result) {
				// If the activity has already finished, the result is dropped.
				if (isActivityFinished()) {
					return;
				}
				dismissProgressDialog();

				if (dealMessage(result) && result.getInfo() != null) {
					Object rtnObject = result.getInfo();
					LeaveApplicationWriteActivity.this.getKDApplication().setTmpTransport(rtnObject);
					// A list result means recipients must be chosen first. It is left in temporary
					// transport for FlowToDialogActivity, and onActivityResult resubmits. Any
					// other result counts as success and closes the form with result code 1.
					if (rtnObject instanceof java.util.List) {
						LeaveApplicationWriteActivity.this.startActivityForResult(FlowToDialogActivity.class, 1);
					} else {
						KDialogHelper.showToast(self(), getString(R.string.send_success));
						setResult(1);
						finish();
					}
				} else {
					// Sets approval status 8 on submitApp when dealMessage rejects the reply or
					// the reply carries no info.
					submitApp.setApprovalStatus(8);
				}
				super.onPostExecute(result);
			}
		}.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code used in startNetSubmit. Result code 1 means the dialog left a
		// list of EhrUser in temporary transport.
		if (requestCode == 1 && resultCode == 1) {
			List<EhrUser> flows = (List<EhrUser>) this.getKDApplication().getTmpTransport();
			submitApp.setFlowTo(flows); // 流向
			// Resends the same submitApp, which now carries the flow-to list, through the same
			// background path.
			startNetSubmit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	@Override
	public View addSubList(View view) {
		View sub = this.getLayoutInflater().inflate(R.layout.ehr_leave_app_write_sub, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each row gets a 15 dp top margin, converted to pixels for the current screen density.
		params.topMargin = Util4Density.dip2px(this, 15);
		sub.setLayoutParams(params);

		// 哺乳假特殊处理
		TextView beginDate = (TextView) sub.findViewById(R.id.date_begin);
		TextView beginTime = (TextView) sub.findViewById(R.id.time_begin);
		TextView endDate = (TextView) sub.findViewById(R.id.date_end);
		TextView endTime = (TextView) sub.findViewById(R.id.time_end);
		String type = appType.getText().toString();
		View feedingTimeRow = sub.findViewById(R.id.feedingTimeRow);
		View perDayFeedingTimeRow = sub.findViewById(R.id.perDayFeedingTimeRow);
		View reasonRow = sub.findViewById(R.id.reasonRow);
		View feedingTimeRowLine = sub.findViewById(R.id.feedingTimeRowLine);
		View perDayFeedingTimeRowLine = sub.findViewById(R.id.perDayFeedingTimeRowLine);
		View reasonRowLine = sub.findViewById(R.id.reasonRowLine);
		// The row starts in the layout that matches the type shown now. Rows added while nursing
		// leave is selected have blank times instead of 09:00:00 to 17:30:00.
		if (type.equals("哺乳假")) {
			feedingTimeRow.setVisibility(View.VISIBLE);
			perDayFeedingTimeRow.setVisibility(View.VISIBLE);
			reasonRow.setVisibility(View.GONE);

			feedingTimeRowLine.setVisibility(View.VISIBLE);
			perDayFeedingTimeRowLine.setVisibility(View.VISIBLE);
			reasonRowLine.setVisibility(View.GONE);

			beginTime.setText("");
			endTime.setText("");
		} else {
			feedingTimeRow.setVisibility(View.GONE);
			perDayFeedingTimeRow.setVisibility(View.GONE);
			reasonRow.setVisibility(View.VISIBLE);

			feedingTimeRowLine.setVisibility(View.GONE);
			perDayFeedingTimeRowLine.setVisibility(View.GONE);
			reasonRowLine.setVisibility(View.VISIBLE);

			beginTime.setText("09:00:00");
			endTime.setText("17:30:00");
		}

		// Both dates default to one day from now: 24 * 60 * 60 * 1000 = 86,400,000 ms added to the
		// current time.
		String tomorrow = Util4Date.toDateFormat(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000));
		beginDate.setText(tomorrow);
		endDate.setText(tomorrow);

		// Returns whatever the superclass returns for the inserted row. initDatas sets it to
		// VISIBLE after this call.
		return super.addSubList(sub);
	}

	public void chooseYear(View view) {
		showPop(popupWindowYear, view);
	}

	public void chooseType(View view) {
		showPop(popupWindowType, view);
	}

	/**
	 * A new popup is built on every call from the current FEEDING_MAPPING labels, in the map's
	 * iteration order.
	 */
	public void chooseFeedingTime(final View view) {
		final List<String> feedings = new ArrayList<String>();
		for (Integer key : FEEDING_MAPPING.keySet()) {
			feedings.add(FEEDING_MAPPING.get(key));
		}

		final KPopupWindow popupWindowFeedingTime = new KPopupWindow(this);
		popupWindowFeedingTime.setDatas(feedings);
		popupWindowFeedingTime.setOnPopupWindowClickListener(new OnPopupWindowClickListener() {
			@Override
			public void onPopupWindowItemClick(int position) {
				// The label is written into the feedingTime view found inside the clicked view, so
				// the clicked view must contain that field.
				TextView feedingTimeView = (TextView) view.findViewById(R.id.feedingTime);
				feedingTimeView.setText(feedings.get(position));
				popupWindowFeedingTime.dismiss();
			}
		});
		showPop(popupWindowFeedingTime, view);
	}

	/**
	 * Begin and end time both pass the same arguments to showWheel, so the clicked view is the
	 * only thing that tells them apart.
	 */
	public void chooseBeginTime(View view) {
		showWheel(appType, view);
	}

	public void chooseEndTime(View view) {
		showWheel(appType, view);
	}

	/**
	 * Copies the four type fields into the submission type. A null input gives an empty object
	 * whose leave name is null.
	 */
	private LeaveTypeVO2 transfer(LeaveTypeVO vo) {
		LeaveTypeVO2 obj = new LeaveTypeVO2();
		if (vo != null) {
			obj.setLeaveControl(vo.getLeaveControl());
			obj.setLeaveName(vo.getLeaveName());
			obj.setLeaveType(vo.getLeaveType());
			obj.setPk(vo.getPk());
		}
		return obj;
	}

	/**
	 * Finds the chosen leave type by its shown name, and the first match wins when names repeat.
	 * It returns null when the text matches no type, for example when no type has been chosen yet.
	 */
	private LeaveTypeVO getChooseType() {
		String typeStr = appType.getText().toString();
		for (LeaveTypeVO vo : types) {
			if (typeStr.equals(vo.getLeaveName())) {
				return vo;
			}
		}
		return null;
	}

}
