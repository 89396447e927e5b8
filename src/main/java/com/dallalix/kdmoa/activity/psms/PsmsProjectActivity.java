/*
 * Lists project announcements in a pull-to-refresh list with 20 rows per page, and sends keyword
 * searches to PsmsQueryActivity in project mode. onResume posts message 1001, and handleMessage
 * turns it into a head refresh. onRefresh resets to page 1 and onLoadMore moves to the next page,
 * and both run loadFromNet. Its AsyncTask calls doQueryProjectOpen and merges the returned rows
 * into apps, the list the adapter shows. Tapping a row opens its URL and title in WebViewActivity.
 */
package com.dallalix.kdmoa.activity.psms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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
import com.dallalix.kdmoa.bean.psms.MobileComplaintVO;
import com.dallalix.kdmoa.bean.psms.QueryCond;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsmsProjectActivity extends PsmsBaseActivity implements PullListView.IXListViewListener {

	@InjectView(id = R.id.psmsList)
	private PullListView listView;

	@InjectView
	EditText keywords;
	@InjectView
	View noResult;

	private FastListAdapter adapter;

	/**
	 * The last started query task; loadFromNet overwrites it without cancelling the earlier one,
	 * and the two cancel callbacks cancel it.
	 */
	private AsyncTask<Void, Void, KMessage<List<MobileComplaintVO>>> task;

	private List<MobileComplaintVO> apps = new ArrayList<MobileComplaintVO>();
	private int currentPage = 1;
	/**
	 * Reused for every search and cleared first, so keys from an earlier search never carry over.
	 */
	private Map<String, Object> queryParams = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_open_list);

		listView.setXListViewListener(this);

		adapter = new FastListAdapter(this, apps, R.layout.project_open_list_item, MobileComplaintVO.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PsmsProjectActivity.this, WebViewActivity.class);
				// Row positions are one ahead of apps indexes, so position 1 maps to apps.get(0).
				intent.putExtra("url", apps.get(position - 1).getUrl());
				intent.putExtra("title", apps.get(position - 1).getTitle());
				startActivity(intent);
			}
		});

		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only non-blank text starts a search.
				if (keywords.getText().toString().trim().length() > 0) {
					query(null);
				}
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		// Posts message 1001 with a 500 ms delay, which handleMessage turns into a head refresh on
		// each resume.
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
		task = new AsyncTask<Void, Void, KMessage<List<MobileComplaintVO>>>() {
			@Override
			protected KMessage<List<MobileComplaintVO>> doInBackground(Void... params) {
				QueryCond cond = new QueryCond();
				cond.setCurrentPage(currentPage);
				cond.setAccount(getAccount());
				// No view filter is set here; the query sends the account, the page and a page
				// size of 20.
				cond.setPagePage(20);
				return getPsmsBiz().doQueryProjectOpen(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<MobileComplaintVO>> msg) {
				listView.stopHeadRefresh();
				listView.stopFootRefresh();

				if (msg != null) {
					// An empty first page clears the old rows and shows noResult; any other result
					// hides it.
					if (currentPage == 1 && (msg.getInfo() == null || msg.getInfo().size() == 0)) {
						apps.clear();
						noResult.setVisibility(View.VISIBLE);
					} else {
						noResult.setVisibility(View.GONE);
					}
					if (msg.getSid() == 1 && msg.getInfo() != null) {
						// Fewer than 20 rows means the last page, so the footer is turned off; a
						// full page of 20 keeps it on.
						if (msg.getInfo().size() < 20) {
							listView.setFootFreshEnable(false);
						} else {
							listView.setFootFreshEnable(true);
						}
						if (currentPage == 1) {
							apps.clear();
						}
						apps.addAll(msg.getInfo());
					} else if (msg.getSid() == 2) {
						listView.canLoadMore(false);
					}
				}
				// Only a null result or a sid other than 1 or 2 rolls back the page. With a sid of
				// 2 the raised page number is kept, while a failure on page 4 resets it to 3 so
				// that page is requested again.
				if (currentPage > 1 && (msg == null || (msg.getSid() != 1 && msg.getSid() != 2))) {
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

	public void query(View view) {
		hiddenKeyboard(keywords);
		queryParams.clear();
		queryParams.put("keywords", keywords.getText().toString());
		// A type of 1 tells PsmsQueryActivity to use the project layout and doQueryProjectOpen
		// instead of the complaint query.
		queryParams.put("type", 1);
		startActivity(PsmsQueryActivity.class, queryParams);

	}

}
