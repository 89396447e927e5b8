/*
 * Shows a pull-to-refresh list of FAQ questions, paged by the id of the last loaded question.
 * onCreate sets the layout and calls the superclass, then initViews, addListeners and initOthers
 * run in that order, and initOthers fills the shared query condition from the concrete subclass or
 * intent extras. onRefresh, onLoadMore and query adjust that condition and call queryQuestions,
 * whose background task replaces or extends the questions list that the inner adapter reads. Each
 * row's clickable views carry their Question as a tag, so goDetail, showUserInfo and collect act
 * on the tapped row.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.faq.QueryQuestionCond;
import com.dallalix.kdmoa.bean.faq.Question;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionListActivity extends FaqBaseActivity implements PullListView.IXListViewListener{

	private PullListView listView;
	private BaseAdapter adapter;
	/**
	 * Page size: a response with fewer items than this turns load-more off.
	 */
	public static final int FAQ_QUESTION_REQUEST_COUNT =10;
	private List<Question> questions;
	private EditText keywords;
	/**
	 * Shared by search, refresh and paging; each caller sets keywords and lastQid before
	 * queryQuestions reads it.
	 */
	private QueryQuestionCond cond = new QueryQuestionCond();
	private View queryBtn;
	/**
	 * Holds only the latest list query, so the cancel callbacks and finish can stop it; a new
	 * query overwrites the reference.
	 */
	private KAsyncTask<Void, Void, KMessage<List<Question>>> task;
	private static final int ASK_QUESTION=1006;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The three fixed-category subclasses turn off status bar colouring, and the flag is set
		// before setContentView and super.onCreate run.
		if(this instanceof QuestionList4NewestActivity||this instanceof QuestionList4BeforeSaleActivity||this instanceof QuestionList4AfterSaleActivity )
		{	
			isStatusBarCanSetColor(false);
		}
		
		setContentView(R.layout.faq_question_list);
		
		super.onCreate(savedInstanceState);
		
		initViews();
		
		addListeners();
		
		initOthers(savedInstanceState);
	}

	public void initViews(){
		listView = (PullListView) findViewById(R.id.question_list);
		queryBtn = findViewById(R.id.query);
		keywords = (EditText) findViewById(R.id.keywords);
	}
	
	public void addListeners(){
		// Only creates the adapter; it must run before initOthers, which attaches it to the list.
		adapter = new QuestionListAdapter();
	}
	
	public void initOthers(Bundle savedInstanceState){
		// An explicit "uid" extra wins; otherwise the current FAQ user's uid is queried.
		cond.setUid(getIntent().getIntExtra("uid", getFaqUser().getUid()));
		if(this instanceof QuestionList4AfterSaleActivity){
			//售后问题
			cond.setType(106);
		}else if(this instanceof QuestionList4BeforeSaleActivity){
			//售前问题
			cond.setType(105);
		}else if(this instanceof QuestionList4NewestActivity){
			//最新问题
			cond.setType(101);
		}else{
			// Any other subclass takes its type from the "type" extra, or 0 if absent.
			cond.setType(getIntent().getIntExtra("type", 0));
		}
		
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Reads no cache: it schedules message 1001, which starts a head refresh 500 ms later.
		loadFromCache();
		
		if(this instanceof QuestionList4SomebodyActivity){
			//搜索条件
			findViewById(R.id.searchTool).setVisibility(View.GONE);
		}
		
		// UserInfoActivity passes "back" as true, which hides the write button here.
		if(getIntent().getBooleanExtra("back", false)){
			getImageView(R.id.write).setVisibility(View.GONE);
		}
		
		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard action searches only with at least two non-blank characters;
				// returning false leaves the event unconsumed.
				if(keywords.getText().toString().trim().length()>1){
					query(null);
				}
				
				return false;
			}
		});
		
		keywords.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts untrimmed length, so two spaces enable the button even though the
				// keyboard path would refuse them.
				if(s.length()>1){
					queryBtn.setEnabled(true);
				}else{
					queryBtn.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Starts disabled because the search field is empty at this point.
		queryBtn.setEnabled(false);
	}
	
	
	/**
	 * A progress dialog shows only for explicit searches; isFootLoad true appends the page instead
	 * of replacing the list.
	 */
	private void queryQuestions(final boolean showProgressDialog,final boolean isFootLoad){

		task = new KAsyncTask<Void, Void, KMessage<List<Question>>>(){
			@Override
			protected void onPreExecute() {
				if(showProgressDialog)
					showProgressDialog();
			}

			protected KMessage<List<Question>> doInBackground(Void... params) {
				Util4Log.d("AsyncTask", "Net doInBackground");
				return getFaqBiz().doQueryQuestionList(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<Question>> msg) {
				// Every completion stops both refresh indicators and turns load-more off; only a
				// full page below turns it back on.
				listView.stopHeadRefresh();
				listView.stopFootRefresh();
				listView.setFootFreshEnable(true);
				listView.canLoadMore(false);
				dismissProgressDialog();
				// Once the activity is finishing, the result is dropped without touching the list
				// or adapter.
				if(!isActivityFinished()){
					if (msg != null) {
						// Sid 2 to a refresh empties the list in place; either way paging ends.
						if (msg.getSid() == 2) {
							if(questions!=null && !isFootLoad){
								questions.clear();
							}
							listView.canLoadMore(false);
						} else {
							List<Question> netRst = new ArrayList<Question>();
							netRst = msg.getInfo();

							// Footer loads append to the existing list; refreshes swap in the
							// server's list object.
							if(isFootLoad){
								questions.addAll(netRst);
							}else{
								questions = msg.getInfo();
							}

							if(questions!=null)
								if (netRst.size() < FAQ_QUESTION_REQUEST_COUNT) {
									listView.canLoadMore(false);
								} else {
									listView.canLoadMore(true);
								}

						}
					}
					adapter.notifyDataSetChanged();
				}
			}

		}.execute();
	}

	private void loadFromCache(){
		// The list view travels in msg.obj so handleMessage can start its refresh.
		Message msg = new Message();
		msg.what = 1001;
		msg.obj = listView;
		getHandler().sendMessageDelayed(msg, 500);
	}

	/**
	 * Message 1001 starts the head refresh; every message, 1001 included, is then passed to the
	 * base class.
	 */
	public boolean handleMessage(Message msg) {

		if (msg.what == 1001 ) {
			 PullListView listView = (PullListView) msg.obj;
			listView.startHeadFreash();
		}

		return super.handleMessage(msg);
	}

	public void onRefresh() {
		// A refresh drops the search text, keywords and paging cursor, so it fetches the first
		// unfiltered page.
		keywords.setText(null);
		cond.setKeywords(null);
		cond.setLastQid(null);
		queryQuestions(false,false);

		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
	}

	public void onLoadMore() {
		// Uses the last loaded question's qid as the paging cursor, so questions must hold at
		// least one item.
		cond.setLastQid(questions.get(questions.size()-1).getQid());
		queryQuestions(false,true);
	}

	/**
	 * Cancels the shared task unless it is already cancelled; onLoadMoreCancel does the same.
	 */
	public void onRefreshCancel() {
		if(task!=null){
			if(!task.isCancelled()){
				task.cancel(true);
			}
		}
	}

	public void onLoadMoreCancel() {
		if(task!=null){
			if(!task.isCancelled()){
				task.cancel(true);
			}
		}
	}
	
	public void goDetail(View view){
		Question q = (Question) view.getTag();
		Intent in = new Intent(this,QuestionDetailActivity.class);
		in.putExtra("qid", q.getQid());
		// onActivityResult does not act on request code 1; only ASK_QUESTION triggers a refresh.
		startActivityForResult(in,1);
	}
	
	public void newQuestion(View view){
		startActivityForResult(AskQuestionActivity.class,ASK_QUESTION);
	}
	
	public void query(View view){
		hiddenKeyboard(keywords);
		String key = keywords.getText().toString();
		// Only an exact empty string is rejected; whitespace-only text is searched.
		if(key.equals("")){
			KDialogHelper.showToast(this, "关键字不能为空");
		}else{
			cond.setKeywords(key);
			// A new search restarts paging from the first page.
			cond.setLastQid(null);
			queryQuestions(true,false);
		}
	}
	
	public void showUserInfo(View view){
		Question q = (Question) view.getTag();
		Intent in = new Intent(this,UserInfoActivity.class);
		in.putExtra("uid", q.getUid());
		in.putExtra("back", true);
		startActivity(in);
	}
	
	public void collect(View view){
		// The icon is looked up inside the tapped button, and the button's tag holds its row's
		// Question.
		final ImageView isCollectedIcon= (ImageView) view.findViewById(R.id.isCollectedIcon);
		final Question q = (Question) view.getTag();
		
		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<Object>>(){

			@Override
			protected KMessage<Object> doInBackground(Void... params) {
				Question qq = new Question();
				qq.setQid(q.getQid());
				// Math.abs(1 - flag) flips the flag: 0 becomes 1 and 1 becomes 0.
				qq.setIsCollect(Math.abs(1-q.getIsCollect()));
				qq.setUid(getFaqUser().getUid());
				return getFaqBiz().doCollectQuestion(qq);
			}
			@Override
			protected void onPostExecute(KMessage<Object> result) {
				dismissProgressDialog();
				// The local flag and icon change only when the reply has sid 1; the row is updated
				// directly, without notifying the adapter.
				if(result!=null&&result.getSid()==1){
					if(q.getIsCollect()==0){
						KDialogHelper.showToast(self(), "收藏成功");
						q.setIsCollect(1);
						isCollectedIcon.setImageResource(R.drawable.collect);
					}else{
						KDialogHelper.showToast(self(), "取消成功");
						q.setIsCollect(0);
						isCollectedIcon.setImageResource(R.drawable.collect_not);
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	//Adapter
	class QuestionListAdapter extends BaseAdapter{

		public int getCount() {
			// Reads the activity's questions field, so it reflects whatever list the last query
			// left there.
			return questions==null?0:questions.size();
		}

		public Object getItem(int position) {
			return questions==null?null:questions.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.faq_question_list_item, null);
				viewHolder = createHolder(convertView,position);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Binds on every call, so a recycled row is fully overwritten with the new position's
			// data.
			bingHolder(convertView,position,viewHolder,questions.get(position));
			return convertView;
		}
		
		private ViewHolder createHolder(View v,int position){
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.ansNums = (TextView) v.findViewById(R.id.answerNums);
			holder.lookOrAnswer = (TextView) v.findViewById(R.id.lookOrAnswerText);
			holder.lookOrAnswerImage = (ImageView) v.findViewById(R.id.lookOrAnswerImage);
			holder.btnCollect = v.findViewById(R.id.btn_collect);
			holder.btnAnsNums = v.findViewById(R.id.btn_answer_nums);
			holder.btnLookOrAnView = v.findViewById(R.id.btn_detail);
			holder.isCollectedIcon = (ImageView) v.findViewById(R.id.isCollectedIcon);
			holder.btnDody = v.findViewById(R.id.btn_body);
			return holder;
		}
		
		private void bingHolder(View v,int position,ViewHolder holder,Question question){
			holder.name.setText(question.getUname());
			holder.time.setText(question.getTime());
			holder.title.setText(question.getTitle());
			holder.ansNums.setText(""+question.getAnswerNums());
			if(question.getStatus() == 0
					&&question.getAnswered()==0){
				holder.lookOrAnswer.setText("开始回答");
				holder.lookOrAnswerImage.setImageResource(R.drawable.begin_answer);
			}else{
				holder.lookOrAnswer.setText("查看");
				holder.lookOrAnswerImage.setImageResource(R.drawable.look);
			}
			
			if(question.getIsCollect()==0){
				holder.isCollectedIcon.setImageResource(R.drawable.collect_not);
			}else{
				holder.isCollectedIcon.setImageResource(R.drawable.collect);
			}
			
			// Tags let the click handlers recover this row's Question from whichever view was
			// tapped.
			holder.btnDody.setTag(question);
			holder.name.setTag(question);
			holder.btnCollect.setTag(question);
			holder.btnAnsNums.setTag(question);
			holder.btnLookOrAnView.setTag(question);
		}
		
		private class ViewHolder {
			TextView name = null;
			TextView time = null;
			TextView title = null;
			TextView ansNums = null;
			TextView lookOrAnswer = null;
			ImageView lookOrAnswerImage = null;
			View btnCollect = null;
			View btnAnsNums = null;
			View btnLookOrAnView = null;
			View btnDody = null;
			ImageView isCollectedIcon = null;
		}
	}
	
	@Override
	public void finish() {
		// Stops a pending list query before the activity closes.
		if(task!=null){
			if(!task.isCancelled()){
				task.cancel(true);
			}
		}
		
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A question posted successfully from AskQuestionActivity triggers a head refresh.
		if(requestCode==ASK_QUESTION&&resultCode==RESULT_OK){
			listView.startHeadFreash();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
