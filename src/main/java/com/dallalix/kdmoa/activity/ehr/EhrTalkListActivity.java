/*
 * Shows the list of interview schemes in a pull-to-refresh list. On creation the list is filled
 * from a list parked in the application's temporary slot, or failing that from the disk cache. A
 * delayed message 1001 then starts a head refresh, and onRefresh runs loadFromNet. The background
 * task stores or clears the cache according to the response sid, then replaces apps on the UI
 * thread and shows the empty logo when nothing came back. Tapping a row opens the person list for
 * that scheme. The cancel callbacks and finish stop any running task.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.FaceTalkSchemeListVO;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KCacheManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 面谈列表
 * 
 */
public class EhrTalkListActivity extends EhrBaseActivity implements
        PullListView.IXListViewListener {

    private PullListView listView;

    @InjectView
    private View mask;

    private FastListAdapter adapter;

    /**
     * Holds only the most recent load. Each refresh overwrites it, and the cancel callbacks and
     * finish act on it.
     */
    private KAsyncTask<Void, Void, KMessage<List<FaceTalkSchemeListVO>>> task;

    /**
     * Shared with the adapter and the row click handlers. It is replaced by reference in
     * loadFromCache and onPostExecute, so every replacement is followed by setDatas to keep the
     * adapter on the same list.
     */
    private List<FaceTalkSchemeListVO> apps = new ArrayList<FaceTalkSchemeListVO>();
    private View logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isStatusBarCanSetColor(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ehr_talk_scheme_list);
        super.onCreate(savedInstanceState);
        initViews();
        initOthers(savedInstanceState);
    }

    public void initViews() {
        listView = (PullListView) this.findViewById(R.id.app_list);
        logo = findViewById(R.id.logo);
    }

    public void initOthers(Bundle savedInstanceState) {

        adapter = new AppListAdapter(this, apps, R.layout.ehr_talk_scheme_list_item);
        // Footer loading is switched off, so loads come from the pull-down refresh. onLoadMore
        // would only reload the whole list anyway.
        listView.setFootFreshEnable(false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        loadFromCache();
        
    }

    private void loadFromNet() {
        task = new KAsyncTask<Void, Void, KMessage<List<FaceTalkSchemeListVO>>>() {

            @Override
            protected void onPreExecute() {
                // The empty-state logo stays hidden while a load is running. onPostExecute decides
                // whether to show it again.
                logo.setVisibility(View.GONE);
            }

            @Override
            protected KMessage<List<FaceTalkSchemeListVO>> doInBackground(Void... params) {
                Util4Log.d("AsyncTask", "Net doInBackground");
                KMessage<List<FaceTalkSchemeListVO>> msg = getEhrBiz().doQueryFackTalkSchemeList("null");
                
                if (msg != null) {
                    // The result list replaces apps in onPostExecute, on the UI thread the list reads it on.
                    // sid 1 stores the fresh list in the cache and sid 2 clears it; any other sid
                    // leaves the cache as it was.
                    if (msg.getSid() == 1) {
                        KCacheManager.saveCache(msg.getInfo(),
                                FaceTalkSchemeListVO.class);
                    } else if (msg.getSid() == 2) {
                        KCacheManager.deleteCache(FaceTalkSchemeListVO.class);
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(KMessage<List<FaceTalkSchemeListVO>> msg) {
                // The task can finish after the screen has closed. In that case the views are left
                // untouched.
                if (!isActivityFinished()) {
                    if (msg != null) {
                        // getInfo may be null, which makes apps null. The size check below treats
                        // that the same as an empty list.
                        apps = msg.getInfo();
                        adapter.setDatas(apps);
                    }
                    // The refresh indicator stops whether or not a response arrived.
                    listView.stopHeadRefresh();
                    // The logo only changes when dealMessage returns true. Otherwise it stays
                    // hidden from onPreExecute.
                    if (dealMessage(msg)) {
                        if (apps != null && apps.size() > 0) {
                        	logo.setVisibility(View.GONE);
                        }else {
							logo.setVisibility(View.VISIBLE);
						}
                    }

                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }
            }
        }.execute();
    }

    /**
     * The temporary slot takes priority over the disk cache, and a list is shown only if it has at
     * least one item. The slot is shared between screens; here it is cast to a list of
     * FaceTalkSchemeListVO without checking.
     */
    @SuppressWarnings("unchecked")
    private void loadFromCache() {
        List<FaceTalkSchemeListVO> list = (List<FaceTalkSchemeListVO>) getKDApplication()
                .getTmpTransport();
        if (list == null) {
            list = KCacheManager
                    .getCache(FaceTalkSchemeListVO.class);
        }
        if (list != null && list.size() > 0) {
            this.apps = list;
            adapter.setDatas(apps);
            adapter.notifyDataSetChanged();
        }

        // Whatever the cache gave, message 1001 carries the list view to handleMessage 500 ms
        // later, which starts the head refresh and so the network load.
        Message msg = new Message();
        msg.what = 1001;
        msg.obj = listView;
        this.getHandler().sendMessageDelayed(msg, 500);
    }
    
    /**
     * Only message 1001 gets extra handling here. Every message, including 1001, is still passed
     * to the base class.
     */
    public boolean handleMessage(Message msg) {
		if(msg.what == 1001){
			PullListView listView = (PullListView) msg.obj;
			listView.startHeadFreash();
			
		}
		return super.handleMessage(msg);
	}

    @Override
    public void onRefresh() {
        loadFromNet();
        // The refresh time is stamped when the load starts, not when it completes.
        listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
    }

    @Override
    public void onLoadMore() {
        onRefresh();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
    	// Request 1 answered with result 1 means an updated scheme was left in the temporary slot.
    	// The first entry with the same pk is removed and the new one goes to the top. For
    	// example, [A, B, C] with an updated B gives [B', A, C]. If no pk matches, the list simply
    	// grows by one.
    	if (requestCode == 1 && resultCode == 1) {
    		FaceTalkSchemeListVO app = (FaceTalkSchemeListVO) getKDApplication().getTmpTransport();
    		
            for (int i = 0; i < apps.size(); i++) {
            	FaceTalkSchemeListVO app_ = apps.get(i);
                if (app_.getPk().equals(app.getPk())) {
                    apps.remove(i);
                    break;
                }
            }
            apps.add(0, app);
            adapter.notifyDataSetChanged();
		}
        
	    super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onRefreshCancel() {
        // The task is null until the first refresh, and a task that is already cancelled is left
        // alone.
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

    @Override
    public void finish() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.finish();
    }

    class AppListAdapter extends FastListAdapter {

        public AppListAdapter(Context context, List<FaceTalkSchemeListVO> datas, int listItemView) {
            super(context, datas, listItemView);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        /**
         * The position is captured per bind, but apps is read at click time, so the click uses
         * whatever list is current. The person list receives this scheme's pk together with bill
         * type "0".
         */
        public void bingHolder(View convertView, final int position,
                List<View> viewHolder) {
            super.bingHolder(convertView, position, viewHolder);
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Map<String, Object> datas = new HashMap<String, Object>();
                    datas.put("pkBillType", "0");
					datas.put("pk", apps.get(position).getPk());
                    startActivity(EhrTalkUserListActivity.class,
                            datas);
                }
            });
        }

    }

}
