/*
 * Shows the current user's EHR applications (leave, signed-card and business travel) in a
 * pull-to-refresh list. On creation it shows any list left in the app's temporary transport, or
 * else the cached list. It then posts a delayed message that starts a head refresh, which queries
 * the network in the background and replaces the list. The adapter reads the shared apps field
 * directly. Tapping a row, or picking a type in the new-application dialog, opens a write screen
 * with request code 1, and a result of 1 puts the returned application at the top. The single task
 * field is cancelled when a refresh is cancelled and when the activity finishes.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.ui.pulllistview.PullListView.IXListViewListener;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.BusinessTravelApplicationVO;
import com.dallalix.kdmoa.bean.ehr.EhrApplicationVO;
import com.dallalix.kdmoa.bean.ehr.LeaveApplicationVO;
import com.dallalix.kdmoa.bean.ehr.SignedCardApplicationVO;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplicationListActivity extends EhrBaseActivity implements IXListViewListener{
	private PullListView listView=null;
    private BaseAdapter adapter=null;
    private List<EhrApplicationVO> apps=null;
    private View logo=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isStatusBarCanSetColor(false);
		// The no-title feature has to be requested before setContentView, and here both run before
		// the base onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ehr_leave_app_list);	
		super.onCreate(savedInstanceState);
		initViews();
        addListeners();
        initOthers();
	}
	
	public void initViews() {
		listView=(PullListView) findViewById(R.id.app_list);
		logo=findViewById(R.id.logo);
	}

	public void addListeners() {
		
	}
	
	public void initOthers() {
		adapter=new AppListAdapter();
		// The footer refresh is disabled, and onLoadMore would only repeat a full refresh anyway.
		listView.setFootFreshEnable(false);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
        // This must run after the adapter is created, because loadFromCache calls
        // notifyDataSetChanged on it.
        loadFromCache();
	}
	
	/**
	 * Holds the most recent network task so the cancel callbacks and finish can stop it; each
	 * refresh replaces it.
	 */
	private KAsyncTask<Void,Void,KMessage<List<EhrApplicationVO>>> task=null;
	private void loadFromNet(){
		task=new KAsyncTask<Void,Void,KMessage<List<EhrApplicationVO>>>(){
    		
			@Override
			protected void onPreExecute() {
				logo.setVisibility(View.GONE);
			}

			@Override
			protected KMessage<List<EhrApplicationVO>> doInBackground(Void... params) {
				Util4Log.d("AsyncTask", "Net doInBackground");
				KMessage<List<EhrApplicationVO>> msg = getEhrBiz().queryApplyList(getEhrUser().getPk());
				if (msg != null) {
					// When sid is 1 the returned list becomes the new cache, and when sid is 2 the
					// cache is cleared; any other sid leaves the cache unchanged.
					if (msg.getSid() == 1) {
						KCacheManager.saveCache(msg.getInfo(), EhrApplicationVO.class);
					}else if(msg.getSid() == 2){
						KCacheManager.deleteCache(EhrApplicationVO.class);
					}
				}
				return msg;
			}
    		@Override
    		protected void onPostExecute(KMessage<List<EhrApplicationVO>> msg) {
    			// Skips all view updates once the activity is finishing.
    			if(isActivityFinished()){return;}
    			// A non-null message replaces apps even when dealMessage rejects it, but the
    			// empty-state logo is only updated on success.
    			if(msg!=null){apps=msg.getInfo();}
    			if(dealMessage(msg)){
    				if(apps!=null&&apps.size()>0){
            			logo.setVisibility(View.GONE);
            		}else{
            			logo.setVisibility(View.VISIBLE);
            		}
    			}
    			// The header spinner is stopped on every outcome, including a null message.
    			listView.stopHeadRefresh();
    			adapter.notifyDataSetChanged();
    		}
    	}.execute();
	}

	private void loadFromCache(){
		Object obj = getKDApplication().getTmpTransport();
		// Only a List left in the temporary transport is used; otherwise the stored list is read, and an
		// empty list keeps the current data.
		List<EhrApplicationVO> apps = null;
		if(obj!=null&&obj instanceof List){
			apps = (List<EhrApplicationVO>)obj;
		}
		// The stored list is used only when the transport held no List.
		if(apps==null){
			apps=KCacheManager.getCache(EhrApplicationVO.class);
		}
		if(apps!=null&&apps.size()>0){
			this.apps=apps;
			adapter.notifyDataSetChanged();
		}
		// start the pull-to-refresh shortly after the list is shown
        Message msg=new Message();
        // The what value 1001 is matched in handleMessage, and the list view travels in obj so the
        // handler needs no field access.
        msg.what=1001;
        msg.obj=listView;
        getHandler().sendMessageDelayed(msg, 500);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==1001){
        	PullListView listView=(PullListView) msg.obj;
        	// Starting the head refresh is expected to end in onRefresh, which runs the network
        	// load.
        	listView.startHeadFreash();
        }
		return super.handleMessage(msg);
	}



	@Override
	public void onRefresh() {
		loadFromNet();
		// The refresh time is stamped when the load starts, not when it finishes.
		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
	}

	@Override
	public void onLoadMore() {
		onRefresh();
	}

	public void newApp(View view){
		List<String> items = new ArrayList<String>();
		items.add("请假申请");
		items.add("签卡申请");
		items.add("出差申请");
		KDialogHelper.showListDialog(this, items, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The transport is cleared here because a row tap fills it with the tapped
				// application before opening the same screens.
				getKDApplication().setTmpTransport(null);
				// Position 0 opens leave, 1 opens signed-card, and any other position opens
				// business travel, matching the order of the items above.
				if(position==0){
					startActivityForResult(LeaveApplicationWriteActivity.class, 1);
				}else if(position==1){
					startActivityForResult(SignedCardApplicationWriteActivity.class, 1);
				}else{
					startActivityForResult(BusinessApplicationWriteActivity.class, 1);
				}
			}
		}, Gravity.TOP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All write screens use request code 1; on result 1 the application is read back from the
		// temporary transport.
		if(requestCode==1&&resultCode==1){
			EhrApplicationVO app=(EhrApplicationVO) getKDApplication().getTmpTransport();
        	if(apps!=null){
        		for(int i=0;i<apps.size();i++){
        			EhrApplicationVO app_=apps.get(i);
        			// An entry with the same PK is removed first, so an edited entry moves to the
        			// top instead of appearing twice, for example [A, B, C] with B returned gives
        			// [B, A, C].
        			if(app_.getApplicationPK().equals(app.getApplicationPK())){
        				apps.remove(i);
        				break;
        			}
        		}
            }else{
            	// With no list loaded yet, the returned application starts a new one-item list.
            	apps=new ArrayList<EhrApplicationVO>();
            }
            apps.add(0,app);
            adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class AppListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count is 0 until a list has been set.
			return apps==null?0:apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps==null?null:apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				// Inflated without a parent; the holder is stored in the tag so recycled rows skip
				// the view lookups.
				convertView=getLayoutInflater().inflate(R.layout.ehr_leave_app_list_item, null);
				viewHolder=createHolder(convertView, position);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			try{
				// A failure while binding is printed and the row is still returned.
				bingHolder(convertView, position, viewHolder, apps.get(position));
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView type=null;
			TextView status=null;
			TextView time=null;
			ImageView image=null;
		}
		
		private ViewHolder createHolder(View v,int position){
			ViewHolder holder=new ViewHolder();
			holder.type=(TextView) v.findViewById(R.id.type);
			holder.status=(TextView) v.findViewById(R.id.status);
			holder.time=(TextView) v.findViewById(R.id.time);
			holder.image=(ImageView) v.findViewById(R.id.type_image);
			return holder;
		}
		
		/**
		 * The label and icon are picked by the entry's runtime subclass.
		 */
		private void bingHolder(View v,final int position,ViewHolder holder,EhrApplicationVO leave){
			if(leave instanceof LeaveApplicationVO){
				holder.type.setText("休假");
				holder.image.setImageResource(R.drawable.icon_leave);
			}else if(leave instanceof SignedCardApplicationVO){
				holder.type.setText("签卡");
				holder.image.setImageResource(R.drawable.icon_signed);
			}else if(leave instanceof BusinessTravelApplicationVO){
				holder.type.setText("出差");
				holder.image.setImageResource(R.drawable.icon_ehr_business);
			}else{
				holder.type.setText("未知");
			}
			holder.status.setText(leave.getApprovalStatusName());
			holder.time.setText(leave.getApplyDate());
			// The listener is set again on every bind and reads apps at click time, using the
			// position it captured.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EhrApplicationVO app=apps.get(position);
	        		getKDApplication().setTmpTransport(app);
	        		// Leave and business travel get their own screens, and every other type,
	        		// including unknown ones, opens the signed-card screen.
	        		if(app instanceof LeaveApplicationVO){
	        			startActivityForResult(LeaveApplicationWriteActivity.class, 1);
	        		}else if(app instanceof BusinessTravelApplicationVO){
	        			startActivityForResult(BusinessApplicationWriteActivity.class, 1);
	        		}else{
	        			startActivityForResult(SignedCardApplicationWriteActivity.class, 1);
	        		}
				}
			});
		}
	}
	
	@Override
	public void onRefreshCancel() {
		// The task is only cancelled when one exists and is not already cancelled.
		if(task!=null&&!task.isCancelled()){
			task.cancel(true);
		}
	}

	@Override
	public void onLoadMoreCancel() {
		if(task!=null&&!task.isCancelled()){
			task.cancel(true);
		}
	}

	@Override
	public void finish() {
		// Cancelling here stops a pending load before the activity goes away.
		if(task!=null&&!task.isCancelled()){
			task.cancel(true);
		}
		super.finish();
	}

	
}
