/*
 * Lists the people attached to one interview scheme, identified by the injected pk and pkBillType.
 * Nothing is cached. loadFromCache only empties the application's temporary slot and schedules
 * message 1001, which starts a head refresh 500 ms later. The background task queries with the
 * account, pk and type. onPostExecute clears apps and refills it in place. Tapping a person opens
 * the detail screen for result with request 1, and a RESULT_OK answer triggers another head
 * refresh to reload the list.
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
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.FaceTalkSchemeUserListVO;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 面谈 人员列表
 * 
 */
public class EhrTalkUserListActivity extends EhrBaseActivity implements
        PullListView.IXListViewListener {

	/**
	 * Filled from the data map passed by the scheme list under "pk". It is sent as the bill key in
	 * the query and forwarded to the detail screen.
	 */
	@InjectData(key = "pk")
	private String pk; //面谈ID

	@InjectData(key = "pkBillType")
	private String pkBillType; //面谈类型
	
    private PullListView listView;

    @InjectView
    private View mask;

    private FastListAdapter adapter;

    private KAsyncTask<Void, Void, KMessage<List<FaceTalkSchemeUserListVO>>> task;

    /**
     * Never reassigned: onPostExecute clears and refills this same list, so the adapter built on
     * it needs no setDatas call.
     */
    private List<FaceTalkSchemeUserListVO> apps = new ArrayList<FaceTalkSchemeUserListVO>();
    private View logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ehr_talk_scheme_user_list);
        super.onCreate(savedInstanceState);
        initViews();
        initOthers(savedInstanceState);
    }

    public void initViews() {
        listView = (PullListView) this.findViewById(R.id.app_list);
        logo = findViewById(R.id.logo);
    }

    public void initOthers(Bundle savedInstanceState) {

        adapter = new AppListAdapter(this, apps, R.layout.ehr_talk_scheme_user_list_item);
        listView.setFootFreshEnable(false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        loadFromCache();
        
    }

    private void loadFromNet() {
        task = new KAsyncTask<Void, Void, KMessage<List<FaceTalkSchemeUserListVO>>>() {

            @Override
            protected void onPreExecute() {
                logo.setVisibility(View.GONE);
            }

            @Override
            protected KMessage<List<FaceTalkSchemeUserListVO>> doInBackground(Void... params) {
				Util4Log.d("AsyncTask", "Net doInBackground");
				// The query condition combines the current account with this screen's scheme pk
				// and bill type.
				EhrApprovalQueryCond cond = new EhrApprovalQueryCond();
				cond.setAccount(getAccount());
				cond.setPkBill(pk);
				cond.setPkBillType(pkBillType);
				KMessage<List<FaceTalkSchemeUserListVO>> msg = getEhrBiz().doQueryFackTalkSchemeUserList(cond);

                return msg;
            }

            @Override
            protected void onPostExecute(KMessage<List<FaceTalkSchemeUserListVO>> msg) {
                if (!isActivityFinished()) {
                    listView.stopHeadRefresh();
                    // Clearing first means a null response or null info leaves the list empty. If
                    // dealMessage then returns true, the empty logo is shown.
                    apps.clear();
                    if (msg != null && msg.getInfo() != null) {
						apps.addAll(msg.getInfo());
					}
                    if (dealMessage(msg)) {
                        if (apps != null && apps.size() > 0) {
                        	logo.setVisibility(View.GONE);
                        }else {
							logo.setVisibility(View.VISIBLE);
						}
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void loadFromCache() {
    	// Empties the shared temporary slot. No cached list is read here, so the list stays empty
    	// until the first network load finishes.
    	getKDApplication().setTmpTransport(null);

        Message msg = new Message();
        msg.what = 1001;
        msg.obj = listView;
        this.getHandler().sendMessageDelayed(msg, 500);
    }
    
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
        listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
    }

    @Override
    public void onLoadMore() {
        onRefresh();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
    	// A RESULT_OK from the detail screen (request 1) restarts the pull-down refresh, which
    	// reloads the person list from the network.
    	if (requestCode == 1 && resultCode == RESULT_OK) {
    		listView.startHeadFreash();
		}
        
	    super.onActivityResult(requestCode, resultCode, data);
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

        public AppListAdapter(Context context, List<FaceTalkSchemeUserListVO> datas, int listItemView) {
            super(context, datas, listItemView);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        public void bingHolder(View convertView, final int position,
                List<View> viewHolder) {
            super.bingHolder(convertView, position, viewHolder);
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Map<String, Object> datas = new HashMap<String, Object>();
                    // The detail screen gets the scheme's pk under "pk" and the tapped person's pk
                    // under "pkBill".
                    datas.put("pk", pk);
                    datas.put("pkBill", apps.get(position).getPk());
                    startActivityForResult(EhrTalkDetailActivity.class, 1, datas);
                }
            });
        }

    }

}
