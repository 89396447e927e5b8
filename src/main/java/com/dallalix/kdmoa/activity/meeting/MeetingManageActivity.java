/*
 * Lists the user's meetings in a pull-to-refresh list under two tabs, uncommented (flag N) and
 * commented (flag Y), and opens MeetingDetailActivity for a tapped row. Every load runs
 * loadFromNet, which sends the current page and flag to getMyMeetings in a KAsyncTask. A head
 * refresh resets to page 1 and replaces the list, while a foot load advances the page and appends.
 * Resuming and switching tabs both end in a head refresh, and the shared task field lets the
 * cancel callbacks stop the running load.
 */
package com.dallalix.kdmoa.activity.meeting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.meeting.Meeting;
import com.dallalix.kdmoa.bean.meeting.QueryCond;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.widget.KTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议批注列表
 */
@InjectLayout(id = R.layout.meeting_manage_list)
public class MeetingManageActivity extends MeetingBaseActivity implements PullListView.IXListViewListener {

	@InjectView(id = R.id.meetingList)
	PullListView listView;

	@InjectView
	KTabLayout types;

	@InjectView
	View noResult;

	private List<Meeting> apps = new ArrayList<Meeting>();
	private FastListAdapter adapter;
	private int currentPage = 1;
	private KAsyncTask<Void, Void, KMessage<List<Meeting>>> task;
	/**
	 * Starts as N with the first tab. Each tab change sets it from the tab: N 未批注, Y 已批注.
	 */
	private String flag = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter = new FastListAdapter(this, apps, R.layout.meeting_manage_list_item, Meeting.class));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are offset by one, so the first meeting arrives at position 1 and is read
				// from apps index 0.
				startActivity(MeetingDetailActivity.class, "meetingId", apps.get(position - 1).getMeetingId());
			}
		});

		types.initTabs(new String[] { "未批注", "已批注" }, new KTabLayout.OnTabPageChangedListener() {

			@Override
			public void OnTabPageChanged(int currentTabPosition) {
				noResult.setVisibility(View.GONE);
				flag = currentTabPosition == 0 ? "N" : "Y";
				apps.clear();
				adapter.notifyDataSetChanged();
				// The footer stays off until the new first page's size decides whether more pages
				// exist.
				listView.setFootFreshEnable(false);
				listView.startHeadFreash();
			}
		});
	}

	@Override
	protected void onResume() {
		// Each resume, including the first after onCreate, posts message 1001 so a head refresh
		// starts 500 ms later in handleMessage.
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
		// The page is advanced before the request; onPostExecute steps it back if the load fails.
		currentPage++;
		loadFromNet();
	}

	private void loadFromNetHead() {
		currentPage = 1;
		// Re-enables loading more, which an earlier sid 2 reply may have turned off.
		listView.canLoadMore(true);
		loadFromNet();
	}

	private void loadFromNet() {
		noResult.setVisibility(View.GONE);
		task = new KAsyncTask<Void, Void, KMessage<List<Meeting>>>() {

			@Override
			protected KMessage<List<Meeting>> doInBackground(Void... params) {
				QueryCond cond = new QueryCond();
				cond.setPage(String.valueOf(currentPage));
				cond.setFlag(flag);
				return getMeetingBiz().getMyMeetings(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<Meeting>> msg) {
				listView.stopHeadRefresh();
				listView.stopFootRefresh();
				if (msg != null) {
					// The empty view is only shown for page 1; an empty later page just leaves the
					// existing rows.
					if (currentPage == 1) {
						if (msg.getInfo() == null || msg.getInfo().size() == 0) {
							noResult.setVisibility(View.VISIBLE);
						}
					}
					if (msg.getSid() == 1 && msg.getInfo() != null) {
						// Pages hold 20 items, so a shorter page is taken as the last one, e.g. 13
						// items turns the footer off.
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
				// Failed foot loads roll the page back, e.g. a failed request for page 3 returns
				// currentPage to 2 so the next load more asks for page 3 again.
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
		// The refresh time label is set when the refresh starts, not when the reply arrives.
		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
	}

	@Override
	public void onLoadMore() {
		loadFromNetFoot();
	}

	@Override
	public void onRefreshCancel() {
		// Both cancel callbacks stop whichever load task is current, head or foot.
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

}
