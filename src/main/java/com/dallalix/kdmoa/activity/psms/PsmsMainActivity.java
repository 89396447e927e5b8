/*
 * Shows the user's complaints in a pull-to-refresh list with 20 rows per page, and offers a
 * keyword search and a way to start a new complaint. Two tabs, both feeding the same flag, switch
 * the query between "all" and "follow" views. onResume posts message 1001, and handleMessage turns
 * it into a head refresh. onRefresh and onLoadMore set currentPage and call loadFromNet, whose
 * task merges each page into apps, the list the adapter shows. tv_addclick fetches complaint types
 * for a dialog, and each choice opens WebViewActivity; a keyword search hands the text to
 * PsmsQueryActivity.
 */
package com.dallalix.kdmoa.activity.psms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.psms.ComplaintsType;
import com.dallalix.kdmoa.bean.psms.MobileComplaintVO;
import com.dallalix.kdmoa.bean.psms.QueryCond;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsmsMainActivity extends PsmsBaseActivity implements PullListView.IXListViewListener {

	@InjectView(id = R.id.psmsList)
	private PullListView listView;

	@InjectView
	EditText keywords;
	@InjectView
	KTabLayout types;
	@InjectView
	View noResult;
	/**
	 * "N" makes loadFromNet request view "all" and any other value requests "follow"; each tab
	 * change flips it.
	 */
	private String flag = "N";

	private FastListAdapter adapter;

	/**
	 * Holds the list query in flight; loadFromNet and both cancel callbacks cancel it, so a new
	 * request replaces an old one.
	 */
	private KAsyncTask<Void, Void, KMessage<List<MobileComplaintVO>>> task;
	private KAsyncTask<Void, Void, KMessage<List<ComplaintsType>>> addtask;

	/**
	 * Shared with the adapter and changed in place, so every change must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<MobileComplaintVO> apps = new ArrayList<MobileComplaintVO>();
	/**
	 * Page number starting at 1; the loaders move it up and the result handler moves it back when
	 * a page fails.
	 */
	private int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psms_list);

		listView.setXListViewListener(this);

		adapter = new FastListAdapter(this, apps, R.layout.psms_manage_list_item, MobileComplaintVO.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PsmsMainActivity.this, WebViewActivity.class);
				// List positions run one ahead of apps indexes here, so a tap at position 1 opens
				// apps.get(0).
				intent.putExtra("url", apps.get(position - 1).getUrl());
				intent.putExtra("title", apps.get(position - 1).getTitle());
				startActivity(intent);
			}
		});

		types.initTabs(new String[] { "待跟踪申告", "所有申告" }, new KTabLayout.OnTabPageChangedListener() {
			@Override
			public void OnTabPageChanged(int currentTabPosition) {
				noResult.setVisibility(View.GONE);
				// The flag flips on every tab change whatever currentTabPosition is, so the view
				// tracks how often the tabs have switched rather than which tab is shown.
				if (flag.equals("Y")) {
					flag = "N";
				} else {
					flag = "Y";
				}
				// Clears the old tab's rows and turns off the footer before the head refresh
				// reloads page 1.
				apps.clear();
				adapter.notifyDataSetChanged();
				listView.setFootFreshEnable(false);
				listView.startHeadFreash();

			}
		});

		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Blank input starts no search; returning false leaves the editor's default action
				// handling in place.
				if (keywords.getText().toString().trim().length() > 0) {
					query(null);
				}
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		// Delays the refresh by 500 ms through the handler, so each return to this screen reloads
		// the list.
		loadFromCache();
		super.onResume();
	}

	private void loadFromCache() {
		getHandler().sendEmptyMessageDelayed(1001, 500);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1001) {
			listView.startHeadFreash();
		}
		return super.handleMessage(msg);
	}

	private void loadFromNetFoot() {
		currentPage++;
		loadFromNet();
	}

	private void loadFromNetHead() {
		currentPage = 1;
		listView.canLoadMore(true);
		loadFromNet();
	}

	private void loadFromNet() {
		noResult.setVisibility(View.GONE);
		// Cancelling the old task first keeps a stale page from being merged into apps after a tab
		// or refresh change.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new KAsyncTask<Void, Void, KMessage<List<MobileComplaintVO>>>() {
			@Override
			protected KMessage<List<MobileComplaintVO>> doInBackground(Void... params) {
				QueryCond cond = new QueryCond();
				cond.setCurrentPage(currentPage);
				cond.setAccount(getAccount());
				// The flag value is read on the worker thread when the task runs, not when it was
				// created.
				cond.setView(flag.equals("N") ? "all" : "follow");
				cond.setPagePage(20);
				return getPsmsBiz().doQueryComplaints(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<MobileComplaintVO>> msg) {
				listView.stopHeadRefresh();
				listView.stopFootRefresh();

				if (msg != null) {
					// An empty first page shows the noResult view, which loadFromNet hid when the
					// request started.
					if (currentPage == 1 && (msg.getInfo() == null || msg.getInfo().size() == 0)) {
						noResult.setVisibility(View.VISIBLE);
					}
					if (msg.getSid() == 1 && msg.getInfo() != null) {
						// A short page marks the end of the list: 13 rows turns the footer off,
						// while 20 rows leaves it on for another page.
						if (msg.getInfo().size() < 20) {
							listView.setFootFreshEnable(false);
						} else {
							listView.setFootFreshEnable(true);
						}
						// Page 1 replaces the rows and later pages append to them.
						if (currentPage == 1) {
							apps.clear();
						}
						apps.addAll(msg.getInfo());
					} else if (msg.getSid() == 2) {
						listView.canLoadMore(false);
					}
				}
				// Rolls back a failed page so the next load-more asks for it again; if page 3
				// fails, currentPage goes back to 2 and the next footer pull requests 3. Page 1 is
				// never rolled back.
				if ((msg == null || msg.getSid() != 1) && currentPage > 1) {
					currentPage--;
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onRefresh() {
		loadFromNetHead();
		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
	}

	@Override
	public void onLoadMore() {
		loadFromNetFoot();
	}

	@Override
	public void onRefreshCancel() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	@Override
	public void onLoadMoreCancel() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	/**
	 * Shows a progress dialog, queries the complaint types in the background, and closes the
	 * dialog before handling the result.
	 */
	public void tv_addclick(View view) {
		showProgressDialog();
		addtask = new KAsyncTask<Void, Void, KMessage<List<ComplaintsType>>>() {

			@Override
			protected KMessage<List<ComplaintsType>> doInBackground(Void... params) {
				return getPsmsBiz().doQueryComplaintsType();
			}

			@Override
			protected void onPostExecute(KMessage<List<ComplaintsType>> msg) {
				dismissProgressDialog();
				if (msg != null) {
					if (msg.getSid() == 1) {
						final List<ComplaintsType> types = msg.getInfo();
						// The dialog's positions index the types list directly, without the
						// one-row offset the main list uses.
						KDialogHelper.showListDialog(self(), types, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								ComplaintsType type = types.get(position);
								Map<String, Object> data = new HashMap<String, Object>();
								// The WebView title is the fixed prefix followed by the chosen
								// type's name.
								data.put("title", "新建" + type.getTypeName());
								data.put("url", type.getPlatformUrl());
								startActivity(WebViewActivity.class, data);
							}
						}, Gravity.TOP);

					} else {
						toast(msg.getDesc());
					}
				} else {
					// A null result means no response came back, so a fixed message is shown
					// instead of msg.getDesc().
					toast("网络异常");
				}
			}
		}.execute();

	}

	public void query(View view) {
		hiddenKeyboard(keywords);
		// Searching opens PsmsQueryActivity with only the keywords, so it runs in its default
		// complaint mode.
		startActivity(PsmsQueryActivity.class, "keywords", keywords.getText().toString());
	}

}
