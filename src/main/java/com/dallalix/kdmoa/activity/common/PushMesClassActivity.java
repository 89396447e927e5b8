/*
 * Shows the user's push-message categories and lets them open a category or toggle its reminder
 * state. The list is first filled from the local DBHelper copy. Each resume and each pull-down
 * then calls getPushMesClassList, which fetches from CommonBiz in the background, stores a
 * successful result back into DBHelper and hands it to the adapter. A row tap opens a web view for
 * that category. A toggle tap posts the flipped state through setPushSubscrption, and a successful
 * reply triggers a reload without the pull spinner. The click callbacks and the fetch task share
 * datas, which each reload replaces rather than edits.
 */
package com.dallalix.kdmoa.activity.common;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Des;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.widget.SlideRecyclerView;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KPushMesClass;
import com.dallalix.kdmoa.bean.common.KPushSubscrption;
import com.dallalix.kdmoa.biz.CommonBiz;
import com.dallalix.kdmoa.common.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息分类界面
 *
 */
@InjectLayout(id = R.layout.activity_push_mes_class)
public class PushMesClassActivity extends KDBaseActivity {
	@InjectView(id = R.id.push_class_Recyclerview)
	private SlideRecyclerView motivationRecyclerview;
	/**
	 * Click callbacks index this by adapter position, so it must always be the same list the
	 * adapter is showing; each reload assigns a new list here and to the adapter together.
	 */
	private List<KPushMesClass> datas;//消息数据列表数据
	private PushMesClassAdapter adapter;
	private SharedPreferences sp;
	@InjectView(id = R.id.push_class_refreshview)
	public XRefreshView xrefreshview;
	/**
	 * Navigation helper used for the web view and for the push settings screen.
	 */
	private MainHomeActivityBtnHandler menuHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences();
		menuHandle = new MainHomeActivityBtnHandler(this);
		xrefreshview.setPullLoadEnable(true);
		xrefreshview.setPinnedTime(1000);
		xrefreshview.setMoveForHorizontal(true);
		xrefreshview.setPreLoadCount(4);
		xrefreshview.setLoadComplete(false);
		initVerticalRecyclerView();

		xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// Pull-down reuses the normal fetch with the spinner flag on.
				getPushMesClassList(true);
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				xrefreshview.setLoadComplete(false);
			}
		});

	}

	private void initVerticalRecyclerView() {
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
		motivationRecyclerview.setLayoutManager(layoutManager1);
		motivationRecyclerview.setHasFixedSize(true);
		datas = new ArrayList<KPushMesClass>();
		// Shows the stored copy straight away, so the screen is not empty while the fetch started
		// in onResume is still running.
		datas = DBHelper.getPushMesClass(this);
		adapter = new PushMesClassAdapter(this, datas);
		motivationRecyclerview.setAdapter(adapter);
		adapter.setOnItemClickListener(new PushMesClassAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int positon) {
				try {
					// The account is DES-encrypted with Util4Des and appended to the category's
					// detail base URL. If encryption or navigation throws, the error is logged and
					// the click does nothing.
					String account = Util4Des.encrypt(getAccount(), "PLACEHOLDER_KEY");
					menuHandle.goWebview(datas.get(positon).getDetailBaseUrl() + account);
				} catch (Exception e) {
					Log.e("PushMesClassActivity", "open push message class failed", e);
				}
			}

			@Override
			public void onDeleteClick(TextView view, int position) {
				KPushSubscrption postPush = new KPushSubscrption();
				postPush.setUser(getAccount());
				postPush.setScode(datas.get(position).getScode());
				// Flips the state: a row at 1 posts 2, and a row at 2 posts 1. Any other value
				// posts with no subscription state set. The label text changes at once, before the
				// server answers, and datas itself is not edited; the new state arrives with the
				// reload after success.
				if (datas.get(position).getIssubscrption() == 1) {
					postPush.setIssubscrption(2);
					view.setText("开启提醒");//点击之后应该开启提醒
				} else if (datas.get(position).getIssubscrption() == 2) {
					postPush.setIssubscrption(1);
					view.setText("勿打扰");//点击之后应该勿打扰
				}
				// Closes the row's slid-open menu so the toggle is hidden again.
				motivationRecyclerview.closeMenu();
				setPushSubscrption(postPush);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches on every resume, so changes made on the push settings screen show up when the
		// user comes back.
		getPushMesClassList(true);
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
				// Success means sid 1 with non-null info, and the info text is shown as the toast.
				// On any other result nothing happens, and the label changed in onDeleteClick
				// keeps its new text.
				if (result != null && result.getSid() == 1 && result.getInfo() != null) {
					showToast(PushMesClassActivity.this, result.getInfo());
					getPushMesClassList(false);
				}
			}
		}.execute();
	}

	/**
	 * 跳转到推送消息设置
	 * @param view
	 */
	public void push_mes_setting(View view) {
		menuHandle.goPushMesSetting();
	}


	/**
	 * 获取分类消息的方法
	 */
	public void getPushMesClassList(final boolean isFresh) {
		// Only a user-facing refresh shows the spinner; onPostExecute stops it in every case.
		if (isFresh == true) {
			xrefreshview.startRefresh();
		}
		new AsyncTask<Void, Void, KMessage<List<KPushMesClass>>>() {

			@Override
			protected KMessage<List<KPushMesClass>> doInBackground(Void... params) {
				CommonBiz biz = new CommonBiz(getKDApplication());
				return biz.getPushMesClass(getAccount());
			}

			@Override
			protected void onPostExecute(KMessage<List<KPushMesClass>> result) {
				xrefreshview.stopRefresh();
				// There are three outcomes. On success the list is saved to DBHelper and shown. On
				// a "查询无结果" description the returned info is shown even if null, and the adapter
				// then reports zero rows. Anything else falls back to the stored copy.
				if (result != null && result.getSid() == 1 && result.getInfo() != null) {
					datas = result.getInfo();
					DBHelper.InsertPushMesClass(PushMesClassActivity.this, datas);
					adapter.PushMesClassAdapterChange(datas);
				} else if (result != null && result.getDesc().equals("查询无结果")) {
					showToast(PushMesClassActivity.this, "没有数据");
					datas = result.getInfo();
					adapter.PushMesClassAdapterChange(datas);
				} else {
					datas = DBHelper.getPushMesClass(PushMesClassActivity.this);
					adapter.PushMesClassAdapterChange(datas);
				}
			}
		}.execute();
	}
}
