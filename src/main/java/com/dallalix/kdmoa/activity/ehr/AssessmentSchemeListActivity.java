/*
 * Lists the assessment schemes attached to a to-do item and opens the level screen for the one
 * tapped, passing both the to-do and that scheme. Schemes are loaded by the to-do's refId once in
 * onCreate, and again whenever a level screen finishes with result 1. When the server returns no
 * schemes, the activity hands the to-do back through the application and finishes with result -1,
 * the value of RESULT_OK.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.AssessmentScheme;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考核方案列表 
 * 
 */
@SuppressWarnings("unchecked")
@InjectLayout(id = R.layout.ehr_scheme_list)
public class AssessmentSchemeListActivity extends EhrBaseActivity {

	@InjectView(id = R.id.app_list)
	ListView listView;
	@InjectData(key="todo")
	private TodoVONew todo;

	List<AssessmentScheme> as = new ArrayList<AssessmentScheme>();
	FastListAdapter adapter;
	private KAsyncTask<Void, Void, KMessage<List<AssessmentScheme>>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listView.setAdapter(adapter = new FastListAdapter(this, as, R.layout.ehr_scheme_list_item, AssessmentScheme.class) {
			@Override
			public void bingHolder(View convertView, final int position, List<View> viewHolder) {
				super.bingHolder(convertView, position, viewHolder);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> datas = new HashMap<String, Object>();
						datas.put("todo", todo);
						datas.put("as", as.get(position));
						// Request code 1 matches the check in onActivityResult.
						startActivityForResult(AssessmentSchemeLevelActivity.class, 1, datas);
					}
				});
				
			}
		});
		loading();
	}

	/**
	 * Cancelling the progress dialog cancels the request; results are dropped once the activity is
	 * finishing or when dealMessage rejects them.
	 */
	private void loading() {
		task = new KAsyncTask<Void, Void, KMessage<List<AssessmentScheme>>>() {

			@Override
			protected void onPreExecute() {
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					}
				});
				showProgressDialog();
			}

			@Override
			protected KMessage<List<AssessmentScheme>> doInBackground(Void... params) {
				EhrApprovalQueryCond cond = new EhrApprovalQueryCond();
				cond.setPk(todo.getRefId());
				cond.setAccount(getAccount());
				return getEhrBiz().doQueryAssessmentScheme(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<AssessmentScheme>> msg) {
				dismissProgressDialog();
				if (!isActivityFinished() && dealMessage(msg)) {
					// A null or empty list closes the screen at once instead of showing an empty
					// list.
					if (msg.getInfo() == null || msg.getInfo().size() == 0) {
						getKDApplication().setTmpTransport(todo);
						setResult(-1);
						finish();
						return;
					}
					as.clear();
					as.addAll(msg.getInfo());
					adapter.notifyDataSetChanged();
				}
			}
		};
		task.execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 is what the level screen sets after a submit that returns no further users, so
		// the schemes are fetched again.
		if (requestCode == 1 && resultCode == 1) {
			loading();
		}
	}
}
