package com.dallalix.kdmoa.activity.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.TwoLevelAdapter.GridImageShow;
import com.dallalix.kdmoa.activity.news.NewsDetailActivity;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.MainHomeNotice;
import com.dallalix.kdmoa.bean.common.MainHomeNoticeCond;
import com.dallalix.kdmoa.bean.news.News;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页: the tiles the user picked (kept locally by SystemManager), the headline news, the to-do
 * count and shortcuts. Opening asks the server for the current tiles, news, to-do count and
 * update (QueryMainHomeNotice); a tapped tile goes to MainHomeActivityBtnHandler.
 */
@InjectLayout(id = R.layout.common_main_home)
public class MainHomeActivity extends CommonBaseActivity {

	private static final int REQUEST_GRID_MANAGE = 101;

	@InjectView
	private View statusBar;
	@InjectView
	private GridView homeGrid;
	@InjectView
	private TextView todoCount;
	@InjectView
	private View topicNewsBar;
	@InjectView
	private LinearLayout topicNewsList;
	@InjectView
	private View newestNewsFlag;

	private MainHomeActivityBtnHandler btnHandler;
	private List<AppGrid> grids = new ArrayList<AppGrid>();
	private GridAdapter adapter;
	private KAsyncTask<Void, Void, KMessage<MainHomeNotice>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isStatusBarCanSetColor(false);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			statusBar.getLayoutParams().height = getKDApplication().getStatusBarHeight();
		}
		btnHandler = new MainHomeActivityBtnHandler(this);
		adapter = new GridAdapter();
		homeGrid.setAdapter(adapter);
		homeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btnHandler.IntentActivity(view, grids.get(position));
			}
		});
		loadLocalGrids();
		queryNotice();
	}

	/**
	 * Shows the tiles SystemManager saved (SP GlobalData "system"), the user's picks in their order.
	 */
	private void loadLocalGrids() {
		grids.clear();
		List<AppGrid> saved = SystemManager.getInstance().loadData(this);
		if (saved != null) {
			Collections.sort(saved);
			for (AppGrid grid : saved) {
				if (grid.isUserSelect()) {
					grids.add(grid);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void queryNotice() {
		final MainHomeNoticeCond cond = new MainHomeNoticeCond();
		cond.setAccount(getAccount());
		cond.setNewsLastTime(getSharedPreferences().getString("newsLastTime-" + getAccount(), null));
		task = new KAsyncTask<Void, Void, KMessage<MainHomeNotice>>() {
			@Override
			protected KMessage<MainHomeNotice> doInBackground(Void... params) {
				return getCommonBiz().getNotice(cond);
			}

			@Override
			protected void onPostExecute(KMessage<MainHomeNotice> msg) {
				if (isActivityFinished()) {
					return;
				}
				if (dealMessage(msg) && msg.getInfo() != null) {
					MainHomeNotice notice = msg.getInfo();
					if (SystemManager.getInstance().manageSystemLocal(MainHomeActivity.this, notice.getGrids(), true)) {
						loadLocalGrids();
					}
					showTopicNews(notice.getTopicNews(), notice.isHasNewestNews());
					showTodoNum(notice.getTodoNum());
					getSharedPreferences().edit()
							.putString("newsLastTime-" + getAccount(), Util4Date.toTimeFormat(new Date())).commit();
					btnHandler.dealUpdate(notice.getUpdate());
				}
			}
		};
		task.execute();
	}

	private void showTopicNews(List<News> topicNews, boolean hasNewestNews) {
		topicNewsList.removeAllViews();
		if (topicNews == null || topicNews.isEmpty()) {
			topicNewsBar.setVisibility(View.GONE);
			return;
		}
		topicNewsBar.setVisibility(View.VISIBLE);
		newestNewsFlag.setVisibility(hasNewestNews ? View.VISIBLE : View.GONE);
		for (final News news : topicNews) {
			TextView item = (TextView) getLayoutInflater().inflate(R.layout.common_main_home_news_item, topicNewsList, false);
			item.setText(news.getTitle());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("nid", news.getId());
					data.put("url", news.getAddress());
					data.put("newstitle", news.getTitle());
					data.put("canComment", news.getCanComment());
					startActivity(NewsDetailActivity.class, data);
				}
			});
			topicNewsList.addView(item);
		}
	}

	/**
	 * Shows the count here and tells the tab bar (TODO_NUM_CHANGE), as the to-do list does.
	 */
	private void showTodoNum(int todoNum) {
		todoCount.setText(String.valueOf(todoNum));
		Intent intent = new Intent("TODO_NUM_CHANGE");
		intent.putExtra("todoNums", todoNum);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	public void goTodo(View v) {
		btnHandler.goTodo(v);
	}

	public void goContacts(View v) {
		btnHandler.goContacts(v);
	}

	public void goLogistics(View v) {
		btnHandler.goLogistics(v);
	}

	public void goZxing(View v) {
		btnHandler.goZxing();
	}

	public void goPushMesClass(View v) {
		btnHandler.goPushMesClass();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MainHomeGridManageActivity answers 101 when the tiles were changed
		if (requestCode == REQUEST_GRID_MANAGE && resultCode == REQUEST_GRID_MANAGE) {
			loadLocalGrids();
		}
	}

	@Override
	public void finish() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		super.finish();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return grids.size();
		}

		@Override
		public AppGrid getItem(int position) {
			return grids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.common_main_home_grid_item, parent, false);
			}
			AppGrid grid = grids.get(position);
			GridImageShow.gridImageShow((ImageView) convertView.findViewById(R.id.gridIcon), grid);
			((TextView) convertView.findViewById(R.id.gridName)).setText(grid.getGridName());
			return convertView;
		}
	}
}
