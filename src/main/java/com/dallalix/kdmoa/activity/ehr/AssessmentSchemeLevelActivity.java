/*
 * Shows the levels of one assessment scheme and lets the user act on the to-do item behind it.
 * Approval buttons are built once in onCreate from the to-do's extra info, which is Base64-decoded
 * JSON of ApproveBtn entries. The level list is fetched again on every onResume. The first level
 * returned becomes an "all" row whose examinees and count are rebuilt from the other levels. That
 * row's examinee PKs are sent with any approval, which either opens FlowToDialogActivity or
 * finishes the screen with result 1.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.ApproveBtn;
import com.dallalix.kdmoa.bean.ehr.AssessmentScheme;
import com.dallalix.kdmoa.bean.ehr.AssessmentSchemeLevel;
import com.dallalix.kdmoa.bean.ehr.AssessmentUser;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVONotFlow;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考核方案详细信息
 */
@SuppressWarnings("unchecked")
@InjectLayout(id = R.layout.ehr_scheme_level)
public class AssessmentSchemeLevelActivity extends EhrBaseActivity {
	/**
	 * Its pk drives the level query, and its name titles row 0 and the users screen opened from
	 * any row.
	 */
	@InjectData(key = "as")
	private AssessmentScheme as;
	/**
	 * Supplies the button JSON, plus the refId and tinyType sent on submit; it is handed back
	 * through the application after a successful submit.
	 */
	@InjectData(key = "todo")
	private TodoVONew todo; // 从列表传递过来的
	@InjectView
	ListView lvs;
	@InjectView
	TextView title;
	@InjectView(id = R.id.app_list)
	List<AssessmentSchemeLevel> asls = new ArrayList<AssessmentSchemeLevel>();
	@InjectView
	private ViewGroup normalBtns;// 常用按钮布局
	@InjectView
	private ListView notNormalBtns;// 不常用按钮布局
	@InjectView
	private View mask;
	@InjectView
	private View btns;// 按钮布局
	@InjectView(id = R.id.more)
	private View moreBtns;// 更多按钮区域布局

