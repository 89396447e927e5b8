/*
 * Shows a pull-to-refresh list of comments for one news item and lets the user mark comments as
 * agreed. onRefresh resets the shared query cond to begin id 0 and replaces the held comments, and
 * onLoadMore begins after the comments already held and appends. Both run cond through one
 * KAsyncTask kept in task, so the cancel callbacks and finish can stop it. A successful agreement
 * adds the comment id to agreesComment and bumps that comment's count, and the adapter paints rows
 * whose id is in that set as highlighted.
 */
package com.dallalix.kdmoa.activity.news;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.news.Agreement;
import com.dallalix.kdmoa.bean.news.Comment;
import com.dallalix.kdmoa.bean.news.CommentQueryCond;
import com.dallalix.kdmoa.biz.NewsBiz;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the comments of the news item with id nid, fetched in pages of REQUEST_COUNT.
 * Comments agreed to during this activity are highlighted by id.
 */
public class CommentListActivity extends NewsBaseActivity implements
		PullListView.IXListViewListener {

	/**
	 * Page size: a returned page shorter than this turns load-more off, and a full page turns it
	 * back on.
	 */
	public static final int REQUEST_COUNT = 20;

	private PullListView listView;
	private FastListAdapter adapter;
	@InjectData(key = "newstitle")
	private String newstitle;
	@InjectView
	TextView newstitleBar;

	@InjectData(key = "nid")
	private int nid;
	/**
	 * Backing list of the adapter; it is cleared on refresh, appended to on load-more, read by
	 * position in the row binder and matched by id in the agreement callback.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	private KAsyncTask<Void, Void, KMessage<List<Comment>>> task;
	/**
	 * Shared by onRefresh and onLoadMore; each sets the news id and begin id before the background
	 * task reads it.
	 */
	private CommentQueryCond cond = new CommentQueryCond();
	/**
	 * Filled only by sumbitAgreementCallback; rows whose comment id is in it show the bright icon
	 * and the orange count.
	 */
	Set<Integer> agreesComment = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and newstitleBar, marked @InjectView, is used
		// in initOthers with no findViewById here; initOthers must also follow addListeners, which
		// creates the adapter that initOthers attaches.
		setContentView(R.layout.news_comments_list);
		super.onCreate(savedInstanceState);

		initViews();
		addListeners();
		initOthers(savedInstanceState);
	}

	public void initViews() {
		listView = (PullListView) findViewById(R.id.question_list);
	}

	public void addListeners() {
		adapter = new FastListAdapter(this, comments,
				R.layout.news_comments_list_item) {
			@Override
			public void bingHolder(View convertView, final int position,
					List<View> viewHolder) {
				super.bingHolder(convertView, position, viewHolder);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				// The row's time text, as it stands after super.bingHolder, is parsed and replaced
				// by a relative label. Example: a comment 90 minutes old is under a day, so
				// 5,400,000 ms / 1000 / 60 / 60 gives 1 and an hours label; a future time gets the
				// one-minute label; a day or more keeps only the text before the first space.
				long date = Util4Date.toTime(time.getText().toString())
						.getTime();
				long now = System.currentTimeMillis();
				String txt = null;
				if (now - date < 0) {
					txt = "1分钟前";
				} else if (now - date < 60 * 60 * 1000) {
					txt = (now - date) / 1000 / 60 + "分钟前";
				} else if (now - date < 24 * 60 * 60 * 1000) {
					txt = (now - date) / 1000 / 60 / 60 + "小时前";
				} else {
					txt = time.getText().toString().split(" ")[0];
				}
				time.setText(txt);
				
				ImageView agreeIcon = (ImageView) convertView
						.findViewById(R.id.agreeIcon);
				if (agreesComment.contains(comments.get(position).getId())) {
					agreeIcon.setImageResource(R.drawable.faq_userful_bright);
				} else {
					agreeIcon.setImageResource(R.drawable.faq_userful);
				}
				((View) agreeIcon.getParent())
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Agreement agreement = new Agreement();
								agreement.setAccount(getAccount());
								agreement.setType(2);
								agreement.setRefId(comments.get(position)
										.getId());
								sumbitAgreement(agreement);
							}
						});

				TextView agreeNum = (TextView) convertView
						.findViewById(R.id.agreeNum);
				if (agreesComment.contains(comments.get(position).getId())) {
					agreeNum.setTextColor(getResources()
							.getColor(R.color.orange));
				} else {
					agreeNum.setTextColor(getResources().getColor(
							R.color.textcolor_999));
				}
			}

		};
	}

	public void agree(View view) {
		
	}

	/**
	 * Records the agreed id, adds one to agreeNum of every held comment with that id, then redraws
	 * so the matching row turns bright and orange.
	 */
	@Override
	public void sumbitAgreementCallback(Agreement agreement) {
		agreesComment.add(agreement.getRefId());
		for (Comment c : comments) {
			if (c.getId() == agreement.getRefId()) {
				c.setAgreeNum(c.getAgreeNum()+1);
			}
		}
		adapter.notifyDataSetChanged();
		super.sumbitAgreementCallback(agreement);
	}

	public void initOthers(Bundle savedInstanceState) {

		newstitleBar.setText(newstitle);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);

		// 延迟触发下拉刷新
		loadFromCache();
	}

	/**
	 * isFootLoad picks append (true) or replace (false); each call overwrites task, so the cancel
	 * calls reach only the latest query.
	 */
	private void queryComments(final boolean isFootLoad) {

		task = new KAsyncTask<Void, Void, KMessage<List<Comment>>>() {

			@Override
			protected KMessage<List<Comment>> doInBackground(Void... params) {
				Util4Log.d("AsyncTask", "Net doInBackground");
				NewsBiz biz = new NewsBiz(getKDApplication());
				return biz.QueryNewsComments(cond);
			}

			protected void onPostExecute(KMessage<List<Comment>> msg) {
				// Both indicators are stopped and load-more is turned off before anything else, so
				// a finished activity, a null msg or a null list leaves the list with no further
				// paging.
				listView.stopHeadRefresh();
				listView.stopFootRefresh();
				listView.setFootFreshEnable(true);
				listView.canLoadMore(false);

				if (isActivityFinished()) {
					return;
				}

				if (msg != null) {
					// A sid of 2 keeps load-more off and leaves the held comments unchanged.
					if (msg.getSid() == 2) {
						listView.canLoadMore(false);
					} else {
						List<Comment> t = msg.getInfo();
						if (t != null) {
							if (!isFootLoad) {
								comments.clear();
							}
							comments.addAll(t);
							// Example: 20 returned equals REQUEST_COUNT, so another page may exist
							// and load-more is enabled again; 7 returned means the end was
							// reached.
							if (t.size() < REQUEST_COUNT) {
								listView.canLoadMore(false);
							} else {
								listView.canLoadMore(true);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			};
		}.execute();
	}

	/**
	 * Posts what 1001 carrying the list view with a 500 ms delay; handleMessage then starts the
	 * head refresh on that view.
	 */
	private void loadFromCache() {
		Message msg = new Message();
		msg.what = 1001;
		msg.obj = listView;
		getHandler().sendMessageDelayed(msg, 500);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1001) {
			PullListView listView = (PullListView) msg.obj;
			listView.startHeadFreash();
		}
		return super.handleMessage(msg);
	}

	public void onRefresh() {
		cond.setNewsId(nid);
		// Begin id 0 asks for the first page, and the result replaces comments.
		cond.setBeginId(0);
		queryComments(false);

		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
	}

	public void onLoadMore() {
		cond.setNewsId(nid);
		// The begin id is one past the count held, so 40 comments held gives 41; the result is
		// appended.
		cond.setBeginId(comments.size() + 1);
		queryComments(true);
	}

	public void onRefreshCancel() {
		if (task == null || task.isCancelled()) {
			return;
		}
		task.cancel(true);
	}

	public void onLoadMoreCancel() {
		if (task == null || task.isCancelled()) {
			return;
		}
		task.cancel(true);
	}

	@Override
	public void finish() {
		// A query still running is cancelled, and the activity finishes either way.
		if (task == null || task.isCancelled()) {
			super.finish();
			return;
		}
		task.cancel(true);
		super.finish();
	}

	@Override
	public int getNid() {
		return nid;
	}

	@Override
	public void submitCommetSuccessCallback() {
		// Starts the head refresh again after a comment is submitted, the same step the startup
		// message takes.
		listView.startHeadFreash();
	}
}
