/*
 * Shows a searchable, pull-to-refresh list of questionnaires for the current account, and opens a
 * tapped one in a web view. The list's refresh and load-more callbacks set the shared currentPage
 * and keywordsString, then loadFromNet runs a background request with them. Its result updates the
 * shared apps list behind the adapter. Paging stops when a page returns fewer than 20 items or the
 * response signals no more records. A head refresh fires half a second after creation, and again
 * on each search from the keyboard.
 */
package com.dallalix.kdmoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.kmoa.QuestionRequest;
import com.dallalix.kdmoa.bean.kmoa.QuestionnaireVo;
import com.dallalix.kdmoa.biz.OrderMealBiz;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.widget.KTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionnaireQueryActivity extends KDBaseActivity implements PullListView.IXListViewListener  {
    @InjectView
    View                                               iv_addpsms;                      // 添加
    /**
     * Backs the adapter; page 1 results replace its contents, later pages are appended, and item
     * clicks index into it.
     */
    private List<QuestionnaireVo> apps = new ArrayList<QuestionnaireVo>();
    @InjectView(id = R.id.psmsList)
    private PullListView listView;
    @InjectView
    KTabLayout                                         types;

    @InjectView
    View noResult;                       // 无结果提示

    @InjectView
    EditText                                           keywords;                        // 搜索条件

    @InjectData(key = "keywords")
    private String keywordsString;

    private FastListAdapter adapter;
    private KAsyncTask<Void, Void, KMessage<List<QuestionnaireVo>>> task;

    /**
     * One-based page sent with each request; a head refresh resets it to 1 and each load-more
     * increments it before loading.
     */
    private int currentPage = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.psms_list);
        types.setVisibility(View.GONE);
        iv_addpsms.setVisibility(View.INVISIBLE);
        keywords.setText(keywordsString);
        // 下拉列表
        listView.setXListViewListener(this);
        adapter = new FastListAdapter(QuestionnaireQueryActivity.this, apps, R.layout.question_list_item,
                QuestionnaireVo.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(QuestionnaireQueryActivity.this, WebViewActivity.class);
                // Clicked positions are one higher than apps indexes, so list position 1 maps to
                // apps.get(0).
                intent.putExtra("url", apps.get(position-1).getDumpUrl());
                intent.putExtra("title", apps.get(position-1).getName());
                startActivity(intent);
            }
        });

        // Message 1001 is handled in handleMessage, which starts a head refresh on the list after
        // a 500 ms delay.
        getHandler().sendEmptyMessageDelayed(1001, 500);

        // 关键字
        keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank keyword starts no search; returning false leaves the editor action
                // unconsumed.
                if (keywords.getText().toString().trim().length() > 0) {
                    query(null);
                }
                return false;
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1001) {
            listView.startHeadFreash();
        }
        return super.handleMessage(msg);
    }

    private void loadFromNetFoot() {
        currentPage++;
        loadFromNet();
    }

    /**
     * Copies the trimmed search text into keywordsString, which the background request reads, and
     * re-enables load-more before fetching page 1.
     */
    private void loadFromNetHead() {
        String key = keywords.getText().toString().trim();
        if (!keywordsString.equals(key)) {
            keywordsString = key;
        }
        currentPage = 1;
        listView.canLoadMore(true);
        loadFromNet();
    }

    private void loadFromNet() {
        noResult.setVisibility(View.GONE);
        // Kept in a field so the cancel callbacks can stop the running request.
        task = new KAsyncTask<Void, Void, KMessage<List<QuestionnaireVo>>>() {
            @Override
            protected KMessage<List<QuestionnaireVo>> doInBackground(Void... params) {
                QuestionRequest cond = new QuestionRequest();
                cond.setUserAccount(getAccount());
                cond.setKeywords(keywordsString);
                cond.setCurrentPage(currentPage);
                return new OrderMealBiz(getKDApplication()).GetMyQuestionnaire(cond) ;
            }

            @Override
            protected void onPostExecute(KMessage<List<QuestionnaireVo>> msg) {
                listView.stopHeadRefresh();
                listView.stopFootRefresh();
                if (msg != null) {
                    // Only an empty first page swaps the list for the no-result view; an empty
                    // later page leaves the rows already shown.
                    if (currentPage == 1 && (msg.getInfo() == null || msg.getInfo().size() == 0)) {// 没有一个结果
                        listView.setVisibility(View.GONE);
                        noResult.setVisibility(View.VISIBLE);
                        return;
                    }
                    listView.setVisibility(View.VISIBLE);

                    if (msg.getSid() == 1 && msg.getInfo() != null) {
                        // A page holds 20 items. For example, a page of 12 turns off foot refresh,
                        // while a page of 20 leaves it on for another load.
                        if (msg.getInfo().size() < 20) {// 不足一页，不需要分页加载
                            listView.setFootFreshEnable(false);
                        } else {// 满一页，可能还有更多
                            listView.setFootFreshEnable(true);
                        }
                        // Page 1 replaces the old rows; for example, pages of 20 and 5 add up to
                        // 25 rows.
                        if (currentPage == 1) {
                            apps.clear();
                        }
                        apps.addAll(msg.getInfo());
                    } else if (msg.getSid() == 2) {// 没有更多记录，不需要加载
                        listView.canLoadMore(false);
                    }
                }
                // Runs even when msg is null, so the list redraws after every request.
                adapter.notifyDataSetChanged();
            }
        };
        task.execute();
    }

    @Override
    public void onRefresh() {
        loadFromNetHead();
        listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
    }

    @Override
    public void onLoadMore() {
        loadFromNetFoot();
    }

    @Override
    public void onRefreshCancel() {
        // Both cancel callbacks stop only the most recently started task, and only if it is not
        // already cancelled.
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

    /**
     * The view argument is not read, which lets the editor listener pass null; the head refresh
     * then reloads page 1 with the current keyword.
     */
    public void query(View view) {
        hiddenKeyboard();
        listView.startHeadFreash();
    }
}
