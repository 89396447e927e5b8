/*
 * Lets the user search sales opportunities by keyword and pick one, returning it as JSON with
 * result code 1. The pull list's refresh and load-more callbacks fill a shared QueryPageCond with
 * keyword, page and account, then query runs the request in a KAsyncTask and merges the reply into
 * opportunities, which the adapter renders. Pages hold REQUEST_COUNT rows, and a short page turns
 * load-more off. The running request is kept in task so the cancel callbacks can stop it.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.crm.CrmAccountVO;
import com.dallalix.kdmoa.bean.crm.CrmOpportunityVO;
import com.dallalix.kdmoa.bean.crm.QueryPageCond;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@InjectLayout(id = R.layout.crm_custom_list)
public class BusinessSelectActivity extends DailySaleBaseActivity implements PullListView.IXListViewListener {

    /**
     * Page size: onLoadMore derives the next page number from it, and a reply shorter than it ends
     * paging.
     */
    private static final int REQUEST_COUNT = 30;

    @InjectView
    EditText keywords;
    @InjectView
    TextView title;
    @InjectView(id = R.id.list)
    private PullListView listView;
    @InjectView(id = R.id.query)
    private View queryBtn;

    private FastListAdapter adapter;

    private List<CrmOpportunityVO> opportunities = new ArrayList<CrmOpportunityVO>();

    /**
     * Shared by both list callbacks; each rewrites keyword, page and account before calling query,
     * so no stale page carries over.
     */
    QueryPageCond cond = new QueryPageCond();

    /**
     * Holds only the latest request; a new query replaces the reference without cancelling the
     * previous task.
     */
    KAsyncTask<Void, Void, KMessage<List<CrmOpportunityVO>>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("商机选择");
        listView.setAdapter(adapter = new FastListAdapter(this, opportunities, R.layout.common_poplist_item_single_textview,
                CrmAccountVO.class) {
            @Override
            public void bingHolder(View convertView, final int position, List<View> viewHolder) {
                super.bingHolder(convertView, position, viewHolder);
                TextView customName = (TextView) convertView.findViewById(R.id.content);
                customName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                int padding = Util4Density.dip2px(self(), 15);
                customName.setPadding(padding, 0, padding, 0);
                customName.setTextColor(getResources().getColor(R.color.textcolor_333));
                customName.setText(opportunities.get(position).getOppName());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra("data", Util4Json.toJson(opportunities.get(position)));
                        setResult(1, data);
                        finish();
                    }
                });
            }
        });
        listView.setXListViewListener(this);
        keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action searches only for more than one non-blank character, and
                // returns false so the default action still runs.
                if (keywords.getText().toString().trim().length() > 1) {
                    listView.startHeadFreash();
                }
                return false;
            }
        });
        keywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled for two or more characters counting spaces, so "a "
                // enables it although the editor action would not search.
                if (s.length() > 1) {
                    queryBtn.setEnabled(true);
                } else {
                    queryBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts disabled because the watcher fires only on change; the list then starts a head
        // refresh as soon as the screen opens.
        queryBtn.setEnabled(false);
        listView.startHeadFreash();
    }

    /**
     * Takes a View so it can serve as a click handler; it goes through the list's head refresh
     * rather than calling query directly.
     */
    public void query(View v) {
        listView.startHeadFreash();
    }

    /**
     * 查询商机列表
     *
     * @param showProgressDialog 是否显示进度框
     * @param isFootLoad 是否为加载更多
     */
    public void query(final boolean showProgressDialog, final boolean isFootLoad) {
        // The keyboard is hidden before every request, load-more included.
        hiddenKeyboard(keywords);
        task = new KAsyncTask<Void, Void, KMessage<List<CrmOpportunityVO>>>() {
            @Override
            protected void onPreExecute() {
                if (showProgressDialog) {
                    showProgressDialog();
                }
            }

            @Override
            protected KMessage<List<CrmOpportunityVO>> doInBackground(Void... params) {
                Util4Log.d("AsyncTask", "Net doInBackground");
                return getDailySaleBiz().doQueryCrmOppo(cond);
            }

            @Override
            protected void onPostExecute(KMessage<List<CrmOpportunityVO>> msg) {
                // Both indicators stop and load-more is switched off before the reply is read, so
                // a null reply or null info leaves paging off until a later full page turns it on
                // again.
                listView.stopHeadRefresh();
                listView.stopFootRefresh();
                listView.setFootFreshEnable(true);
                listView.canLoadMore(false);
                dismissProgressDialog();
                // The progress dialog is dismissed before this check, so it is not left open when
                // the activity has finished.
                if (isActivityFinished())
                    return;
                if (msg != null) {
                    // A reply with sid 2 to a refresh empties the list. A null reply or a null info list leaves
                    // the current rows in place.
                    if (msg.getSid() == 2) {
                        if (!isFootLoad) {
                            opportunities.clear();
                        }
                        listView.canLoadMore(false);
                    } else {
                        List<CrmOpportunityVO> netRst = msg.getInfo();
                        if (netRst != null) {
                            if (isFootLoad) {
                                opportunities.addAll(netRst);
                            } else {
                                opportunities.clear();
                                opportunities.addAll(msg.getInfo());
                            }
                            // A full page of 30 rows allows another load; 12 rows, or an empty
                            // list, ends paging.
                            if (netRst.size() < REQUEST_COUNT) {
                                listView.canLoadMore(false);
                            } else {
                                listView.canLoadMore(true);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // 请求
        cond.setKeywords(keywords.getText().toString());
        // A refresh always restarts at page 1, and query replaces the whole list with the reply.
        cond.setCurrentPage(1);
        cond.setUserAccount(getAccount());
        query(false, false);
        listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
    }

    @Override
    public void onLoadMore() {
        // 请求
        cond.setKeywords(keywords.getText().toString());
        // The next page is loaded rows divided by 30, plus one; with 60 rows loaded it asks for
        // page 3.
        cond.setCurrentPage(opportunities.size() / REQUEST_COUNT + 1);
        cond.setUserAccount(getAccount());
        query(false, true);
    }

    @Override
    public void onRefreshCancel() {
        // Both cancel callbacks stop the same shared task, interrupting it if it is running.
        if ((task != null) && (!task.isCancelled())) {
            task.cancel(true);
        }
    }

    @Override
    public void onLoadMoreCancel() {
        if ((task != null) && (!task.isCancelled())) {
            task.cancel(true);
        }
    }
}
