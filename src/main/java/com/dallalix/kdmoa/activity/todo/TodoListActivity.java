package com.dallalix.kdmoa.activity.todo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.bpm.BpmApprovalDetailActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.ehr.AssessmentSchemeDeptDetailActivity;
import com.dallalix.kdmoa.activity.ehr.AssessmentSchemeDeptListActivity;
import com.dallalix.kdmoa.activity.ehr.AssessmentSchemeListActivity;
import com.dallalix.kdmoa.activity.ehr.EhrApprovalDetailActivity;
import com.dallalix.kdmoa.activity.ehr.EhrTalkDetailActivity;
import com.dallalix.kdmoa.activity.ehr.EhrTalkUserListActivity;
import com.dallalix.kdmoa.activity.permission.Permission;
import com.dallalix.kdmoa.activity.permission.PermissionResult;
import com.dallalix.kdmoa.bean.bpm.MobileProcessTask;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.ApproveBtn;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVO;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.widget.SearchView;
import com.dallalix.kdmoa.widget.progress.SmoothProgressDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@InjectLayout(id = R.layout.common_todo_list)
public class TodoListActivity extends TodoBaseActivity implements PullListView.IXListViewListener {

    @InjectView(id = R.id.all_layout)
    private LinearLayout allLayout;
    @InjectView(id = R.id.todo_list)
    private LinearLayout todoShowList;
    @InjectView(id = R.id.todo_title)
    private LinearLayout todoTitle;
    @InjectView(id = R.id.show_search_center_linaer)//流程搜索
    private LinearLayout searchViewCenterLinaer;
    @InjectView(id = R.id.show_search_center)//流程搜索
    private SearchView searchViewCenter;


    /**
     * Backing list for the adapter. loadFromCache may swap in a different list object, while
     * loadFromNet clears and refills whichever list is current, so the adapter must always read it
     * through this field.
     */
    private List<TodoVONew> todoList = new ArrayList<TodoVONew>();
    private AtomicInteger syncDisplay = new AtomicInteger(0);
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH时mm分ss秒");
    @InjectView(id = R.id.approval_list)
    private PullListView listView;

