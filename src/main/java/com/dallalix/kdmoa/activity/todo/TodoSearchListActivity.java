/*
 * Searches the user's to-do items by keyword, typed or dictated, and opens the detail screen for
 * the item tapped. On each resume a background task reloads all items, saves them to the cache and
 * filters them again by the current or saved keyword. Every text change posts a filter that
 * matches the keyword against each cached item's toString and swaps the list's data. When the box
 * is empty, a grid of business-type categories replaces the list, and tapping one writes its name
 * into the box. A recognizer dialog joins the dictated pieces before the final text goes into the
 * box, and an OK result from a detail screen removes the tapped item from the list.
 */
package com.dallalix.kdmoa.activity.todo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.bpm.BpmApprovalDetailActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.ehr.AssessmentSchemeDeptDetailActivity;
import com.dallalix.kdmoa.activity.ehr.AssessmentSchemeDeptListActivity;
import com.dallalix.kdmoa.activity.ehr.AssessmentSchemeListActivity;
import com.dallalix.kdmoa.activity.ehr.EhrApprovalDetailActivity;
import com.dallalix.kdmoa.activity.ehr.EhrTalkDetailActivity;
import com.dallalix.kdmoa.activity.ehr.EhrTalkUserListActivity;
import com.dallalix.kdmoa.activity.todoAdapter.todoAdapter;
import com.dallalix.kdmoa.bean.bpm.MobileProcessTask;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.ApproveBtn;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVO;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.JsonParser;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KCacheManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayout(id = R.layout.common_todo_search_list)
public class TodoSearchListActivity extends TodoBaseActivity implements PullListView.IXListViewListener{
	
	private static String TAG = TodoBaseActivity.class.getSimpleName();
	
	private BaseAdapter adapter;
	@InjectView(id=R.id.clean_input)
	ImageButton cleanButton;
	@InjectView(id=R.id.approval_list)
	private PullListView listView;
	@InjectView(id=R.id.input_searchview)
	private EditText searchView;
	@InjectView(id=R.id.result_content)
	private TextView resultContent;
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private Toast mToast;

	// 引擎类型
	private String mEngineType = "cloud";
	// 是否进行翻译
	private boolean mTranslateEnable = false;

	/**
	 * Category names from the user group that fill the grid. The grid adapter receives this list
	 * when it is built, so it must be assigned before initVerticalRecyclerView runs.
	 */
	private List<String> datas = new ArrayList<String>();
	
	/**
	 * Rows shown by the list adapter. filterKey replaces this reference with its result, and a
	 * finished load clears it and refills it with every item.
	 */
	private List<TodoVONew> todoList=new ArrayList<TodoVONew>();
	
	/**
	 * Number of loads in flight. onPreExecute raises it, and completion or cancellation lowers it.
	 * Only a result that brings it to zero or below is applied: with two loads started the count
	 * is 2, the first to finish drops it to 1 and is ignored, the second drops it to 0 and is
	 * shown.
	 */
	private AtomicInteger syncDisplay = new AtomicInteger(0);
	
	/**
	 * Most recent load, kept so that refresh cancel, load-more cancel and finish can stop it.
	 */
	private KAsyncTask<Void, Void, KMessage<List<TodoVONew>>> task;
	
	@InjectView(id=R.id.speak)
	ImageButton speak;
	
	private todoAdapter todoAdapter;
	@InjectView(id=R.id.MotivationRecyclerview)
	private RecyclerView motivationRecyclerview;
	@InjectView(id=R.id.todo_grid_remind)
	private LinearLayout todoGridRemind;
	@InjectView(id=R.id.todo_list)
	private LinearLayout todoShowList;
	
	
	@InjectView
	View statusBar;

	// 本地缓存的特征码，用户在再次查询时，保护原有的过滤状态
	private String savedInstanceStateKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isStatusBarCanSetColor(false);
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, because the injected views are used from here on.
		searchViewSetBack();
		
		
		syncDisplay.set(0);
		// Only pull-down refresh is used, and onLoadMore does nothing.
		listView.setFootFreshEnable(false);
		listView.setAdapter(adapter=new AppListAdapter());
		listView.setXListViewListener(this);

