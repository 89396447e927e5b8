/*
 * Shows the user's questionnaires in a pull-to-refresh list loaded page by page, and opens a
 * tapped entry's URL in WebViewActivity. onResume posts message 1001 after 500 ms, and
 * handleMessage answers it by starting the list's header refresh. The list's onRefresh and
 * onLoadMore callbacks set currentPage and call loadFromNet, whose task merges each page into apps
 * for the adapter. currentPage, apps and the last task are shared by these callbacks, and the
 * cancel callbacks stop that task. Typed keywords are not used here but are passed to
 * QuestionnaireQueryActivity.
 */
package com.dallalix.kdmoa.activity;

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
import com.dallalix.kdmoa.bean.kmoa.QuestionRequest;
import com.dallalix.kdmoa.bean.kmoa.QuestionnaireVo;
import com.dallalix.kdmoa.biz.OrderMealBiz;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionnaireActivity extends KDBaseActivity implements PullListView.IXListViewListener {
	@InjectView(id = R.id.psmsList)
	private PullListView listView;
	private FastListAdapter adapter;
	/**
	 * Backing list shared with the adapter; loadFromNet replaces it on page 1 and appends to it on
	 * later pages.
	 */
	private List<QuestionnaireVo> apps = new ArrayList<QuestionnaireVo>();
	private AsyncTask<Void, Void, KMessage<List<QuestionnaireVo>>> task;
	/**
	 * Page sent with the next request: reset to 1 by a header refresh and incremented before each
	 * footer load.
	 */
	private int currentPage = 1;
	@InjectView
	View noResult;
	@InjectView
	EditText keywords;
	private Map<String, Object> queryParams = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_open_list);
		listView.setXListViewListener(this);
		adapter = new FastListAdapter(QuestionnaireActivity.this, apps, R.layout.question_list_item, QuestionnaireVo.class);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(QuestionnaireActivity.this, WebViewActivity.class);
				// List positions are one ahead of apps, so position 1 opens apps.get(0).
				intent.putExtra("url", apps.get(position - 1).getDumpUrl());
				intent.putExtra("title", apps.get(position - 1).getName());
				startActivity(intent);
			}
		});

		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Blank input is ignored; returning false leaves the editor action to its default
				// handling.
				if (keywords.getText().toString().trim().length() > 0) {
					query(null);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		loadFromCache();
		super.onResume();
	}

	private void loadFromCache() {
		// Posts 1001 after 500 ms; handleMessage then starts the list's header refresh.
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
		task = new AsyncTask<Void, Void, KMessage<List<QuestionnaireVo>>>() {
			@Override
			protected KMessage<List<QuestionnaireVo>> doInBackground(Void... params) {
				QuestionRequest cond = new QuestionRequest();
				cond.setUserAccount(getAccount());
				// Keywords stay null, so this list is not filtered; searching goes through query
				// instead.
				cond.setKeywords(null);
				cond.setCurrentPage(currentPage);
				return new OrderMealBiz(getKDApplication()).GetMyQuestionnaire(cond);
			}
			@Override
			protected void onPostExecute(KMessage<List<QuestionnaireVo>> msg) {
				listView.stopHeadRefresh();
				listView.stopFootRefresh();
				if (msg != null) {
					// An empty or missing first page clears the list and shows noResult; later
					// empty pages keep the rows already shown.
					if (currentPage == 1 && (msg.getInfo() == null || msg.getInfo().size() == 0)) {
						apps.clear();
						noResult.setVisibility(View.VISIBLE);
					} else {
						noResult.setVisibility(View.GONE);
					}

					// Only sid 1 with a list merges data. A page under 20 items turns off footer
					// loading (12 items disables it, 20 keeps it on); sid 2 instead stops further
					// loading.
					if (msg.getSid() == 1 && msg.getInfo() != null) {
						// 小于20页面不需要继续翻页
						if (msg.getInfo().size() < 20) {
							listView.setFootFreshEnable(false);
						} else {
							listView.setFootFreshEnable(true);
						}

						// Page 1 replaces the list, so a refresh does not duplicate rows.
						if (currentPage == 1) {
							apps.clear();
						}
						apps.addAll(msg.getInfo());

					} else if (msg.getSid() == 2) {
						// 数据加载完毕
						listView.canLoadMore(false);
					}
				}
				// Runs even when msg is null, after both refresh indicators have been stopped.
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

	/**
	 * Cancels with interruption; a cancelled AsyncTask skips onPostExecute, so its page is not
	 * merged.
	 */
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
		// Cleared so each query carries only the current keyword text and type 1.
		queryParams.clear();
		queryParams.put("keywords", keywords.getText().toString());
		queryParams.put("type", 1);
		startActivity(QuestionnaireQueryActivity.class, queryParams);
	}
}
