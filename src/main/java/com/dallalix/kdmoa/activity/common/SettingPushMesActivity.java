/*
 * Lists every push category with an on/off switch. On create it sets up an adapter with an empty
 * list, then fetches the subscription list from CommonBiz in the background. Pull-down repeats the
 * fetch. Flipping a switch writes 1 or 0 into that row's bean and posts it through
 * setPushSubscrption, which shows a toast on success. The bean keeps the new value whether or not
 * the post succeeds.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KPushSubscrption;
import com.dallalix.kdmoa.biz.CommonBiz;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息消息设置界面
 *
 */
@InjectLayout(id = R.layout.activity_setting_push_mes)
public class SettingPushMesActivity extends KDBaseActivity {
	@InjectView(id = R.id.Mes_Push_Setting_Recyclerview)
	private RecyclerView mesPushSetRecyclerview;
	/**
	 * Starts empty and is replaced by each successful fetch. The switch handler edits the beans in
	 * place by position, so this must stay the same list the adapter holds.
	 */
	private List<KPushSubscrption> datas;//推送消息状态分类列表
	private PushMesSetAdapter adapter;
	@InjectView(id = R.id.push_set_refreshview)
	public XRefreshView xrefreshview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		xrefreshview.setPullLoadEnable(true);
		xrefreshview.setPinnedTime(1000);
		xrefreshview.setMoveForHorizontal(true);
		xrefreshview.setPreLoadCount(4);
		xrefreshview.setLoadComplete(false);
		initVerticalRecyclerView();
		// Fetched only here and on pull-down; onResume does not reload.
		getPushSubscrptionList();
		xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				getPushSubscrptionList();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				xrefreshview.setLoadComplete(false);
			}
		});
	}

	private void initVerticalRecyclerView() {
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
		mesPushSetRecyclerview.setLayoutManager(layoutManager1);
		mesPushSetRecyclerview.setHasFixedSize(true);
		datas = new ArrayList<KPushSubscrption>();
		adapter = new PushMesSetAdapter(datas);
		mesPushSetRecyclerview.setAdapter(adapter);
		adapter.setOnItemClickListener(new PushMesSetAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int positon, boolean isSwitch) {
				if (isSwitch) {
					// Switching on always writes 1 and off writes 0. For example, a row at 2 shows
					// as on; turning it off writes 0, and turning it back on writes 1, not 2.
					datas.get(positon).setIssubscrption(1);
				} else {
					datas.get(positon).setIssubscrption(0);
				}
				// Posts the same bean object that the list holds, already edited.
				setPushSubscrption(datas.get(positon));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getPushSubscrptionList() {
		// The spinner is stopped in onPostExecute whatever the outcome.
		xrefreshview.startRefresh();
		new AsyncTask<Void, Void, KMessage<List<KPushSubscrption>>>() {

			@Override
			protected KMessage<List<KPushSubscrption>> doInBackground(Void... params) {
				CommonBiz biz = new CommonBiz(getKDApplication());
				return biz.getPushListSubscrption(getAccount());
			}

			@Override
			protected void onPostExecute(KMessage<List<KPushSubscrption>> result) {
				xrefreshview.stopRefresh();
				// Only a successful reply replaces the list; on failure the previous rows stay.
				if (result != null && result.getSid() == 1 && result.getInfo() != null) {
					datas = result.getInfo();
					adapter.PushMesClassAdapterChange(datas);
				}
			}
		}.execute();
	}

	/**
	 *  提交推送消息分类的订阅状态
	 * @param kPushSubscrptionCond
	 */
	public void setPushSubscrption(final KPushSubscrption kPushSubscrptionCond) {
		new AsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				CommonBiz biz = new CommonBiz(getKDApplication());
				return biz.setPushSubscrption(kPushSubscrptionCond);
			}

			@Override
			protected void onPostExecute(KMessage<String> result) {
				// On failure no message appears, and the switch stays where the user put it.
				if (result != null && result.getSid() == 1 && result.getInfo() != null) {
					showToast(SettingPushMesActivity.this, "设置成功");
				}
			}
		}.execute();
	}
}
