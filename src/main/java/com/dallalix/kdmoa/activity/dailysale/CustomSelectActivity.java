/*
 * Shows a searchable, paged list of CRM customers and returns the one the user taps to the calling
 * activity as JSON under the "data" extra with result code 1. The list's refresh and load-more
 * callbacks write the keyword, page number and account into the shared cond. query then runs a
 * background request with it and merges the returned page into customers, which the adapter
 * renders. A refresh replaces the list while a load-more appends to it, and the size of the
 * returned page decides whether more pages may be loaded. The latest request is kept in task so
 * the list's cancel callbacks can stop it.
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
import com.dallalix.kdmoa.bean.crm.QueryPageCond;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@InjectLayout(id = R.layout.crm_custom_list)
public class CustomSelectActivity extends DailySaleBaseActivity implements PullListView.IXListViewListener {
    @InjectView
    EditText keywords;
    @InjectView(id = R.id.list)
    private PullListView listView;
    @InjectView(id = R.id.query)
    private View queryBtn;
    private FastListAdapter adapter;
    /**
     * Backing list shared by the adapter and query; it is only changed in onPostExecute, each time
     * followed by notifyDataSetChanged.
     */
    private List<CrmAccountVO> customers = new ArrayList<CrmAccountVO>();
    private static final int REQUEST_COUNT = 30; // 每次请求要求返回的记录条数
    /**
     * Most recently started request; each query call overwrites it, so the cancel callbacks act
     * only on the latest one.
     */
    KAsyncTask<Void, Void, KMessage<List<CrmAccountVO>>> task;
    /**
     * Single condition object reused by every request; onRefresh and onLoadMore set it just before
     * calling query, whose background step reads it.
     */
    QueryPageCond cond = new QueryPageCond();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        listView.setAdapter(adapter = new FastListAdapter(this, customers, R.layout.common_poplist_item_single_textview,
                CrmAccountVO.class) {
            @Override
            public void bingHolder(View convertView, final int position, List<View> viewHolder) {
                super.bingHolder(convertView, position, viewHolder);
                TextView customName = (TextView) convertView.findViewById(R.id.content);
                customName.setGravity(Gravity.LEFT | Gravity.CENTER);
                // 15 dp converted to pixels for the current screen density, used as left and right
                // padding.
                int padding = Util4Density.dip2px(self(), 15);
                customName.setPadding(padding, 0, padding, 0);
                customName.setTextColor(getResources().getColor(R.color.textcolor_333));

                customName.setText(customers.get(position).getCustomerName());

                // The listener is set again on every bind because rows are recycled; the final
                // position makes a click return the customer at the row's latest bound position.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra("data", Util4Json.toJson(customers.get(position)));
                        // Result code 1 rather than RESULT_OK, so a caller has to compare against
                        // 1 to detect a selection.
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
                // The keyword is trimmed here, so two spaces do not start a search, while
                // onRefresh sends the untrimmed text.
                String key = keywords.getText().toString().trim();
                if (key.length() > 1) {
                    listView.startHeadFreash();
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });
        keywords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled at two or more characters counted untrimmed, unlike the
                // editor action, which trims first.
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
        // The button starts disabled because the box starts empty, and a head refresh is started
        // right away so the list loads on open.
        queryBtn.setEnabled(false);
        listView.startHeadFreash();
    }

    public void query(View v) {
        listView.startHeadFreash();
    }

    public void query(final boolean showProgressDialog, final boolean isFootLoad) {
        // The keyboard is hidden before every request, for refresh and load-more alike.
        hiddenKeyboard(keywords);
        task = new KAsyncTask<Void, Void, KMessage<List<CrmAccountVO>>>() {
            @Override
            protected void onPreExecute() {
                if (showProgressDialog) {
                    showProgressDialog();
                }
            }

            @Override
            protected KMessage<List<CrmAccountVO>> doInBackground(Void... params) {
                Util4Log.d("AsyncTask", "Net doInBackground");
                return getDailySaleBiz().doQueryCrmCustomers(cond);
            }

            @Override
            protected void onPostExecute(KMessage<List<CrmAccountVO>> msg) {
                // Both indicators are stopped and canLoadMore is reset to false before anything
                // else, so a null message or null info leaves load-more off; only a full page
                // turns it back on.
                listView.stopHeadRefresh();
                listView.stopFootRefresh();
                listView.setFootFreshEnable(true);
                listView.canLoadMore(false);
                dismissProgressDialog();
                // Returns only after the indicators and dialog are handled, so a finished activity
                // never touches the list or adapter.
                if (isActivityFinished()) {
                    return;
                }
                if (msg != null) {
                    // 若为此情形：搜索条件变了，此时可能会有一种情况，若之前的分页数大于新查询的记录条数，则结果中的SID==2，表示不再有更多页了
                    if (msg.getSid() == 2) {
                        // A refresh that reaches this case empties the list; a load-more keeps the
                        // rows already shown.
                        if (!isFootLoad) {
                            customers.clear();
                        }
                        // 表示不再具备加载更多的分页查询
                        listView.canLoadMore(false);
                    } else {
                        List<CrmAccountVO> netRst = msg.getInfo();

                        // A null info leaves the list unchanged, and load-more stays off from the
                        // reset above.
                        if (netRst != null) {
                            // 若此次操作是刷新页面，或点击查询操作，清空当前页面数据，重新查询
                            if (isFootLoad) {
                                customers.addAll(netRst);
                            } else {
                                customers.clear();
                                customers.addAll(msg.getInfo());
                            }

                            // 返回条数不足一页时，说明已没有更多数据
                            if (netRst.size() < REQUEST_COUNT) {
                                // 不具备加载更多的分页查询
                                listView.canLoadMore(false);

                            } else {
                                // A full page means more may follow: 30 rows returned enables
                                // load-more, while 12 rows leaves it disabled.
                                listView.canLoadMore(true);
                            }
                        }
                    }
                }
                // Runs for every outcome, including a null message, so the view always redraws
                // from customers.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1 with the current keyword and account.
        cond.setKeywords(keywords.getText().toString());
        cond.setCurrentPage(1);
        cond.setUserAccount(getAccount());
        query(false, false);
        listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
    }

    @Override
    public void onLoadMore() {
        cond.setKeywords(keywords.getText().toString());
        // Next page number from rows already loaded, by integer division: 60 loaded gives 60/30+1
        // = 3, and 0 loaded gives 1.
        cond.setCurrentPage((customers.size() / REQUEST_COUNT) + 1);
        cond.setUserAccount(getAccount());
        query(false, true);
    }

    @Override
    public void onRefreshCancel() {
        // cancel(true) may interrupt the running background request; onRefreshCancel and
        // onLoadMoreCancel act on this same task.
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

}
