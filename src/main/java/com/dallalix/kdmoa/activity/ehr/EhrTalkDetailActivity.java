/*
 * Shows one face-to-face talk record and lets the user fill it in and submit it as an approval
 * action. onCreate wires the improvement switch and the two plan tabs, then loads the record from
 * pkBill and pk in the background. On success, talkDetail is stored, showContent fills the fields
 * and applies status- and isLead-based read-only and hiding rules, and initButtons builds the
 * action buttons. Any button ends in submitReady, which validates by operator type and copies the
 * fields back into talkDetail. submitNet then sends talkDetail and closes the screen with
 * RESULT_OK when the reply sid is 1.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.todo.ApprovalHistoryActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.ApproveBtn;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.FaceTalkImproveVO;
import com.dallalix.kdmoa.bean.ehr.FaceTalkVO;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KSwitchViewYesNo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views and intent data are bound through the Inject annotations, and onCreate uses them right
 * after super.onCreate.
 */
@InjectLayout(id = R.layout.ehr_talk_detail)
public class EhrTalkDetailActivity extends EhrBaseActivity implements View.OnClickListener {

	@InjectView
	private TextView pointTime;
	@InjectView
	private TextView personUser;
	@InjectView
	private TextView personPost;
	@InjectView
	private TextView personDept1;
	@InjectView
	private TextView personDept1Point;
	@InjectView
	private TextView personDept2;
	@InjectView
	private TextView personDept2Point;
	@InjectView
	private TextView personLevel;
	@InjectView
	private TextView personPoint;
	@InjectView
	private TextView talkDate;
	@InjectView
	private TextView talkAddress;
	@InjectView
	private TextView personFeedback;
	@InjectView
	private TextView managerTalkContent;
	@InjectView
	private TextView betterbehave;
	@InjectView
	private TextView shortage;
	@InjectView
	private TextView improvement;
	@InjectView
	private TextView advices;
	@InjectView
	private TextView remark;
	/**
	 * Fields ending in 1 hold the focus-work improvement plan and fields ending in 2 the ability
	 * plan; submitReady copies them into FaceTalkImproveVO objects with improve type 1 and 2.
	 */
	@InjectView
	private TextView improve_content1;
	@InjectView
	private TextView exact_obj1;
	@InjectView
	private TextView improve_measures1;
	@InjectView
	private TextView improve_compare1;
	@InjectView
	private TextView finish_time1;
	@InjectView
	private TextView improve_content2;
	@InjectView
	private TextView exact_obj2;
	@InjectView
	private TextView improve_measures2;
	@InjectView
	private TextView improve_compare2;
	@InjectView
	private TextView finish_time2;
	/**
	 * The two plan tabs; onClick casts them to TextView, so the layout must use text views for
	 * them.
	 */
	@InjectView
	private View type1;
	@InjectView
	private View type2;
	/**
	 * Plan panels that onClick fades in and out, one per tab.
	 */
	@InjectView
	private View type2Content;
	@InjectView
	private View type1Content;
	@InjectView
	ListView notNormalBtns;
	@InjectView
	ScrollView scroll;

	/**
	 * When on, this switch shows the writeImprove block, and submitReady both validates and sends
	 * the two improvement plans.
	 */
	@InjectView
	private KSwitchViewYesNo isWriteImprove;

	/**
	 * Handed back through the application's temporary transport slot after a successful submit.
	 */
	@InjectData(key = "todo")
	TodoVONew todo;

	/**
	 * pkBill and pk are the keys of the record that the background query loads.
	 */
	@InjectData(key = "pkBill")
	private String pkBill;

	@InjectData(key = "pk")
	private String pk;

	/**
	 * Visible only when some button is not marked for normal use; those buttons are offered
	 * through showMoreBtn.
	 */
	@InjectView(id = R.id.more)
	private View moreButtons;

	/**
	 * The whole approval bar, hidden when the record carries no buttons.
	 */
	@InjectView(id = R.id.approval)
	private View btnsView;

	@InjectView
	private View btns;
	@InjectView
	private ViewGroup normalBtns;
	/**
	 * Null until the query succeeds; showContent reads it, and submitReady writes the edited
	 * fields back into it before it is sent.
	 */
	private FaceTalkVO talkDetail;

	@InjectView
	private View mask;
	@InjectView
	private View writeImprove;