	FastListAdapter adapter;
	private KAsyncTask<Void, Void, KMessage<List<AssessmentSchemeLevel>>> task;
	/**
	 * Stays null when every button has isnormaluse 1, and initBtns uses that null to hide the more
	 * area.
	 */
	private List<String> otherBtnsString;// 记录不展现按钮加载用
	/**
	 * Operator type of the most recently pressed button, normal or from the more list.
	 */
	private int btnType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initBtns();
		lvs.setAdapter(adapter = new FastListAdapter(this, asls, R.layout.ehr_scheme_level_item, AssessmentSchemeLevel.class) {
			@Override
			public void bingHolder(View convertView, final int position, List<View> viewHolder) {
				super.bingHolder(convertView, position, viewHolder);

				View allFrame = convertView.findViewById(R.id.allFrame);
				View otherFrame = convertView.findViewById(R.id.otherFrame);

				TextView tagLeft = (TextView) convertView.findViewById(R.id.tagLeft);
				// Row 0 is the aggregate row: it shows the total computed in loadingLvs and the
				// scheme name, while every other row shows otherFrame instead.
				if (position == 0) {// 展现全部部分
					tagLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
					allFrame.setVisibility(View.VISIBLE);
					otherFrame.setVisibility(View.GONE);
					TextView allCount = (TextView) convertView.findViewById(R.id.allCount);
					TextView allTitle = (TextView) convertView.findViewById(R.id.allTitle);
					allCount.setText(asls.get(0).getRealCount() + "");
					allTitle.setText(as.getName());// 全部 title没有写死而是用名称
				} else {
					tagLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
					allFrame.setVisibility(View.GONE);
					otherFrame.setVisibility(View.VISIBLE);
				}
				// Every row opens the users screen for its own level; for row 0 that level holds
				// the examinees of all other levels combined.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, Object> datas = new HashMap<String, Object>();
						datas.put("title", as.getName());
						datas.put("asl", asls.get(position));
						startActivity(AssessmentSchemeUsersActivity.class, datas);
					}
				});
			}
		});
	}

	/**
	 * Replaces asls with the server's levels for this scheme, then overwrites entry 0 with totals.
	 * For example, if the levels after it count 3 and 5, entry 0 gets realCount 8 and their users
	 * merged.
	 */
	private void loadingLvs() {
		task = new KAsyncTask<Void, Void, KMessage<List<AssessmentSchemeLevel>>>() {

			@Override
			protected void onPreExecute() {
				// Cancelling the progress dialog cancels this request.
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					}
				});
				showProgressDialog();
			}

			@Override
			protected KMessage<List<AssessmentSchemeLevel>> doInBackground(Void... params) {
				EhrApprovalQueryCond cond = new EhrApprovalQueryCond();
				cond.setPk(as.getPk());
				cond.setAccount(getAccount());
				return getEhrBiz().doQueryPeExamineeList(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<AssessmentSchemeLevel>> msg) {
				dismissProgressDialog();
				// Results are dropped once the activity is finishing or when dealMessage rejects
				// the message.
				if (!isActivityFinished() && dealMessage(msg)) {
					asls.clear();
					asls.addAll(msg.getInfo());
					// On an empty result nothing is aggregated and the adapter is not notified.
					if (asls.size() > 0) {
						AssessmentSchemeLevel all = asls.get(0);
						int allCount = 0;
						List<AssessmentUser> allUser = new ArrayList<AssessmentUser>();
						// Starts at 1 because entry 0's own examinees and count are replaced, not
						// added to.
						for (int i = 1; i < asls.size(); i++) {
							AssessmentSchemeLevel asl = asls.get(i);
							allUser.addAll(asl.getExaminee());
							allCount += asl.getRealCount();
						}
						all.setExaminee(allUser);
						all.setRealCount(allCount);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
		task.execute();
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate fetches the levels again each time the activity
		// comes back to the foreground.
		loadingLvs();
		super.onResume();
	}

	/**
	 * Splits the decoded buttons: those with isnormaluse 1 become equal-width orange TextViews in
	 * normalBtns. The rest are listed by name in notNormalBtns inside the more area, which is
	 * shown only when at least one such button exists. The mask starts hidden, and a tap on it
	 * hides it again.
	 */
	private void initBtns() {
		moreBtns.setVisibility(View.INVISIBLE);
		mask.setVisibility(View.GONE);
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mask.setVisibility(View.GONE);
			}
		});
		final String btmjson = Util4Base64.decode2Str(todo.getExtraInfo1());
		final List<ApproveBtn> btns = (List<ApproveBtn>) Util4Json.toObject(btmjson, ApproveBtn.class);

		// Zero width with weight 1 shares the bar equally. params adds a 7dp left gap and params1
		// none, so only the button at list index 0 has no gap.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1);
		int size = Util4Density.dip2px(this, 7);
		params.setMargins(size, 0, 0, 0);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btn_height), 1);

		for (int i = 0; i < btns.size(); i++) {
			final ApproveBtn btn = btns.get(i);

			// 常用按钮
			if (btn.getIsnormaluse() == 1) {
				TextView tv = new TextView(this);
				if (i == 0) {
					tv.setLayoutParams(params1);
				} else {
					tv.setLayoutParams(params);
				}
				tv.setGravity(Gravity.CENTER);
				tv.setText(btn.getBtnname());
				tv.setTextColor(0xffffffff);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setBackgroundResource(R.drawable.btn_orange_background);

				tv.setClickable(true);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						btnType = btn.getOperatortype();
						submit(btnType);
					}
				});
				normalBtns.addView(tv);
			} else {
				if (otherBtnsString == null) {
					otherBtnsString = new ArrayList<String>();
				}
				otherBtnsString.add(btn.getBtnname());
			}
		}
		if (otherBtnsString != null) {// 针对更多部分的填充
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) notNormalBtns.getLayoutParams();
			Rect r = new Rect();
			this.btns.getGlobalVisibleRect(r);

			int margin = Util4Density.dip2px(this, 10);
			// The bottom margin is the button bar's visible height plus 10dp, so the extra-button
			// list sits above the bar.
			p.setMargins(margin, 0, margin, r.bottom - r.top + margin);

			notNormalBtns.setAdapter(new ArrayAdapter<String>(this, R.layout.bpm_detail_notnormal_btn, otherBtnsString));
			notNormalBtns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String btnText = otherBtnsString.get(position);
					// Buttons are matched by name, so with duplicate names the first match in the
					// decoded list is submitted.
					for (ApproveBtn btn : btns) {
						if (btn.getBtnname().equals(btnText)) {
							btnType = btn.getOperatortype();
							submit(btnType);
							break;
						}
					}
				}
			});
			moreBtns.setVisibility(View.VISIBLE);
		} else {
			moreBtns.setVisibility(View.GONE);
		}
	}

	/**
	 * Submits in the background. A non-empty user list is stored in the application and
	 * FlowToDialogActivity is opened with request code 1. A null or empty list means the step is
	 * done: the to-do is handed back and the activity finishes with result 1, which makes the
	 * scheme list reload.
	 */
	private void submit(final EhrApprovalVONotFlow aproval) {
		showProgressDialog();
		new AsyncTask<EhrApprovalVONotFlow, Void, KMessage<List<EhrUser>>>() {

			@Override
			protected KMessage<List<EhrUser>> doInBackground(EhrApprovalVONotFlow... params) {
				return getEhrBiz().doSubmitApprovalNotFlow(params[0]);
			}

			protected void onPostExecute(KMessage<List<EhrUser>> result) {
				// Once the activity is finishing, the result is ignored and the dialog is left
				// alone.
				if (!isActivityFinished()) {
					dismissProgressDialog();
					if (dealMessage(result)) {
						List<EhrUser> flows = result.getInfo();
						if (flows != null && flows.size() > 0) {
							getKDApplication().setTmpTransport(flows);
							startActivityForResult(FlowToDialogActivity.class, 1);
						} else {
							KDialogHelper.showToast(self(), getString(R.string.send_success));
							getKDApplication().setTmpTransport(todo);
							setResult(1);
							finish();
						}
					}
				}
			}
		}.execute(aproval);
	}

	/**
	 * Builds the request from the to-do's refId and tinyType plus the comma-separated PKs of the
	 * aggregate row's examinees.
	 */
	private void submit(int btnType) {
		EhrApprovalVONotFlow sugg = new EhrApprovalVONotFlow();
		sugg.setAccount(getAccount());
		sugg.setBtnType(btnType);
		sugg.setPk(todo.getRefId());
		sugg.setType(todo.getTinyType());
		sugg.setExtras(getPks());
		submit(sugg);
	}

	/**
	 * Joins the userPKs of entry 0's examinees with commas; users A and B give "A,B". An empty
	 * level list or a level with no examinees gives an empty string. Entry 0 holds all users only
	 * after loadingLvs has finished.
	 */
	private String getPks() {
		StringBuffer sb = new StringBuffer();
		if (asls.isEmpty()) {
			return sb.toString();
		}
		for (AssessmentUser user : asls.get(0).getExaminee()) {
			sb.append(user.getUserPK()).append(",");
		}
		// 去掉末尾多余的逗号
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

}