		// 从用户组获取业务类型分类
		if (getUserGroup().getBusinessTypeClass()!=null){
			datas = getUserGroup().getBusinessTypeClass();
		}

		if(Build.VERSION.SDK_INT >= 19) {
			statusBar.getLayoutParams().height = getKDApplication().getStatusBarHeight();
		}


		// mInitListener is a field initializer, so it is already set when onCreate passes it here.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// One Toast is reused by showTip, so a new tip replaces the text of the one on screen
		// instead of queueing behind it.
		mToast = Toast.makeText(this,"", Toast.LENGTH_SHORT);
		mIatDialog = new RecognizerDialog(this, mInitListener);
		searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
		searchView.addTextChangedListener(getWatcher());
		speak.setOnClickListener(
			new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				voiceListener();
			}
		});

		// Runs after datas is loaded from the user group, so the grid shows those categories.
		initVerticalRecyclerView();
	}

	//搜索框改变时过滤过滤内容
	@NonNull
	private TextWatcher getWatcher() {
		return  new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text present hides the mic and shows the clear button. Empty text swaps them
                // back only if the mic is hidden.
                if (!s.toString().isEmpty()) {
                    speak.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    if (speak.getVisibility() == View.GONE) {
                        cleanButton.setVisibility(View.GONE);
                        speak.setVisibility(View.VISIBLE);
                    }
                }
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every edit, including text written by voice, a grid tap, the clear
				// button or the restored keyword, so each of these filters the list.
				filterKey(s.toString());
			}
		};
	}

	/**
	 * Takes a View to match Android's XML onClick handler signature. Emptying the box fires the
	 * watcher, which brings the grid back.
	 */
	public void cleanInput(View view){
		searchView.setText("");
	}

	//启动语音输入
	public void voiceListener(){
		// Returns quietly when the recognizer was not created.
		if (null == mIat) {
			return;
		}

		// 清空HashMap
		mIatResults.clear();
		// 设置参数
		setParam();
		// 显示听写对话框
		mIatDialog.setListener(mRecognizerDialogListener);
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				mIatDialog.show();
			}
		});
		showTip(getString(R.string.text_begin));
	}

	private void searchViewSetBack() {
		if (searchView!=null){
			try {
				// getDeclaredField looks only at the runtime class itself, not its superclasses.
				// Any failure is caught and printed, and the background stays as it was.
				Field ownField = searchView.getClass().getDeclaredField("mSearchPlate");
				ownField.setAccessible(true);
				View mView = (View) ownField.get(searchView);
				mView.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	private void initVerticalRecyclerView(){
		// Three columns, filled row by row from top to bottom.
		GridLayoutManager layoutManager=new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false);
		motivationRecyclerview.setLayoutManager(layoutManager);
		motivationRecyclerview.setHasFixedSize(true);

		todoAdapter = new todoAdapter(datas);
		motivationRecyclerview.setAdapter(todoAdapter);

		todoAdapter.setOnItemClickListener(new com.dallalix.kdmoa.activity.todoAdapter.todoAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final int positon) {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Shows the list first. The setText below fires the watcher, which filters
						// by the chosen category, and the cursor is then moved to the end.
						todoShowList.setVisibility(View.VISIBLE);
						todoGridRemind.setVisibility(View.GONE);
						searchView.setText(datas.get(positon));
						searchView.setSelection(searchView.length());
					}
				});
			}
		});
	}

	// 根据输入内容过滤列表
	private void filterKey(final String s) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				List<TodoVONew> todoLists = new ArrayList<TodoVONew>();
				// Reads the full cache on each run rather than the shown rows, so a shorter
				// keyword widens the result again. With five cached items and "lea" matching two,
				// the list shows two; deleting a letter filters all five again.
				List<TodoVONew> todoList = KCacheManager.getCache(TodoVONew.class);
				List<TodoVONew> todoListFilter = new ArrayList<TodoVONew>();

				// 搜索框不为空时切换到列表视图
                if (!s.toString().isEmpty() && todoGridRemind.getVisibility() == View.VISIBLE) {
                    // Posted again, so the switch runs after this filter pass finishes.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            todoGridRemind.setVisibility(View.GONE);
                            todoShowList.setVisibility(View.VISIBLE);
                        }
                    });
                }
				todoListFilter.clear();
				// An empty keyword gives an empty result, because addFliterTodoList adds nothing.
				// The grid is shown, and the prompt text is restored only when the box shows the
				// message that the no-match branch writes.
				if (s.isEmpty()) {
					// 索引为空时切换视图
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (resultContent.getText().toString().contains("\u672a\u641c\u7d22\u5230\u6307\u5b9a\u5185\u5bb9")) {
								resultContent.setText("\u641c\u7d22\u6307\u5b9a\u5185\u5bb9");
							}
							if (todoGridRemind.getVisibility() == View.GONE) {
								todoShowList.setVisibility(View.GONE);
								todoGridRemind.setVisibility(View.VISIBLE);
							}
						}
					});
				}

				{
					todoListFilter = addFliterTodoList(s, todoList, todoListFilter);
				}

				// 索引为空且搜索框不为空时切换视图
				if (todoListFilter.size() == 0 && !s.isEmpty()) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							todoGridRemind.setVisibility(View.VISIBLE);
							resultContent.setText("\u672a\u641c\u7d22\u5230\u6307\u5b9a\u5185\u5bb9");
							todoShowList.setVisibility(View.GONE);
						}
					});
				}

				// 过滤结果作为列表数据
				TodoSearchListActivity.this.todoList = todoListFilter;
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 按关键字筛选待办
	private List<TodoVONew> addFliterTodoList(final String s, List<TodoVONew> todoList, List<TodoVONew> todoListFilter) {
		// An empty keyword, or a null or empty cache, returns the given list untouched.
		if (!s.toString().isEmpty() && todoList != null && !todoList.isEmpty()) {
			for (TodoVONew myFavoriteVO : todoList) {
				// The item text is trimmed and lower-cased, but the keyword is only lower-cased. A
				// keyword with a trailing space therefore matches only where that space appears
				// inside the item text.
				String str = myFavoriteVO.toString().trim().toLowerCase();
				if ((str.contains(s.toLowerCase()))) {
					todoListFilter.add(myFavoriteVO);
				}
			}
		}
		return todoListFilter;
	}

	class AppListAdapter extends BaseAdapter{	
		@Override
		public int getCount() {
			// Null-safe, although every path in this class stores a list.
			return todoList == null ? 0 : todoList.size();
		}

		@Override
		public Object getItem(int position) {
			return todoList == null ? null : todoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null){
				// Inflated without a parent. Recycled rows reuse the holder kept in their tag, so
				// findViewById runs once per row view.
				convertView = getLayoutInflater().inflate(R.layout.common_todo_list_item, null);
				viewHolder = createHolder(convertView,position);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			bingHolder(convertView, position, viewHolder, todoList.get(position));

			return convertView;
		}

		private class ViewHolder{
			TextView leftUpLabel = null;
			TextView leftUpContent = null;
			TextView leftDownLabel = null;
			TextView leftDownContent = null;
			TextView rightDownContent = null;
			TextView rightDownLabel = null;
			TextView rightUpLabel = null;
			TextView rightUpContent = null;
			ImageView typeIcon = null;
			ImageView errorFlag = null;
		}

		private ViewHolder createHolder(View v,final int position){
			ViewHolder holder = new ViewHolder();
			holder.leftUpLabel = (TextView) v.findViewById(R.id.leftUpLable);
			holder.leftUpContent = (TextView) v.findViewById(R.id.leftUpContent);
			holder.leftDownLabel = (TextView) v.findViewById(R.id.leftDownLabel);
			holder.leftDownContent = (TextView) v.findViewById(R.id.leftDownContent);

			holder.rightDownLabel = (TextView) v.findViewById(R.id.rightDownLabel);
			holder.rightDownContent = (TextView) v.findViewById(R.id.rightDownContent);
			holder.rightUpLabel = (TextView) v.findViewById(R.id.rightUpLabel);
			holder.rightUpContent = (TextView) v.findViewById(R.id.rightUpContent);

			holder.typeIcon = (ImageView) v.findViewById(R.id.typeicon);

			holder.errorFlag = (ImageView) v.findViewById(R.id.iv_ehr_error);

			return holder;
		}

		private void bingHolder(View v,final int position,ViewHolder holder, TodoVONew todo){
			holder.leftUpLabel.setText(todo.getLeftUpLabel());
			holder.leftUpContent.setText(todo.getLeftUpContent());

			holder.leftDownLabel.setText(todo.getLeftDownLabel());
			holder.leftDownContent.setText(todo.getLeftDownContent());

			holder.rightDownLabel.setText(todo.getRightDownLabel());
			holder.rightDownContent.setText(todo.getRightDownContent());
			holder.rightUpLabel.setText(todo.getRightUpLabel());
			holder.rightUpContent.setText(todo.getRightUpContent());

			// Types 1 to 6 each pick an icon. Any other type clears the background, so a recycled
			// row keeps no stale icon.
			if(todo.getType() == 1){
				holder.typeIcon.setBackgroundResource(R.drawable.ic_type_ehr);
			}else if(todo.getType() == 2){
				holder.typeIcon.setBackgroundResource(R.drawable.ic_type_bpm);
			}else if(todo.getType() == 3){
				holder.typeIcon.setBackgroundResource(R.drawable.ic_type_plm);
			}else if(todo.getType() == 4){
				holder.typeIcon.setBackgroundResource(R.drawable.ic_type_ppm);
			}else if(todo.getType() == 5){
				holder.typeIcon.setBackgroundResource(R.drawable.ic_type_psms);
			} else if (todo.getType() == 6) {
                holder.typeIcon.setBackgroundResource(R.drawable.ic_type_ribao);
            } else {
                holder.typeIcon.setBackgroundResource(0);
            }

			// 有上次处理结果时显示异常标记
			if(TextUtils.isEmpty(todo.getPreviousResult())) holder.errorFlag.setVisibility(View.GONE);
			else holder.errorFlag.setVisibility(View.VISIBLE);


			// Set again on every bind, so a recycled row opens the item at its current position.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TodoVONew todo=todoList.get(position);

					// Kept so that onActivityResult can remove this item when the opened screen
					// returns OK.
					todoClicked=todo;

					String type=todo.getTinyType();
					// Type 1 is routed by its sub-type: "psn", "dpt3", any other "dpt" prefix,
					// "ftk" and "ftk_todo" each open their own screen. Any other sub-type opens an
					// approval built from Base64-decoded JSON buttons in extraInfo1.
					if(todo.getType() == 1){
						if(type.equals("psn")){
							startActivityForResult(AssessmentSchemeListActivity.class,1,"todo",todo);
						}else if(type.startsWith("dpt")){
							if(type.equals("dpt3")){
								startActivityForResult(AssessmentSchemeDeptListActivity.class,1,"todo",todo);
							}else{
								startActivityForResult(AssessmentSchemeDeptDetailActivity.class,1,"todo",todo);
							}
						}else if(type.equals("ftk")){
							Map<String, Object> datas=new HashMap<String, Object>();
							datas.put("pk", todo.getRefId());
							datas.put("pkBill", Util4Base64.decode2Str(todo.getExtraInfo1()));
							datas.put("todo", todo);
							startActivityForResult(EhrTalkDetailActivity.class,1,datas);
						}else if(type.equals("ftk_todo")){
							Map<String, Object> datas=new HashMap<String, Object>();
							datas.put("pkBillType", "1");
							datas.put("pk", todo.getRefId());
							// Started without a result, so this item is never removed from the
							// list on return.
							startActivity(EhrTalkUserListActivity.class,datas);
						}else{
							EhrApprovalVO approval=new EhrApprovalVO();

							String btnJson= Util4Base64.decode2Str(todo.getExtraInfo1());
							List<ApproveBtn> buttons=(List<ApproveBtn>) Util4Json.toObject(btnJson, ApproveBtn.class);
							approval.setApproveBtn(buttons);
							approval.setTitle(todo.getLeftUpContent());
							approval.setApplyPk(todo.getRefId());
							approval.setApplyType(todo.getTinyType());
							approval.setPreviousResult(todo.getPreviousResult());
							approval.setPreviousParams(todo.getPreviousParams());

							// The approval is handed over through the application's shared slot,
							// which onActivityResult clears.
							getKDApplication().setTmpTransport(approval);
							startActivityForResult(EhrApprovalDetailActivity.class,1);
						}
					}else if(todo.getType() == 2){
						MobileProcessTask bpmTask = new MobileProcessTask();
						bpmTask.setSubject(todo.getLeftUpContent());
						bpmTask.setId(todo.getRefId());
						getKDApplication().setTmpTransport(bpmTask);
						// When the decoded extraInfo1 equals "1" the task opens in the web view;
						// otherwise it opens in the BPM detail screen. Both use request code 2.
						if (Util4Base64.decode2Str(todo.getExtraInfo1()) != null && Util4Base64.decode2Str(todo.getExtraInfo1()).equals("1")) {
							startActivityForResult(WebViewActivity.class, 2);
						} else {
							startActivityForResult(BpmApprovalDetailActivity.class, 2);
						}
					}else{
						// Other types open the decoded extraInfo2 URL, with the item type as the
						// request code.
						startActivityForResult(WebViewActivity.class, todo.getType(), "url", Util4Base64.decode2Str(todo.getExtraInfo2()));
					}
				}
			});
		}
	}
	@Override
	public void onRefresh() {
		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
		// Triggered by pull-down. The header is stopped in onPostExecute, but only for the result
		// that is applied.
		loadFromNet(false);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onRefreshCancel() {		
		if (task != null && !task.isCancelled()) {
			// The task's onCancelled override lowers the in-flight count.
			task.cancel(true);
		}
	}

	@Override
	public void onLoadMoreCancel() {		
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}
	
	@Override
	public void finish() {
		// Stops a pending load before the activity closes.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed, and the recognizer cancelled and destroyed, before the base
		// teardown.
		if (mIatDialog != null) {
			mIatDialog.dismiss();
		}
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		super.onDestroy();
	}
	
	TodoVONew todoClicked;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shared slot is cleared whatever the result, so the next tap starts empty.
		getKDApplication().setTmpTransport(null);
		
		if(resultCode == RESULT_OK){
			// Removes only from the shown rows; the cache keeps the item until the next load.
			// remove relies on equals, and an item no longer present leaves the list unchanged.
			todoList.remove(todoClicked);
			adapter.notifyDataSetChanged();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Saves the keyword before reloading, so that after the load the box is rewritten with it
		// and filters the fresh cache.
		savedInstanceStateKey = searchView.getText().toString();
		loadFromNet(true);
	}
	
	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// Both the translate flag and the language below are fixed, so only the Mandarin settings
		// without translation are applied.
		mTranslateEnable = false;
		if( mTranslateEnable ){
			Log.i( TAG, "translate enable" );
			mIat.setParameter( "asr_sch", "1" );
			mIat.setParameter( "addcap", "translate" );
			mIat.setParameter( "trssrc", "its" );
		}

		String lag = "mandarin";
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
			mIat.setParameter("accent", null);

			if( mTranslateEnable ){
				mIat.setParameter( "orilang", "en" );
				mIat.setParameter( "translang", "cn" );
			}
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);

			if( mTranslateEnable ){
				mIat.setParameter( "orilang", "cn" );
				mIat.setParameter( "translang", "en" );
			}
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "2000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", "500");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt","0");

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("audio_format","wav");
		// The recording goes to a fixed file under external storage, and each session overwrites
		// it.
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
	}

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A nonzero code shows a tip that includes the code.
			if (code != 0) {
				showTip("\u521d\u59cb\u5316\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a"+code);
			}
	}
		};

	
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			StringBuffer resultTest = printResult(results);
			// Partial results are stored but not shown. Only the last writes the joined text,
			// which fires the watcher and the filter.
			if (isLast){
				searchView.setText(resultTest.toString());
				searchView.setSelection(searchView.length());
			}

		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			// Error 14002 gets an extra hint, but only while translation is on.
			if(mTranslateEnable && error.getErrorCode() == 14002) {
				showTip( error.getPlainDescription(true)+"\n\u8bf7\u786e\u8ba4\u662f\u5426\u5df2\u5f00\u901a\u7ffb\u8bd1\u529f\u80fd" );
			} else {
				showTip(error.getPlainDescription(true));
			}
		}

	};

	@Override
	public boolean handleMessage(Message msg) {
		return super.handleMessage(msg);
	}

	private void printTransResult (RecognizerResult results) {
		String trans = JsonParser.parseTransResult(results.getResultString(),"dst");
		String oris = JsonParser.parseTransResult(results.getResultString(),"src");

		// The result is written only when both the source and target text are non-empty.
		if( TextUtils.isEmpty(trans)||TextUtils.isEmpty(oris) ){
			showTip( "\u89e3\u6790\u7ed3\u679c\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u5df2\u5f00\u901a\u7ffb\u8bd1\u529f\u80fd\u3002" );
		}else{
			searchView.setText( "\u539f\u59cb\u8bed\u8a00:\n"+oris+"\n\u76ee\u6807\u8bed\u8a00:\n"+trans );
		}
	}

	private StringBuffer printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// A missing "sn" gives an empty string. A parse failure leaves sn null, and the piece
			// is stored under the null key, which HashMap allows.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The LinkedHashMap keeps the order in which keys arrive, and a repeated sn overwrites its
		// piece in place. Pieces "1"→"hel" and "2"→"lo" join to "hello"; a later "1"→"jel" gives
		// "jello".
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		return resultBuffer;
	}
	private void showTip(final String str) {
		// Posted to the handler so that speech callbacks can call it.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	//调接口加载待办数据
	private void loadFromNet(final boolean showProgressBar){
		
		task = new KAsyncTask<Void, Void, KMessage<List<TodoVONew>>>(){
			@Override
			protected void onPreExecute() {
				syncDisplay.getAndIncrement();
			}
			
			@Override
			protected KMessage<List<TodoVONew>> doInBackground(Void... params) {
				// Runs off the main thread. Every view change is made in onPostExecute.
				return getCommonBiz().queryTodoList(getAccount());
			}
			
			@Override
			protected void onCancelled(KMessage<List<TodoVONew>> msg) {
				syncDisplay.decrementAndGet();
			}
			
			@Override
			protected void onPostExecute(KMessage<List<TodoVONew>> msg) {
				if (syncDisplay.decrementAndGet() <= 0) {
					// The result is dropped if the activity has finished meanwhile.
					if(!isActivityFinished()){
						listView.stopHeadRefresh();
						
						// Only a message that dealMessage accepts replaces the rows. An empty or
						// null info list leaves them empty, and that empty list is still cached.
						if(dealMessage(msg)){
							todoList.clear();
							if(msg.getInfo() != null && msg.getInfo().size() > 0){
								todoList.addAll(msg.getInfo());
							}
							KCacheManager.saveCache(todoList, TodoVONew.class);

							// 获取最新的待办数据后连续过滤一次数据
							if (!searchView.getText().toString().isEmpty()) {
								// The rows just loaded show every item, so a non-empty keyword is
								// applied to the new cache right away.
								filterKey(searchView.getText().toString());
							}
							// 恢复之前的搜索关键字
							if (!savedInstanceStateKey.isEmpty()) {
								searchView.setText(savedInstanceStateKey);
								searchView.setSelection(searchView.length());
								savedInstanceStateKey = "";
							}
						}
					}
				}
			}
		}.execute();		
	}

}
