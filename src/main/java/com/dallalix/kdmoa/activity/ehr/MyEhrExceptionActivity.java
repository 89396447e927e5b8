/*
 * Shows the current user's attendance exception records in a pull-to-refresh list. On creation it
 * first reads cached records on a background thread and shows them if there are any, then starts
 * the list's header refresh. onRefresh and onLoadMore fetch the records from the network; a status
 * id of 1 saves them to the cache and 2 deletes the cache. The field exps backs the adapter and is
 * replaced, never edited in place. Tapping a row puts the record's begin date, or its end date if
 * there is none, into the application's temporary transport slot and opens the signed-card form;
 * the slot is cleared when that form returns.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrExceptionsVO;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KCacheManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyEhrExceptionActivity extends EhrBaseActivity implements
    PullListView.IXListViewListener {
  private PullListView listView;
  View logo;
  private BaseAdapter adapter;
  /**
   * Replaced by whole lists from the cache or the network, and can become null when a network
   * reply carries no info, which is why getCount checks for null.
   */
  private List<EhrExceptionsVO> exps = new ArrayList<EhrExceptionsVO>();
  /**
   * Only the network task is kept, so finish and the cancel callbacks can stop it; the cache task
   * is not kept and instead checks isActivityFinished before touching views.
   */
  private KAsyncTask<Void, Void, KMessage<List<EhrExceptionsVO>>> task;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    isStatusBarCanSetColor(false);
    // Android requires requestWindowFeature to be called before any content view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ehr_leave_exception_list);
    super.onCreate(savedInstanceState);
    initViews();
    initOthers();
  }

  /**
   * 获取视图组件对象
   */
  public void initViews() {
    listView = (PullListView) findViewById(R.id.exp_list);
    logo = findViewById(R.id.logo);
  }

  /**
   * 其他初始化操作
   */
  public void initOthers() {
    // With the footer disabled, the header refresh is the usual way a network load starts.
    listView.setFootFreshEnable(false);
    adapter = new AppListAdapter();
    listView.setAdapter(adapter);
    listView.setXListViewListener(this);
    // The cache is read first so saved records appear at once, before the network reply arrives.
    loadLeaveApplicationsFromDB();
  }

  /** 从网络中加载考勤异常记录 */
  private void loadLeaveApplicationsFromNet() {
    task = new KAsyncTask<Void, Void, KMessage<List<EhrExceptionsVO>>>() {
      @Override
      protected void onPreExecute() {
        // Hides the empty-state logo while loading; it is shown again only after a successful
        // reply with no records.
        logo.setVisibility(View.GONE);
      }

      @Override
      protected KMessage<List<EhrExceptionsVO>> doInBackground(Void... params) {
        KMessage<List<EhrExceptionsVO>> msg = getEhrBiz().queryMyExceptions(
            getEhrUser().getPk());

        // Other status ids leave the cache untouched; a null reply changes nothing.
        if (msg != null) {
          if (msg.getSid() == 1) {
            KCacheManager.saveCache(msg.getInfo(), EhrExceptionsVO.class);
          } else if (msg.getSid() == 2) {
            KCacheManager.deleteCache(EhrExceptionsVO.class);
          }
        }
        return msg;
      }

      @Override
      protected void onPostExecute(KMessage<List<EhrExceptionsVO>> msg) {
        if (!isActivityFinished()) {
          if (msg != null) {
            // The list is replaced even when dealMessage then fails, so a failed reply with null
            // info empties the list.
            exps = msg.getInfo();
          }
          // On failure the logo keeps the hidden state set in onPreExecute.
          if (dealMessage(msg)) {
            if (exps != null && exps.size() > 0) {
              logo.setVisibility(View.GONE);
            } else {
              logo.setVisibility(View.VISIBLE);
            }
          }
          // The header spinner is stopped on every outcome, including a null reply.
          listView.stopHeadRefresh();
          adapter.notifyDataSetChanged();
        }
      }
    }.execute();
  }

  @Override
  public void finish() {
    if (task != null && !task.isCancelled()) {
      // Passing true interrupts the background thread if the request is already running.
      task.cancel(true);
    }
    super.finish();
  }

  private void loadLeaveApplicationsFromDB() {
    new KAsyncTask<Void, Void, List<EhrExceptionsVO>>() {
      @Override
      protected List<EhrExceptionsVO> doInBackground(Void... params) {
        return KCacheManager.getCache(EhrExceptionsVO.class);
      }

      @Override
      protected void onPostExecute(List<EhrExceptionsVO> list) {
        if (!isActivityFinished()) {
          // An empty or missing cache keeps the current list rather than clearing it.
          if (list != null && list.size() > 0) {
            exps = list;
            adapter.notifyDataSetChanged();
          }
          // The refresh starts even when cached data was shown, so cached rows are later replaced
          // by network rows.
          listView.startHeadFreash();
        }
      }
    }.execute();
  }

  @Override
  public void onRefresh() {
    loadLeaveApplicationsFromNet();
    // The time label records when the request started, not when it finished.
    listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
  }

  @Override
  public void onLoadMore() {
    loadLeaveApplicationsFromNet();
  }

  @Override
  public void onRefreshCancel() {
    // Both cancel callbacks act on the same single task field.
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

  /** 考勤异常记录ListView的Adapter */
  class AppListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return exps == null ? 0 : exps.size();
    }

    @Override
    public Object getItem(int position) {
      // The list is not null-checked here because the list only asks for positions below getCount.
      return exps.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder = null;
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(
            R.layout.ehr_leave_exception_list_item, null);
        viewHolder = createHolder(convertView, position);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      // Binding runs for recycled views too, so every field is overwritten and no text from an
      // earlier row is left behind.
      bingHolder(convertView, viewHolder, exps.get(position));
      return convertView;
    }

    private class ViewHolder {
      TextView homeDate = null;
      TextView workDate = null;
      TextView homeTime = null;
      TextView workTime = null;
      TextView exp = null;
    }

    private ViewHolder createHolder(View v, final int position) {
      ViewHolder holder = new ViewHolder();
      holder.homeTime = (TextView) v.findViewById(R.id.hometime);
      holder.workTime = (TextView) v.findViewById(R.id.worktime);
      holder.homeDate = (TextView) v.findViewById(R.id.homedate);
      holder.workDate = (TextView) v.findViewById(R.id.workdate);
      holder.exp = (TextView) v.findViewById(R.id.exp);
      return holder;
    }

    private void bingHolder(View v, ViewHolder holder,
        final EhrExceptionsVO exp) {
      // A missing begin date becomes one empty part; a value such as "X Y" splits into date X and
      // time Y, and a value with no space leaves the time blank.
      String[] begin = exp.getBeginDate() == null ? new String[] { "" }
          : exp.getBeginDate().split("\\ ");
      String[] end = exp.getEndDate().split("\\ ");
      // The begin parts go to the work fields and the end parts go to the home fields.
      holder.workDate.setText(begin[0]);
      holder.homeDate.setText(end[0]);
      if (begin.length > 1) {
        holder.workTime.setText(begin[1]);
      } else {
        holder.workTime.setText("");
      }
      if (end.length > 1) {
        holder.homeTime.setText(end[1]);
      } else {
        holder.homeTime.setText("");

      }
      holder.exp.setText(exp.getExceptionDesc());
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The full string, time included, is passed on; the form uses only the part before the
          // first space as the default date.
          String date = exp.getBeginDate();
          if(date==null){
          	date = exp.getEndDate();
          }
          // The form reads this slot in initDatas and treats a String as its default date.
          getKDApplication().setTmpTransport(date);
          startActivityForResult(SignedCardApplicationWriteActivity.class, 1);
        }
      });
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cleared whatever the result, so a later form opened by other means does not pick up a stale
    // date.
    getKDApplication().setTmpTransport(null);
  }
}
