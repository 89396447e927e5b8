/*
 * Runs a keyword search over complaint records (type 0) or project announcements (type 1), both
 * passed in as launch data. onCreate hides the tabs and the add button, fills in the keywords and
 * picks the row layout by type. It then posts message 1001, which handleMessage turns into the
 * first head refresh. onRefresh and onLoadMore set currentPage and call loadFromNet, which reads
 * the current keyword text and picks the query by type. Its result is merged into apps, the list
 * the adapter shows; query() runs the search again in place.
 */
package com.dallalix.kdmoa.activity.psms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.psms.MobileComplaintVO;
import com.dallalix.kdmoa.bean.psms.QueryCond;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.widget.KTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PsmsQueryActivity extends PsmsBaseActivity implements PullListView.IXListViewListener {

	/**
	 * Hidden in onCreate, as this screen does not create complaints.
	 */
	@InjectView
	View iv_addpsms;

	@InjectView(id = R.id.psmsList)
	private PullListView listView;

	@InjectView
	EditText keywords;
	@InjectView
	KTabLayout types;
	@InjectView
	View noResult;
	/**
	 * Only prefills the edit box; each query reads the box's current text, so the user's edits
	 * apply.
	 */
	@InjectData(key = "keywords")
	private String keywordsString;
	@InjectData(key = "type")
	private int type = 0;// 0：诉求记录查询，1：项目公示查询，默认为诉求记录

	private FastListAdapter adapter;

	/**
	 * The last started query task; loadFromNet replaces it without cancelling the earlier one, and
	 * the two cancel callbacks cancel it.
	 */
	private KAsyncTask<Void, Void, KMessage<List<MobileComplaintVO>>> task;

	private List<MobileComplaintVO> apps = new ArrayList<MobileComplaintVO>();
	private int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psms_list);
		types.setVisibility(View.GONE);

		iv_addpsms.setVisibility(View.INVISIBLE);
		keywords.setText(keywordsString);

		listView.setXListViewListener(this);
		// The row layout follows type: 1 uses the project layout and any other value uses the
		// complaint layout.
		if (type == 1) {
			adapter = new FastListAdapter(this, apps, R.layout.project_open_list_item, MobileComplaintVO.class);
		} else {
			adapter = new FastListAdapter(this, apps, R.layout.psms_manage_list_item, MobileComplaintVO.class);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PsmsQueryActivity.this, WebViewActivity.class);
				// Row positions are one ahead of apps indexes, so position 1 maps to apps.get(0).
				intent.putExtra("url", apps.get(position - 1).getUrl());
				intent.putExtra("title", apps.get(position - 1).getTitle());
				startActivity(intent);
			}
		});

		// Unlike the list screens, the automatic refresh is posted once here in onCreate and not
		// on each resume.
		getHandler().sendEmptyMessageDelayed(1001, 500);

		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (keywords.getText().toString().trim().length() > 0) {
					query(null);
				}
				return false;
			}
		});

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
		task = new KAsyncTask<Void, Void, KMessage<List<MobileComplaintVO>>>() {
			@Override
			protected KMessage<List<MobileComplaintVO>> doInBackground(Void... params) {
				QueryCond cond = new QueryCond();
				cond.setCurrentPage(currentPage);
				cond.setAccount(getAccount());
				// Complaint searches always request view "all"; project searches send no view.
				if (type != 1) {
					cond.setView("all");
				}
				// Keywords are trimmed, so padded input such as "  road " is sent as "road".
				cond.setKeywords(keywords.getText().toString().trim());
				cond.setPagePage(20);
				// type picks the query method, and both return the same row type the adapter
				// shows.
				return type == 1 ? getPsmsBiz().doQueryProjectOpen(cond) : getPsmsBiz().doQueryComplaints(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<MobileComplaintVO>> msg) {
				listView.stopHeadRefresh();
				listView.stopFootRefresh();

				if (msg != null) {
					// An empty first page shows noResult but keeps the earlier rows in apps.
					if (currentPage == 1 && (msg.getInfo() == null || msg.getInfo().size() == 0)) {
						noResult.setVisibility(View.VISIBLE);
					}
					if (msg.getSid() == 1 && msg.getInfo() != null) {
						// A short page of 13 rows turns the footer off; a full page of 20 keeps it
						// on.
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
				// A page is rolled back on a null result, on any sid other than 1, or on a sid of
				// 1 with no rows, so the next load-more asks for the same page again.
				if ((msg == null || msg.getSid() != 1 || msg.getInfo() == null) && currentPage > 1) {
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
			// The page number drops only when cancel succeeds and the page is above 1; a cancelled
			// load-more on page 3 sets it back to 2.
			if (task.cancel(true) && currentPage > 1) {
				currentPage--;
			}
		}
	}
	
	/**
	 * Searches in place: it hides the keyboard and starts a head refresh, which reloads page 1
	 * with the box's current text.
	 */
	public void query(View view){
		hiddenKeyboard();
		listView.startHeadFreash();
	}

}