    @InjectView
    ProgressBar mProgressBar1;
    private BaseAdapter adapter;
    //运行时权限申请
    private String[] REQUEST_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,};
    @InjectView
    View statusBar;

    @InjectView
    View logo;

    private boolean isFliter = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isStatusBarCanSetColor(false);
        super.onCreate(savedInstanceState);
        // Only pull-down refresh is enabled, so onLoadMore is never needed and stays empty.
        listView.setFootFreshEnable(false);

        // The adapter must be set before loadFromCache, which calls notifyDataSetChanged on it.
        listView.setAdapter(adapter = new AppListAdapter());

        listView.setXListViewListener(this);
        loadFromCache();

        // On API 19 and later, the placeholder view is sized to the status bar height taken from
        // the application.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBar.getLayoutParams().height = getKDApplication().getStatusBarHeight();
        }

        mProgressBar1.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(this)
                .interpolator(new AccelerateInterpolator()).build());

        Permission.checkPermisson(this, REQUEST_PERMISSIONS, new PermissionResult() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
            }
        });


        searchViewCenter.setOnClickListener(getSearchViewCenterListener());


    }


    @NonNull
    private View.OnClickListener getSearchViewCenterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TodoListActivity.this.startActivity(TodoSearchListActivity.class);
            }
        };
    }


    @Override
    public void onRefresh() {
        // Posted to the handler so the work runs on the main thread after the list's callback
        // returns. The top progress bar stays hidden because the pull header already shows
        // progress.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
                mProgressBar1.setVisibility(View.GONE);
                loadFromNet(false);
            }
        });
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Stopping a pull or load-more gesture also abandons the fetch it started.
     */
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


    private KAsyncTask<Void, Void, KMessage<List<TodoVONew>>> task;

    /**
     * Cancels any pending load before the activity closes, so its result is never applied to a
     * finishing screen.
     */
    @Override
    public void finish() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.finish();

    }

    TodoVONew todoClicked;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The click handler may have put an approval or process object in the shared transport
        // slot; it is cleared on every return, whatever the result.
        getKDApplication().setTmpTransport(null);
        // Android delivers this before onResume, so the handled item disappears at once, and the
        // reload that onResume starts then replaces the list from the server.
        if (resultCode == Activity.RESULT_OK) {
            todoList.remove(todoClicked);
            adapter.notifyDataSetChanged();
            noticeNumChange(todoList.size());
        }

    }

    @Override
    protected void onResume() {
        // Every return to the screen starts a fresh fetch with the top progress bar shown;
        // cancelling the previous task first leaves only one load running at a time.
        super.onResume();
        //展现后台数据
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
                mProgressBar1.setVisibility(View.GONE);
                loadFromNet(true);
            }
        });
    }

    @Override
    protected void onPause() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.onStop();
    }

    /**
     * Each call replaces the task field. Callers cancel the previous task first, so the
     * cancellation checks in finish, onPause and onStop always reach the latest load.
     */
    private void loadFromNet(final boolean showProgressBar) {
        task = new KAsyncTask<Void, Void, KMessage<List<TodoVONew>>>() {
            @Override
            protected void onPreExecute() {
                logo.setVisibility(View.GONE);
                if (showProgressBar) {
                    mProgressBar1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected KMessage<List<TodoVONew>> doInBackground(Void... params) {
                // A task cancelled before its background step starts skips the network call.
                if (isCancelled()) {
                    return null;
                }
                return TodoListActivity.this.getCommonBiz().queryTodoList(TodoListActivity.this.getAccount());
            }

            @Override
            protected void onPostExecute(KMessage<List<TodoVONew>> msg) {
                // Results of a cancelled load, or of one that ends after the activity is finished,
                // are dropped without touching any view.
                if (isCancelled() || isActivityFinished()) {
                    return;
                }

                listView.stopHeadRefresh();

                // Fades the bar out over 500 ms only when this load made it visible, that is, a
                // load started from onResume.
                if (mProgressBar1.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                    alphaAnim.setDuration(500);
                    mProgressBar1.startAnimation(alphaAnim);
                    mProgressBar1.setVisibility(View.GONE);
                }
                // dealMessage decides whether the reply counts as a success; on failure the
                // current list and cache stay unchanged.
                if (dealMessage(msg)) {
                    try {
                        // A null or empty reply leaves the list empty: the search bar is hidden
                        // and the logo placeholder is shown. The empty list is still cached, so
                        // the next launch starts with nothing shown.
                        todoList.clear();
                        if (msg.getInfo() != null
                                && msg.getInfo().size() > 0) {
                            todoList.addAll(msg.getInfo());
                            Log.d("MainActivityTodo", "获取到的数据" + msg.getInfo().toString());

                            if (searchViewCenterLinaer.getVisibility() == View.GONE) {
                                searchViewCenterLinaer.setVisibility(View.VISIBLE);
                            }
                            logo.setVisibility(View.GONE);

                        } else {
                            //如果为空 就显示暂时无待办
                            searchViewCenterLinaer.setVisibility(View.GONE);
                            logo.setVisibility(View.VISIBLE);
                        }

                        KCacheManager.saveCache(todoList, TodoVONew.class);
                        adapter.notifyDataSetChanged();
                        noticeNumChange(todoList.size());
                    } catch (Exception e) {
                    }
                }
            }
        };

        task.execute();
    }

    //广播待办数量变化
    private void noticeNumChange(int todoNums) {
        LocalBroadcastManager broadcast = LocalBroadcastManager
                .getInstance(getApplicationContext());
        Intent intent = new Intent("TODO_NUM_CHANGE");
        intent.putExtra("todoNums", todoNums);
        broadcast.sendBroadcast(intent);
    }

    @SuppressWarnings("unchecked")
    private void loadFromCache() {
        List<TodoVONew> cache = (List) KCacheManager.getCache(TodoVONew.class);

        if (cache != null && cache.size() > 0) {
            todoList = cache;
            adapter.notifyDataSetChanged();
        }
        // Message 1001 carries the list view and is delivered 500 ms later to the handler. The
        // handleMessage override below only delegates to the base class, which handles it.
        Message msg2 = new Message();
        msg2.what = 1001;
        msg2.obj = listView;
        getHandler().sendMessageDelayed(msg2, 500);

    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean flag = super.handleMessage(msg);
        return flag;
    }

    class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            View v = convertView;
            ViewHolder viewHolder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs once per
            // inflated row and not on every bind.
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.common_todo_list_item,
                        null);
                viewHolder = createHolder(v, position);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            bingHolder(v, position, viewHolder, todoList.get(position));
            return v;
        }

        private ViewHolder createHolder(View v, int position) {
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


        /**
         * Fills the eight label and content slots, chooses the type icon, and attaches a click
         * handler, all on the recycled row.
         */
        private void bingHolder(View v, final int position, ViewHolder holder,
                                TodoVONew todo) {
            holder.leftUpLabel.setText(todo.getLeftUpLabel());
            holder.leftUpContent.setText(todo.getLeftUpContent());

            holder.leftDownLabel.setText(todo.getLeftDownLabel());
            holder.leftDownContent.setText(todo.getLeftDownContent());
            holder.rightDownLabel.setText(todo.getRightDownLabel());
            holder.rightDownContent.setText(todo.getRightDownContent());
            holder.rightUpLabel.setText(todo.getRightUpLabel());
            holder.rightUpContent.setText(todo.getRightUpContent());

            // Type 8 and unlisted codes set no icon, and the view's background is cleared.
            if (todo.getType() == 1) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_ehr);
            } else if (todo.getType() == 2) {

                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_bpm);
            } else if (todo.getType() == 3) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_plm);
            } else if (todo.getType() == 4) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_ppm);
            } else if (todo.getType() == 5) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_psms);
            } else if (todo.getType() == 6) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_ribao);
            } else if (todo.getType() == 7) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_ecs);
            } else if (todo.getType() == 9) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.ic_type_other_it);
            } else {
                holder.typeIcon.setBackgroundResource(0);
            }

            //如果有这个字段 就展现 否则不展现
            String preResult = todo.getPreviousResult();
            // The warning icon is shown only when the item carries a previous result; rows are
            // recycled, so both branches must set visibility.
            if (TextUtils.isEmpty(preResult)){
                holder.errorFlag.setVisibility(View.GONE);
            }else{
                holder.errorFlag.setVisibility(View.VISIBLE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TodoVONew todo = todoList.get(position);

                    TodoListActivity.this.todoClicked = todo;
                    String type = todo.getTinyType();
                    // Type-1 items branch on the tiny type: "psn" opens the scheme list, "dpt"
                    // types open the department screens, "ftk" opens a talk detail, "ftk_todo"
                    // opens the talk user list, and any other tiny type opens the generic approval
                    // detail.
                    if (todo.getType() == 1) {
                        if (type.equals("psn")) {
                            startActivityForResult(
                                    AssessmentSchemeListActivity.class, 1,
                                    "todo", todo);
                        } else if (type.startsWith("dpt")) {
                            // "dpt3" must be tested inside the startsWith branch because it also
                            // begins with "dpt"; every other "dpt" value goes to the detail
                            // screen.
                            if(type.equals("dpt3")){
                                startActivityForResult(
                                        AssessmentSchemeDeptListActivity.class, 1,
                                        "todo", todo);
                            }else{
                                startActivityForResult(
                                        AssessmentSchemeDeptDetailActivity.class, 1,
                                        "todo", todo);
                            }
                        } else if (type.equals("ftk")) {
                            Map<String, Object> datas = new HashMap<String, Object>();
                            datas.put("pk", todo.getRefId());
                            // The bill key reaches this item Base64-encoded in the first extra
                            // field and is decoded before it is passed on.
                            datas.put("pkBill", Util4Base64.decode2Str(todo.getExtraInfo1()));
                            datas.put("todo", todo);
                            startActivityForResult(EhrTalkDetailActivity.class, 1, datas);

                        } else if (type.equals("ftk_todo")) {
                            Map<String, Object> datas = new HashMap<String, Object>();
                            datas.put("pkBillType", "1");
                            datas.put("pk", todo.getRefId());
                            // Opened with startActivity, not for a result, so returning from this
                            // screen never removes the item.
                            startActivity(EhrTalkUserListActivity.class, datas);
                        } else {
                            // The first extra field holds Base64-encoded JSON for the approval
                            // buttons; it is decoded, parsed into ApproveBtn objects, and passed
                            // through the transport slot with the other item fields.
                            EhrApprovalVO approval = new EhrApprovalVO();
                            //先进行解码操作
                            String btnStr = Util4Base64.decode2Str(todo.getExtraInfo1());
                            //再进行数据解析
                            List<ApproveBtn> objects = (List) Util4Json.toObject(btnStr, ApproveBtn.class);

                            approval.setApproveBtn(objects);
                            approval.setTitle(todo.getLeftUpContent());
                            approval.setApplyPk(todo.getRefId());
                            approval.setApplyType(todo.getTinyType());
                            approval.setPreviousResult(todo.getPreviousResult());
                            approval.setPreviousParams(todo.getPreviousParams());
                            getKDApplication().setTmpTransport(
                                    approval);
                            startActivityForResult(
                                    EhrApprovalDetailActivity.class, 1);
                        }
                    } else if (todo.getType() == 2) {
                        // Process tasks go through the transport slot with request code 2. The web
                        // view is used only when the first extra field decodes to exactly "1"; any
                        // other value, including null, opens the BPM detail.
                        MobileProcessTask pt = new MobileProcessTask();
                        pt.setSubject(todo.getLeftUpContent());
                        pt.setId(todo.getRefId());
                        getKDApplication().setTmpTransport(pt);
                        if (Util4Base64.decode2Str(todo.getExtraInfo1()) != null && Util4Base64.decode2Str(todo.getExtraInfo1()).equals("1")) {
                            startActivityForResult(WebViewActivity.class, 2);
                        } else {
                            startActivityForResult(BpmApprovalDetailActivity.class, 2);
                        }

                    } else if (todo.getType() == 7) {
                        try {
                            // The second extra field decodes to the URL to open. This screen is
                            // also started without a result, so the item stays listed after the
                            // user returns.
                            String urlScode = Util4Base64.decode2Str(todo.getExtraInfo2());
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("isEhr", "/ehr/attendance");

                            data.put("url", urlScode);
                            startActivity(WebViewActivity.class, data);
                        } catch (Exception e) {
                            KDBaseActivity.showToast(TodoListActivity.this, "转跳出现问题:" + e.toString());
                        }

                    } else {
                        try {
                            String urlScode = Util4Base64.decode2Str(todo.getExtraInfo2());

                            // URLs matching neither substring test (the attendance path is
                            // compared in lower case) open for a result, with the item type as
                            // request code. Matching URLs open with the isEhr marker and without a
                            // result.
                            if (!(urlScode.toLowerCase().contains("/ehr/attendance")) && !(urlScode.contains("intranet.example"))) {
                                startActivityForResult(WebViewActivity.class, todo.getType(), "url", urlScode);
                            } else {
                                Map<String, Object> data = new HashMap<String, Object>();
                                data.put("isEhr", "/ehr/attendance");
                                data.put("url", urlScode);
                                startActivity(WebViewActivity.class, data);
                            }
                        } catch (Exception e) {
                            // Any failure in decoding or launching is shown to the user as a toast
                            // with the exception text, and the list is left as it was.
                            KDBaseActivity.showToast(TodoListActivity.this, "转跳出现问题:" + e.toString());
                        }

                    }
                }
            });
        }

        /**
         * Caches one row's views; it is stored as the row's tag and filled once in createHolder.
         */
        private class ViewHolder {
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
    }
}