	/**
	 * 是否可以滚动
	 */
	private boolean scrollable = false;

	private List<String> otherBtnsString;

	/**
	 * Filled only by initButtons, which appends without clearing, so the split must run once per
	 * screen.
	 */
	List<ApproveBtn> moreButtonsList = new ArrayList<ApproveBtn>();
	List<ApproveBtn> normalButtonsList = new ArrayList<ApproveBtn>();

	/**
	 * Does nothing until the record is loaded. Otherwise it opens the history screen for the
	 * examinee of this record.
	 */
	public void goHistory(View v) {
		if (talkDetail != null) {
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("type", "ehr");
			datas.put("tinetype", "tlk");
			datas.put("title", "历史考核结果");
			// The examinee key travels through the application-wide temporary slot rather than the
			// extras map.
			getKDApplication().setTmpTransport(talkDetail.getPkExaminee());
			startActivity(ApprovalHistoryActivity.class, datas);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turning the switch on reveals the improvement block and, once showContent has set
		// scrollable, scrolls to the bottom.
		isWriteImprove.setOnSwitchChangeListener(new KSwitchViewYesNo.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean status) {
				if (status) {

					writeImprove.setVisibility(View.VISIBLE);
					if (scrollable) {
						// Posting defers the scroll until after the visibility change is laid out,
						// so fullScroll sees the new height.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								scroll.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				} else {
					writeImprove.setVisibility(View.GONE);
				}
			}
		});
		// The switch starts off before any data arrives; showContent may turn it on later.
		isWriteImprove.setSwitchStatus(false);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		// onClick iterates this array, so it must be set before any tab click, including the
		// clicks that submitReady triggers.
		tps = new View[] { type1, type2 };

		new KAsyncTask<Void, Void, KMessage<FaceTalkVO>>() {

			@Override
			protected void onPreExecute() {
				// Kept so that cancelling the progress dialog cancels this query.
				KAsyncTask<Void, Void, KMessage<FaceTalkVO>> task = this;
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					}
				});

