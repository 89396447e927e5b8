/*
 * Shows a paged, pull-to-refresh list of FAQ messages for one user, and opens the related user or
 * question when a row is tapped. Start-up puts the user id into the shared query condition and
 * posts a delayed handler message that starts the list's header refresh. onRefresh and onLoadMore
 * both run queryMsgs against that condition, differing only in maxId and in whether results
 * replace or extend msgs. The adapter reads msgs directly, so every result updates that field
 * before notifyDataSetChanged. A single task field holds the latest query so the cancel callbacks
 * and finish can stop it.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.faq.FaqUserMessage;
import com.dallalix.kdmoa.bean.faq.QueryMsgCond;
import com.dallalix.kdmoa.bean.faq.Question;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.Date;
import java.util.List;

public class MsgListActivity extends FaqBaseActivity implements PullListView.IXListViewListener  {
	/**
	 * Page size: a result with fewer rows than this means no further page, so load-more is
	 * switched off.
	 */
	public static final int FAQ_MSG_REQUEST_COUNT = 10;
	private PullListView listView;
	private BaseAdapter adapter;
	private List<FaqUserMessage> msgs;
	/**
	 * Shared by every query: the uid is set once in initOthers, and maxId is cleared on refresh
	 * and set on load-more.
	 */
	private QueryMsgCond cond = new QueryMsgCond();
	/**
	 * Latest query task, kept so the cancel callbacks and finish can cancel it.
	 */
	private KAsyncTask<Void, Void, KMessage<List<FaqUserMessage>>> task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq_msg_list);
		super.onCreate(savedInstanceState);
		initViews();
		addListeners();
		initOthers();
	}

	public void initViews() {
		listView = (PullListView) findViewById(R.id.question_list);
	}

	
	public void addListeners() {
		// The adapter is created here and attached to the list in initOthers, so this must run
		// first.
		adapter = new QuestionListAdapter();
	}
	
	public void initOthers() {
		
		// Uses the "uid" extra when the intent has one, otherwise the current FAQ user's uid.
		cond.setUid(this.getIntent().hasExtra("uid") ? this.getIntent().getIntExtra("uid", 0) : getFaqUser().getUid());
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Nothing is read from a cache here; the list's first refresh is only scheduled.
		loadFromCache();
	}
	
	/**
	 * showProgressDialog decides whether the blocking dialog appears; isFootLoad decides whether
	 * results are appended or replace the list.
	 */
	private void queryMsgs(final boolean showProgressDialog, final boolean isFootLoad) {
		task = new KAsyncTask<Void, Void, KMessage<List<FaqUserMessage>>>() {
		
			@Override
			protected void onPreExecute() {
				if(showProgressDialog){
					MsgListActivity.this.showProgressDialog();
				}
				
			}

			@Override
			protected KMessage<List<FaqUserMessage>> doInBackground(Void... params) {
				Util4Log.d("AsyncTask", "Net doInBackground");
				return getFaqBiz().doQueryMessages(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<FaqUserMessage>> msg) {

				
				// Both refresh indicators are stopped and load-more is disabled before the result
				// is read; load-more is re-enabled below only when a full page arrived.
				listView.stopHeadRefresh();
				listView.stopFootRefresh();
				listView.setFootFreshEnable(true);
				listView.canLoadMore(false);
				
				dismissProgressDialog();
				// Returns before the list is touched once the activity is finishing.
				if (isActivityFinished()) {
					return;
				}
				if(msg!=null){
					
					// sid 2: no result, clear the list
					if(msg.getSid() == 2){
						
						// On a header refresh the list is emptied; on a load-more the rows already
						// loaded are kept.
						if(MsgListActivity.this.msgs != null && !isFootLoad){
							MsgListActivity.this.msgs.clear();
						}
						listView.canLoadMore(false);
					}else {

					List<FaqUserMessage> netRst = msg.getInfo() ;
					
					// Load-more appends this page to msgs; a refresh replaces msgs with the
					// returned list.
					if(isFootLoad){
						MsgListActivity.this.msgs.addAll(netRst);
					}else {
						MsgListActivity.this.msgs = msg.getInfo() ;
					}
					
					if(MsgListActivity.this.msgs != null) {
						// With a page size of 10, a 10-row page enables load-more, while a 7-row
						// page disables it.
						if(netRst.size()<FAQ_MSG_REQUEST_COUNT) {
							listView.canLoadMore(false);
						}else {
							listView.canLoadMore(true);
						}
					}
					}
				}
				// Runs for every outcome, including a null message, so the list always redraws
				// whatever msgs now holds.
				adapter.notifyDataSetChanged();
			}
			
		};
		
		task.execute();
	}
	
	

	/**
	 * Posts what=1001 with the list view to the activity's handler after 500 ms; handleMessage
	 * answers it by starting the list's header refresh.
	 */
	private void loadFromCache() {
		
		Message msg = new Message();
		msg.what = 1001;
		msg.obj = listView;
		getHandler().sendMessageDelayed(msg, 500);
		
	}
	/**
	 * Rows come from the activity's msgs field, and the count is zero while it is null.
	 */
	class QuestionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MsgListActivity.this.msgs == null ? 0 : MsgListActivity.this.msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return MsgListActivity.this.msgs == null ? null :MsgListActivity.this.msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when there is no recycled view; its holder is stored in the
			// tag and read back on reuse.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.faq_msg_list_item, null);
				viewHolder = createHolder(convertView, position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bingHolder(convertView, position, viewHolder, MsgListActivity.this.msgs.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView time = null;
			TextView body = null;
		}

		private ViewHolder createHolder(View v, int position) {
			ViewHolder holder = new ViewHolder();
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.body = (TextView) v.findViewById(R.id.body);
			return holder;
		}

		/**
		 * Only the part of the time before the first space is shown; for example, "x y" shows "x".
		 */
		private void bingHolder(View v, int position, ViewHolder holder, final FaqUserMessage msg) {
			String time = msg.getTime();
			holder.time.setText(time.split(" ")[0]);
			holder.body.setText(msg.getBody());
			
			// A new listener is set on every bind, so a recycled row always opens the message it
			// currently shows.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					int jumpType  = msg.getJumpType();
					int id = msg.getRelativeId();
					// jump type 2: open user info, otherwise open question detail
					if(jumpType == 2){
						Intent in = new Intent(self(), UserInfoActivity.class);
						// For jump type 2 the relative id is used as a user id, and "back" is set
						// to true.
						in.putExtra("uid", id);
						in.putExtra("back", true);
						startActivity(in);
					}else {
						Intent in = new Intent(self(), QuestionDetailActivity.class);
						in.putExtra("qid", id);
						startActivity(in);
					}
				
				}
				
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 1001 is the message posted by loadFromCache.
		if(msg.what == 1001){
			PullListView listView = (PullListView) msg.obj;
			listView.startHeadFreash();
		}
		// Every message, including 1001, is still passed to the base handler.
		return super.handleMessage(msg);
	}

	@Override
	public void onRefresh() {
		// A null maxId makes the query start again from the first page.
		cond.setMaxId(null);
		queryMsgs(false, false);
		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
	}

	@Override
	public void onLoadMore() {
		// The mid of the last loaded message marks where the next page starts.
		cond.setMaxId(msgs.get(msgs.size()-1).getMid());
		queryMsgs(false,true);
	}

	@Override
	public void onRefreshCancel() {
		// Both cancel callbacks stop the same single query task.
		if(task != null && !task.isCancelled()){
			task.cancel(true);
		}
	}

	@Override
	public void onLoadMoreCancel() {
		if(task != null && !task.isCancelled()){
			task.cancel(true);
		}
	}
	
	/**
	 * The clicked view's tag must hold a Question.
	 */
	public void goDetail(View view){
		Question q = (Question) view.getTag();
		Intent in = new Intent(this, QuestionDetailActivity.class);
		in.putExtra("qid", q.getQid());
		startActivity(in);
	}

	public void newQuestion(View view) {
		// Started with request code 1, and no result is handled in this class.
		startActivityForResult(AskQuestionActivity.class, 1);
	}

	@Override
	public void finish() {
		
		// Any running query is cancelled before the activity finishes.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		super.finish();
	}

	
}
