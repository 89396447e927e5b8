/*
 * Lets the user pick a project from a paged, searchable list loaded from the server, and returns
 * the choice as JSON. Tab changes, pull-down refresh, the search key and the query button reset to
 * page 1 before calling loadFromNet, while pull-up loading advances currentPage first. loadFromNet
 * runs an AsyncTask that builds a ProjectQueryCondition from currentPage, flag and the keyword. On
 * the UI thread it merges the result into users, the list the adapter draws. currentPage, flag,
 * users and the single task field are shared by all these paths, and failed or cancelled page
 * loads step currentPage back.
 */
package com.dallalix.kdmoa.activity.dailynew;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.daily.plm.ProjectInfoVO;
import com.dallalix.kdmoa.bean.daily.plm.ProjectQueryCondition;
import com.dallalix.kdmoa.biz.DailyPlmBiz;
import com.dallalix.kdmoa.widget.KMarqueTextView;
import com.dallalix.kdmoa.widget.KTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@InjectLayout(id = R.layout.activity_searchbox)
public class SelectProjectActiviy extends KDBaseActivity implements
        PullListView.IXListViewListener {

    /**
     * Page size; a reply shorter than this marks the last page and turns off pull-up loading.
     */
    private static final int REQUEST_COUNT = 30;
    /**
     * Holds the latest load so the refresh and load-more cancel callbacks can stop it; each new
     * load replaces it.
     */
    AsyncTask<String, Void, KMessage<List<ProjectInfoVO>>> task;
    private FastListAdapter adapter;
    @InjectView(id = R.id.keywords)
    private EditText keywords;

    @InjectView(id = R.id.list)
    private PullListView listView;

    @InjectView(id = R.id.query)
    private View queryBtn;
    private List<ProjectInfoVO> users = new ArrayList<ProjectInfoVO>();
    /**
     * "Y" sends query type 0 and any other value sends type 1; it starts as "N" and the tab
     * callback toggles it.
     */
    private String flag = "N";
    private int currentPage = 1;
    /**
     * Makes onResume skip the reload right after onCreate.
     */
    private boolean isCreate = true;
    /**
     * Stays false until the first tab callback, which therefore leaves flag unchanged; each later
     * callback flips it.
     */
    private boolean isFirst = false;
    /**
     * True when the last request had an empty keyword. It is written on the worker thread and read
     * in the text watcher on the UI thread.
     */
    private AtomicBoolean conditionBoolean = new AtomicBoolean(true);
    @InjectView
    View noResult;
    @InjectView
    KTabLayout types;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSearchBox();
        initListView();
        isCreate = true;
        types.initTabs(new String[]{"我的项目", "所有项目"},
                new KTabLayout.OnTabPageChangedListener() {

                    @Override
                    public void OnTabPageChanged(int currentTabPosition) {
                        // Each tab switch empties the list, disables pull-up loading and starts a
                        // head refresh.
                        noResult.setVisibility(View.GONE);
                        if (isFirst) {
                            if (flag.equals("Y")) {
                                flag = "N";
                            } else {
                                flag = "Y";
                            }
                        } else {
                            isFirst = true;
                        }
                        users.clear();
                        adapter.notifyDataSetChanged();
                        listView.setFootFreshEnable(false);
                        listView.startHeadFreash();
                    }
                });
    }

    private void loadFromNet(final boolean showProgressDialog) {
        noResult.setVisibility(View.GONE);
        // The keyword is read on the UI thread and handed to the task as params[0].
        final String keyword = keywords.getText().toString();

        task = new AsyncTask<String, Void, KMessage<List<ProjectInfoVO>>>() {

            @Override
            protected void onPreExecute() {
                if (showProgressDialog) {
                    showProgressDialog();
                }
            }

            @Override
            protected KMessage<List<ProjectInfoVO>> doInBackground(
                    String... params) {
                ProjectQueryCondition cond = new ProjectQueryCondition();
                cond.setCurrentPage(currentPage);
                cond.setAccount(getAccount());
                // Example: on the first load flag is still "N", so type 1 is sent with page 1 and
                // page size 30.
                cond.setType(flag.equals("Y") ? 0 : 1);
                cond.setPageSize(REQUEST_COUNT);
                cond.setProjectCondition(params[0]);
                if (TextUtils.isEmpty(params[0])) {
                    conditionBoolean.set(true);
                } else {
                    conditionBoolean.set(false);
                }
                return new DailyPlmBiz(getKDApplication())
                        .doQueryUserProjects(cond);

            }

            @Override
            protected void onPostExecute(
                    KMessage<List<ProjectInfoVO>> listKMessage) {
                // Both refresh indicators and the dialog are cleared before the finished check, so
                // they stop even if the screen has closed.
                listView.stopHeadRefresh();
                listView.stopFootRefresh();
                dismissProgressDialog();
                if (isActivityFinished()) {
                    return;
                }
                if (listKMessage != null) {
                    // sid 1 with an empty first page shows the empty view. Otherwise the items are
                    // appended, after users is cleared when this is page 1. For example, 30 items
                    // keep pull-up loading on and 12 turn it off.
                    if (1 == listKMessage.getSid()) {
                        if (currentPage == 1
                                && (listKMessage.getInfo() == null || listKMessage
                                .getInfo().size() == 0)) {
                            noResult.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else if (listKMessage.getInfo() != null) {
                            noResult.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            if (listKMessage.getInfo().size() < REQUEST_COUNT) {
                                listView.setFootFreshEnable(false);
                            } else {
                                listView.setFootFreshEnable(true);
                            }

                            if (currentPage == 1) {
                                users.clear();
                            }
                            users.addAll(listKMessage.getInfo());
                        }
                    } else if (listKMessage.getSid() == 2) {
                        if (currentPage == 1
                                && (listKMessage.getInfo() == null || listKMessage
                                .getInfo().size() == 0)) {
                            noResult.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            noResult.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.canLoadMore(false);
                        }

                    }
                }
                // Any reply other than sid 1 undoes the increment from loadFromNetFoot: asking for
                // page 3 and getting null sets currentPage back to 2.
                if ((listKMessage == null || listKMessage.getSid() != 1) && currentPage > 1) {
                    currentPage--;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onCancelled() {
                // A cancelled pull-up load also steps the page back, so the next pull-up asks for
                // the same page again.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        };
        task.execute(keyword);
    }

    @Override
    protected void onResume() {
        // The first resume comes right after onCreate, which already started a refresh in
        // initListView. Later resumes post message 1001 with a 500 ms delay, and handleMessage
        // turns it into a head refresh.
        if (isCreate) {
            isCreate = false;
        } else {
            loadFromCache();
        }
        super.onResume();
    }

    private void loadFromCache() {
        getHandler().sendEmptyMessageDelayed(1001, 500);
    }

    private void loadFromNetFoot(boolean showDialog) {
        // The page is advanced before the request; loadFromNet's result handling steps it back on
        // failure or cancel.
        currentPage++;
        loadFromNet(showDialog);
    }

    private void loadFromNetHead(boolean showDialog) {
        // Resets to the first page. The argument goes to canLoadMore, while loadFromNet is always
        // asked to show the dialog.
        currentPage = 1;
        listView.canLoadMore(showDialog);
        loadFromNet(true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1001) {
            listView.startHeadFreash();
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onRefresh() {
        // Pull-down reloads page 1 and stamps the refresh time with the current moment.
        loadFromNetHead(true);
        listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
    }

    @Override
    public void onLoadMore() {
        loadFromNetFoot(false);
    }

    @Override
    public void onRefreshCancel() {
        // Both cancel paths stop the running load; its onCancelled then undoes any page increment.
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

    public void query(View v) {
        Log.d("query_tagg", "---click to query---");
        query();
    }

    private void initListView() {
        listView.setAdapter(adapter = new FastListAdapter(this, users,
                R.layout.item_project_search, ProjectInfoVO.class) {
            @Override
            public void bingHolder(View convertView, final int position,
                                   List<View> viewHolder) {
                super.bingHolder(convertView, position, viewHolder);
                KMarqueTextView tvName = ((KMarqueTextView) convertView
                        .findViewById(R.id.tv_info_name));
                TextView tvProjectCode = ((TextView) convertView
                        .findViewById(R.id.tv_info_code));
                TextView tvProduct = ((TextView) convertView
                        .findViewById(R.id.tv_info_product));
                // Each row reads its item from users by position, the same list the task fills.
                tvName.setText(users.get(position).getProjectName());
                tvProjectCode.setText(users.get(position).getProjectCode());
                tvProduct.setText(users.get(position).getProductLine());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row marks it, returns the project as JSON under "data" with
                        // result code 1 and closes, which matches what NewTaskActivity reads.
                        ImageView iv = (ImageView) v.findViewById(R.id.iv_flag);
                        iv.setImageResource(R.drawable.bpm_selected);
                        Intent data = new Intent();
                        data.putExtra("data", Util4Json.toJson(users.get(position)));
                        setResult(1, data);
                        finish();
                    }
                });
            }
        });
        listView.setXListViewListener(this);
        listView.startHeadFreash();
    }

    private void initSearchBox() {
        keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action searches page 1 only for a keyword that is non-blank after
                // trimming; returning false leaves the default action handling in place.
                if (keywords.getText().toString().trim().length() > 0) {
                    currentPage = 1;
                    loadFromNet(true);
                }
                return false;
            }
        });
        keywords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keywords of two or more characters enable the query button. Shorter text
                // disables it. If the last request had no keyword, only the empty view or the list
                // is shown, based on the current items. Otherwise page 1 is reloaded without the
                // dialog. Example: after searching "ab", deleting down to "a" reloads with keyword
                // "a".
                if (s.length() > 1) {//大于1个字的关键词才查
                    queryBtn.setEnabled(true);
                } else {
                    queryBtn.setEnabled(false);
                    if (conditionBoolean.get()) {//上次查询条件为空
                        noResult.setVisibility(users.isEmpty() ? View.VISIBLE
                                : View.GONE);
                        listView.setVisibility(users.isEmpty() ? View.GONE
                                : View.VISIBLE);
                    } else {// 重新查询
                        currentPage = 1;
                        loadFromNet(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The button starts disabled until the keyword has two or more characters.
        queryBtn.setEnabled(false);
    }

    public void query() {
        // The keyboard is hidden before the load; the search restarts from page 1.
        hiddenKeyboard(keywords);
        currentPage = 1;
        loadFromNet(true);
    }

}