				showProgressDialog();
			}

			@Override
			protected KMessage<FaceTalkVO> doInBackground(Void... params) {

				// The query is keyed by the current account plus the injected pkBill and pk.
				EhrApprovalQueryCond cond = new EhrApprovalQueryCond();
				cond.setAccount(getAccount());
				cond.setPkBill(pkBill);
				cond.setPk(pk);
				KMessage<FaceTalkVO> msg = getEhrBiz().doQueryFaceTalkDetail(cond);
				return msg;
			}

			@Override
			protected void onPostExecute(KMessage<FaceTalkVO> msg) {

				dismissProgressDialog();

				// The dialog is dismissed first, and no view is touched once the activity is
				// finishing.
				if (isActivityFinished()) {
					return;
				}

				// Only an accepted result fills the screen; otherwise talkDetail stays null, no
				// buttons are built, and goHistory does nothing.
				if (dealMessage(msg)) {

					talkDetail = msg.getInfo();
					showContent();
					// Runs after showContent, so the field states are already set when buttons
					// become usable.
					initButtons(talkDetail.getBtns());
				}
			}
		}.execute();
	}

	/**
	 * Copies every text field, then applies rules by status (-1, 2, 4, 5, 6, 8) and isLead.
	 * Example: status 2, isLead 0, level B, writeImprove 1 skips the lead block and sets
	 * scrollable. It then hides the feedback, improvement and both measures rows, and turns the
	 * switch on.
	 */
	private void showContent() {
		pointTime.setText(talkDetail.getPointTime());
		personUser.setText(talkDetail.getPersonUser());
		personPost.setText(talkDetail.getPersonPost());
		personDept1.setText(talkDetail.getPersonDept1());
		personDept1Point.setText(talkDetail.getPersonDept1Point());
		personDept2.setText(talkDetail.getPersonDept2());
		personDept2Point.setText(talkDetail.getPersonDept2Point());
		personLevel.setText(talkDetail.getPersonLevel());
		personPoint.setText(talkDetail.getPersonPoint());
		talkDate.setText(talkDetail.getTalkDate());
		talkAddress.setText(talkDetail.getTalkAddress());
		personFeedback.setText(talkDetail.getPersonFeedback());
		managerTalkContent.setText(talkDetail.getManagerTalkContent());
		betterbehave.setText(talkDetail.getBetterbehave());
		shortage.setText(talkDetail.getShortage());
		improvement.setText(talkDetail.getImprovement());
		advices.setText(talkDetail.getAdvices());
		remark.setText(talkDetail.getRemark());

		// Either plan may be absent; its fields then keep the layout's text.
		if (talkDetail.getFocusWorkContent() != null) {

			improve_content1.setText(talkDetail.getFocusWorkContent().getImprove_content());
			exact_obj1.setText(talkDetail.getFocusWorkContent().getExact_obj());
			improve_measures1.setText(talkDetail.getFocusWorkContent().getImprove_measures());
			improve_compare1.setText(talkDetail.getFocusWorkContent().getImprove_compare());
			finish_time1.setText(talkDetail.getFocusWorkContent().getFinish_time());
		}

		if (talkDetail.getAbilityImproveContent() != null) {
			improve_content2.setText(talkDetail.getAbilityImproveContent().getImprove_content());
			exact_obj2.setText(talkDetail.getAbilityImproveContent().getExact_obj());
			improve_measures2.setText(talkDetail.getAbilityImproveContent().getImprove_measures());
			improve_compare2.setText(talkDetail.getAbilityImproveContent().getImprove_compare());
			finish_time2.setText(talkDetail.getAbilityImproveContent().getFinish_time());
		}

		if (talkDetail.getStatus() == -1
				|| talkDetail.getStatus() == 2) {
			// For any nonzero isLead, the manager area is locked, the switch row is hidden, and
			// the switch follows the stored writeImprove flag.
			if (talkDetail.getIsLead() != 0) {
				readOnlyManagerView();
				((View) (isWriteImprove.getParent())).setVisibility(View.GONE);
				if (talkDetail.getWriteImprove() == 0) {
					isWriteImprove.setSwitchStatus(false);
				} else {
					isWriteImprove.setSwitchStatus(true);
				}
				checkExtraContentShow(talkDetail.getIsLead());
			}
			// Only this status branch enables the auto-scroll in the switch listener.
			scrollable = true;
			// With false, the feedback, improvement and both measures rows are hidden whatever
			// they contain.
			hiddenTalkObjsView(false);

			// C、D级必须撰写改进点，开关隐藏
			if (talkDetail.getPersonLevel().equals("C") || talkDetail.getPersonLevel().equals("D")) {
				// Grades C and D force the switch on and hide its row, overriding the lead block
				// above. personLevel must be non-null on this path.
				isWriteImprove.setSwitchStatus(true);
				((View) (isWriteImprove.getParent())).setVisibility(View.GONE);
			} else {
				// For other grades, status -1 starts with the switch off; otherwise the stored
				// writeImprove flag decides.
				if (talkDetail.getStatus() == -1) {
					isWriteImprove.setSwitchStatus(false);
				} else if (talkDetail.getWriteImprove() == 0) {
					isWriteImprove.setSwitchStatus(false);
				} else {
					isWriteImprove.setSwitchStatus(true);
				}
			}
		} else if (talkDetail.getStatus() == 4
				|| talkDetail.getStatus() == 5) {
			// isLead 2 locks only the manager area and hides its empty rows. Any other value locks
			// everything and hides empty rows in both areas.
			if (talkDetail.getIsLead() == 2) {
				readOnlyManagerView();
				hiddenTalkManageView(true);
			} else {
				readOnlyAllView();
				hiddenAllNoWriteView();
			}
			checkExtraContentShow(talkDetail.getIsLead());
			((View) (isWriteImprove.getParent())).setVisibility(View.GONE);
		} else if (talkDetail.getStatus() == 6) {
			// Passing -1 to checkExtraContentShow locks both measures fields but leaves the other
			// plan fields enabled.
			readOnlyAllView();
			hiddenAllNoWriteView();
			checkExtraContentShow(-1);
			((View) (isWriteImprove.getParent())).setVisibility(View.GONE);
		} else if (talkDetail.getStatus() == 8) {
			// Status 8 gets the same treatment as status 6.
			hiddenAllNoWriteView();
			readOnlyAllView();
			checkExtraContentShow(-1);
			((View) (isWriteImprove.getParent())).setVisibility(View.GONE);
		}

		// isLead 1 applies after every status branch: everything becomes read-only and the switch
		// row is hidden.
		if (talkDetail.getIsLead() == 1) {
			readOnlyAllView();
			((View) (isWriteImprove.getParent())).setVisibility(View.GONE);
		}

	}

	/**
	 * Acts only when the stored writeImprove is 1, and turns the switch on. Example: isLead 2
	 * keeps the measures fields editable and locks content, objective, comparison and time. isLead
	 * 0 locks only the measures fields. isLead 1 locks all plan fields.
	 */
	private void checkExtraContentShow(int isLead) {
		if (talkDetail.getWriteImprove() == 1) {
			isWriteImprove.setSwitchStatus(true);

			if (isLead == 1 || isLead != 2) {
				improve_measures1.setEnabled(false);
				improve_measures1.setBackgroundColor(Color.TRANSPARENT);
				improve_measures2.setEnabled(false);
				improve_measures2.setBackgroundColor(Color.TRANSPARENT);
			}

			if (isLead == 1 || isLead == 2) {
				improve_content1.setEnabled(false);
				exact_obj1.setEnabled(false);
				improve_compare1.setEnabled(false);
				finish_time1.setEnabled(false);
				improve_content1.setBackgroundColor(Color.TRANSPARENT);
				exact_obj1.setBackgroundColor(Color.TRANSPARENT);
				improve_compare1.setBackgroundColor(Color.TRANSPARENT);
				finish_time1.setBackgroundColor(Color.TRANSPARENT);

				improve_content2.setEnabled(false);
				exact_obj2.setEnabled(false);
				improve_compare2.setEnabled(false);
				finish_time2.setEnabled(false);
				improve_content2.setBackgroundColor(Color.TRANSPARENT);
				exact_obj2.setBackgroundColor(Color.TRANSPARENT);
				improve_compare2.setBackgroundColor(Color.TRANSPARENT);
				finish_time2.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * The parent row is hidden so each label disappears with its field. needNull false hides these
	 * rows unconditionally; true hides only the rows whose text is empty.
	 */
	private void hiddenTalkObjsView(boolean needNull) {

		if (!needNull || personFeedback.getText().toString().equals("")) {
			((View) (personFeedback.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || improvement.getText().toString().equals("")) {
			((View) (improvement.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || improve_measures1.getText().toString().equals("")) {
			((View) (improve_measures1.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || improve_measures2.getText().toString().equals("")) {
			((View) (improve_measures2.getParent())).setVisibility(View.GONE);
		}

	}

	/**
	 * Same rule for the manager area: needNull true hides only the empty rows.
	 */
	private void hiddenTalkManageView(boolean needNull) {
		if (!needNull || pointTime.getText().toString().equals("")) {
			((View) (pointTime.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || personUser.getText().toString().equals("")) {
			((View) (personUser.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || personPost.getText().toString().equals("")) {
			((View) (personPost.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || personDept1.getText().toString().equals("")) {
			((View) (personDept1.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || personDept1Point.getText().toString().equals("")) {
			((View) (personDept1Point.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || personDept2.getText().toString().equals("")) {
			((View) (personDept2.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || personDept2Point.getText().toString().equals("")) {
			((View) (personDept2Point.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || personLevel.getText().toString().equals("")) {
			((View) (personLevel.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || personPoint.getText().toString().equals("")) {
			((View) (personPoint.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || talkDate.getText().toString().equals("")) {
			((View) (talkDate.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || talkAddress.getText().toString().equals("")) {
			((View) (talkAddress.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || managerTalkContent.getText().toString().equals("")) {
			((View) (managerTalkContent.getParent())).setVisibility(View.GONE);
		}

		if (!needNull || betterbehave.getText().toString().equals("")) {
			((View) (betterbehave.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || shortage.getText().toString().equals("")) {
			((View) (shortage.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || advices.getText().toString().equals("")) {
			((View) (advices.getParent())).setVisibility(View.GONE);
		}
		if (!needNull || remark.getText().toString().equals("")) {
			((View) (remark.getParent())).setVisibility(View.GONE);
		}
	}

	/**
	 * Locks both areas, so nothing in them stays editable.
	 */
	private void readOnlyAllView() {
		readOnlyTalkObjView();
		readOnlyManagerView();
	}

	/**
	 * Disabling a field and clearing its background removes the editable look as well as input.
	 */
	private void readOnlyTalkObjView() {
		personFeedback.setEnabled(false);
		personFeedback.setBackgroundColor(Color.TRANSPARENT);

		improvement.setEnabled(false);
		improvement.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * 管理过程记录区域只读
	 */
	private void readOnlyManagerView() {
		talkDate.setEnabled(false);
		talkDate.setBackgroundColor(Color.TRANSPARENT);

		talkAddress.setEnabled(false);
		talkAddress.setBackgroundColor(Color.TRANSPARENT);

		managerTalkContent.setEnabled(false);
		managerTalkContent.setBackgroundColor(Color.TRANSPARENT);

		betterbehave.setEnabled(false);
		betterbehave.setBackgroundColor(Color.TRANSPARENT);

		shortage.setEnabled(false);
		shortage.setBackgroundColor(Color.TRANSPARENT);

		advices.setEnabled(false);
		advices.setBackgroundColor(Color.TRANSPARENT);

		remark.setEnabled(false);
		remark.setBackgroundColor(Color.TRANSPARENT);

		talkAddress.setEnabled(false);
		talkAddress.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Reads the current text, so it must run after showContent has filled the fields.
	 */
	private void hiddenAllNoWriteView() {
		hiddenTalkManageView(true);
		hiddenTalkObjsView(true);
	}

	/**
	 * 初始化按钮，列表或者button
	 * 
	 * @param buttonsList
	 */
	private void initButtons(List<ApproveBtn> buttonsList) {

		// A null or empty list hides the whole approval bar, and no button is ever built.
		if (buttonsList == null || buttonsList.size() == 0) {
			btnsView.setVisibility(View.GONE);
			return;
		}
		btnsView.setVisibility(View.VISIBLE);
		// Buttons with isnormaluse 1 go in the bottom row; all others go in the more list.
		for (int i = 0; i < buttonsList.size(); i++) {
			ApproveBtn btn = buttonsList.get(i);
			if (btn.getIsnormaluse() == 1) {
				normalButtonsList.add(btn);
			} else {
				moreButtonsList.add(btn);
			}
		}
		if (normalButtonsList.size() == 0 && moreButtonsList.size() == 0) {
			btns.setVisibility(View.GONE);
			return;
		}
		btns.setVisibility(View.VISIBLE);
		// The more entry appears only when at least one button is not for normal use.
		if (moreButtonsList.size() > 0) {
			moreButtons.setVisibility(View.VISIBLE);
		} else {
			moreButtons.setVisibility(View.GONE);
		}

		initBottomNormalButtons();

	}

	/**
	 * 初始化底部常用操作按钮
	 */
	private void initBottomNormalButtons() {

		// Width 0 with weight 1 makes the buttons share the row equally. Only buttons after the
		// first get a 7dp left margin, so gaps fall between buttons: three buttons get margins of
		// 0, 7 and 7dp.
		LinearLayout.LayoutParams paramsWithMargin = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1);
		paramsWithMargin.setMargins(Util4Density.dip2px(this, 7), 0, 0, 0);
		LinearLayout.LayoutParams paramsWithoutMargin = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1);

		for (int i = 0; i < normalButtonsList.size(); i++) {
			// Final so each click listener captures its own button.
			final ApproveBtn btn = normalButtonsList.get(i);

			TextView buttonTextView = new TextView(this);

			if (i == 0) {
				buttonTextView.setLayoutParams(paramsWithoutMargin);
			} else {
				buttonTextView.setLayoutParams(paramsWithMargin);
			}

			buttonTextView.setGravity(Gravity.CENTER);
			buttonTextView.setText(btn.getBtnname());
			// White 18sp text on the orange background drawable.
			buttonTextView.setTextColor(0xffffffff);
			buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			buttonTextView.setBackgroundResource(R.drawable.btn_orange_background);
			buttonTextView.setClickable(true);
			buttonTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleButtonOnClick(btn);
				}
			});

			normalBtns.addView(buttonTextView);
		}
	}

	public void showMoreBtn(View view) {
		// The list dialog opens at the bottom, and the clicked position indexes moreButtonsList,
		// so the dialog must list the buttons in that order.
		KDialogHelper.showListDialog(this, moreButtonsList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleButtonOnClick(moreButtonsList.get(position));
			}
		}, Gravity.BOTTOM);
	}

	private void handleButtonOnClick(final ApproveBtn clickedButton) {
		// Only the operator type of the clicked button is used.
		int btnType = clickedButton.getOperatortype();
		submitReady(btnType);
	}

	/**
	 * 提交前校验必填项并写入数据
	 * 
	 * @param btnType
	 */
	private void submitReady(int btnType) {

		// Only operator types 1, 2, 3, 4, 6 and 7 are validated; any other type goes straight to
		// copying and submitting.
		if (btnType == 1 || btnType == 2 || btnType == 3 || btnType == 4 || btnType == 6 || btnType == 7) {
			// For isLead 2, only the two measures fields are required, and only when the switch is
			// on.
			if (talkDetail.getIsLead() == 2) {
				// 如果选择撰写改进点，那么对业务、能力的改进点措施需要非空
				if (isWriteImprove.getSwitchStatus()) {
					if (improve_measures1.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "改进措施不能为空");
						// Switching to the tab shows the empty field; if that tab is already
						// selected, onClick returns early.
						onClick(type1);
						return;
					}
					if (improve_measures2.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "采用方法不能为空");
						onClick(type2);
						return;
					}
				}

			} else {

				// For other roles, talk date and talk content are always required. With the switch
				// on, the plan fields are checked in order, tab 1 before tab 2. The first empty
				// field stops the submit.
				if (talkDate.getText().toString().equals("")) {
					KDialogHelper.showToast(self(), "面谈日期不能为空");
					return;
				}

				if (managerTalkContent.getText().toString().equals("")) {
					KDialogHelper.showToast(self(), "面谈内容不能为空");
					return;
				}

				if (isWriteImprove.getSwitchStatus()) {
					if (improve_content1.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "改进内容不能为空");
						onClick(type1);
						return;
					}
					if (exact_obj1.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "具体目标不能为空");
						onClick(type1);
						return;
					}
					if (improve_compare1.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "衡量标准不能为空");
						onClick(type1);
						return;
					}
					if (finish_time1.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "完成时限不能为空");
						onClick(type1);
						return;
					}

					if (improve_content2.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "能力提升方面不能为空");
						onClick(type2);
						return;
					}
					if (exact_obj2.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "具体目标不能为空");
						onClick(type2);
						return;
					}
					if (improve_compare2.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "衡量标准不能为空");
						onClick(type2);
						return;
					}
					if (finish_time2.getText().toString().equals("")) {
						KDialogHelper.showToast(self(), "完成时限不能为空");
						onClick(type2);
						return;
					}
				}

			}

		}

		// All editable texts are copied back, including locked or hidden ones, whose loaded values
		// go back unchanged.
		talkDetail.setTalkDate(talkDate.getText().toString());
		talkDetail.setTalkAddress(talkAddress.getText().toString());
		talkDetail.setPersonFeedback(personFeedback.getText().toString());
		talkDetail.setManagerTalkContent(managerTalkContent.getText().toString());
		talkDetail.setBetterbehave(betterbehave.getText().toString());
		talkDetail.setShortage(shortage.getText().toString());
		talkDetail.setImprovement(improvement.getText().toString());
		talkDetail.setAdvices(advices.getText().toString());
		talkDetail.setRemark(remark.getText().toString());

		// 从UI层写入数据
		if (isWriteImprove.getSwitchStatus()) {
			// With the switch on, writeImprove is set to 1, and missing plan objects are created
			// with improve type 1 or 2 before they are filled.
			talkDetail.setWriteImprove(1);

			FaceTalkImproveVO focus = talkDetail.getFocusWorkContent();
			if (focus == null) {
				focus = new FaceTalkImproveVO();
				focus.setImprove_type(1);
				talkDetail.setFocusWorkContent(focus);
			}
			focus.setImprove_content(improve_content1.getText().toString());
			focus.setExact_obj(exact_obj1.getText().toString());
			focus.setImprove_measures(improve_measures1.getText().toString());
			focus.setImprove_compare(improve_compare1.getText().toString());
			focus.setFinish_time(finish_time1.getText().toString());

			FaceTalkImproveVO ability = talkDetail.getAbilityImproveContent();
			if (ability == null) {
				ability = new FaceTalkImproveVO();
				ability.setImprove_type(2);
				talkDetail.setAbilityImproveContent(ability);
			}
			ability.setImprove_content(improve_content2.getText().toString());
			ability.setExact_obj(exact_obj2.getText().toString());
			ability.setImprove_measures(improve_measures2.getText().toString());
			ability.setImprove_compare(improve_compare2.getText().toString());
			ability.setFinish_time(finish_time2.getText().toString());
		} else {
			// With the switch off, both plans are cleared so none are sent.
			talkDetail.setWriteImprove(0);
			talkDetail.setFocusWorkContent(null);
			talkDetail.setAbilityImproveContent(null);
		}

		// The record's button list is replaced by one ApproveBtn that carries only the operator
		// type. Buttons exist only when getBtns gave a non-empty list, so it is non-null here.
		ApproveBtn bt = new ApproveBtn();
		bt.setOperatortype(btnType);
		talkDetail.getBtns().clear();
		talkDetail.getBtns().add(bt);
		submitNet();
	}

	private void submitNet() {

		// The whole talkDetail is sent; cancelling the progress dialog cancels the task.
		new AsyncTask<Void, Void, KMessage<Object>>() {

			@Override
			protected void onPreExecute() {
				AsyncTask<Void, Void, KMessage<Object>> task = this;
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					}
				});

				showProgressDialog();
			}

			@Override
			protected KMessage<Object> doInBackground(Void... params) {
				return getEhrBiz().doSubmitFaceTalk(talkDetail);
			}

			@Override
			protected void onPostExecute(KMessage<Object> result) {
				dismissProgressDialog();

				if (dealMessage(result)) {
					if (result.getSid() == 1) {
						KDialogHelper.showToast((self()), "操作成功");
						getKDApplication().setTmpTransport(todo);
						setResult(RESULT_OK);
						finish();
					} else {
						KDialogHelper.showToast((self()), result.getDesc());
					}
				}

			}

		}.execute();
	}

	/**
	 * The last selected tab; it starts null, so the first tab click always goes through.
	 */
	private View clickedView;
	private View[] tps;

	/**
	 * v must be a TextView. The wheel picks a date only and starts at today when the field is
	 * empty, otherwise at the parsed field text. Any exception while building or showing the
	 * picker is logged, and no picker appears.
	 */
	public void chooseDate(View v) {
		final TextView endTime = (TextView) v;
		try {
			final KDTimerWheel wheel = new KDTimerWheel(this);
			wheel.setShowHour(false);
			wheel.setShowMinute(false);
			if (endTime.getText() == null || endTime.getText().equals("")) {
				wheel.setDefaultTime(new Date());
			} else {
				wheel.setDefaultTime(Util4Date.toTime(endTime.getText().toString()));
			}
			wheel.create();

			KDialogHelper.showTimerPicker(wheel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming writes the wheel's current time string into the tapped field;
					// cancelling only closes the dialog.
					String currentChooseDate = wheel.getCurrentTime();

					endTime.setText(currentChooseDate);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		} catch (Exception e) {
			Util4Log.handleLog(e);
		}
	}

	@Override
	public void onClick(final View v) {

		if (clickedView != v) {
			clickedView = v;
		} else {
			return;
		}

		for (View view : tps) {

			if (view == v) {
				((TextView) view).setTextColor(Color.parseColor("#ffffff"));
				view.setEnabled(false);
			} else {
				((TextView) view).setTextColor(Color.parseColor("#009be1"));
				view.setEnabled(true);
			}

			final Animation show = AnimationUtils.loadAnimation(self(), R.anim.alpha_in);
			final Animation hidden = AnimationUtils.loadAnimation(self(), R.anim.alpha_out);
			hidden.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The other panel is set GONE only when the fade-out ends, so both panels show
					// briefly during the switch.
					if (v == type1) {
						type2Content.setVisibility(View.GONE);
					} else {
						type1Content.setVisibility(View.GONE);
					}
				}
			});

			if (v == type1) {
				type1Content.setVisibility(View.VISIBLE);
				type1Content.startAnimation(show);
				type2Content.startAnimation(hidden);
			} else {
				type2Content.setVisibility(View.VISIBLE);
				type1Content.startAnimation(hidden);
				type2Content.startAnimation(show);
			}
		}
	}

}
