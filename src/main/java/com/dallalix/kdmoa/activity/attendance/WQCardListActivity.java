/*
 * Shows one employee's attendance records as horizontally paged cards. It starts from the single
 * record held by the application object, then loads more records around it. A left refresh fetches
 * records before the first card and a right refresh fetches records after the last card. Each
 * fetch sends the id of the edge record plus the employee code, merges the reply onto that end of
 * the shared list, notifies the adapter and scrolls back to the anchor record. Scroll and layout
 * listeners shrink cards that are not centred to as little as 0.9 scale.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.attendance.recyclerpager.RecyclerViewPager;
import com.dallalix.kdmoa.activity.attendance.refresh.LoadingRefreshHeader;
import com.dallalix.kdmoa.activity.attendance.refreshcall.HorizontalRefreshLayout;
import com.dallalix.kdmoa.activity.attendance.refreshcall.RefreshCallBack;
import com.dallalix.kdmoa.activity.attendanceAdapter.WQCardListAdapter;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarListVO;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCardWQCond;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id = R.layout.activity_wqcard_list)
public class WQCardListActivity extends KDBaseActivity implements RefreshCallBack {
    /**
     * Assigned first in onCreate because the title, initRecycler and every request read the
     * starting record from it.
     */
    KDApplication kdApplication;

    /**
     * After initRecycler, datas and oldDatas name the same list, and every successful merge sets
     * both to the merged list again. Their first and last elements are the anchors for the next
     * left and right refresh.
     */
    List<MyAttendanceCalendarListVO.DataBean> datas = new ArrayList<>();
    List<MyAttendanceCalendarListVO.DataBean> oldDatas = new ArrayList<>();


    @InjectView(id = R.id.wq_refresh)
    private HorizontalRefreshLayout refreshLayout;
    @InjectView(id = R.id.wq_list_recycler)
    private RecyclerViewPager wq_list_recycler;
    @InjectView(id = R.id.title_show)
    private TextView title_show;
    private WQCardListAdapter adapter;
    /**
     * Sent with every request as the string "10".
     */
    private String pageSize = "10";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.kdApplication = (KDApplication)getApplication();
        title_show.setText(kdApplication.getAttWQListBean().getEmpName()+"的外勤打卡详情");

        refreshLayout.setRefreshCallback(this);
        refreshLayout.setRefreshHeader(new LoadingRefreshHeader(this), 0);// 左侧下拉视图
        refreshLayout.setRefreshHeader(new LoadingRefreshHeader(this), 1);// 右侧下拉视图

        initRecycler();
    }




    private void initRecycler() {
        // 设置 横向
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        // Horizontal orientation lets each record sit beside its neighbours as a swipeable page.
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        wq_list_recycler.setLayoutManager(layoutManager1);

        // The list begins with exactly one element, the starting record. Sharing it through
        // oldDatas means a right merge with oldDatas.addAll also grows datas.
        datas.add(kdApplication.getAttWQListBean());
        oldDatas = datas;
        adapter = new WQCardListAdapter(this,datas);
        wq_list_recycler.setAdapter(adapter);


        wq_list_recycler.setHasFixedSize(true);
        wq_list_recycler.setLongClickable(true);
        wq_list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 根据离中心的距离缩放各页
                int childCount = wq_list_recycler.getChildCount();
                // Every page is assumed to be as wide as the first child, and padding is the gap
                // on each side of a centred page. For example, a 1080 recycler with 900 pages
                // gives padding 90.
                int width = wq_list_recycler.getChildAt(0).getWidth();
                int padding = (wq_list_recycler.getWidth() - width) / 2;
                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    float rate = 0;
                    // A page at or left of the centred position shrinks by its overshoot as a
                    // fraction of its width, and this is capped at 1 once it is fully past. With
                    // padding 90 and width 900, left -360 gives rate 0.5 and scale 0.95.
                    if (v.getLeft() <= padding) {
                        if (v.getLeft() >= padding - v.getWidth()) {
                            rate = (padding - v.getLeft()) * 1f / v.getWidth();
                        } else {
                            rate = 1;
                        }
                        v.setScaleY(1 - rate * 0.1f);
                        v.setScaleX(1 - rate * 0.1f);
                    } else {
                        // A page right of centre grows as it approaches the centre, and stays at
                        // 0.9 while its left edge is beyond width minus padding. With 1080/90/900,
                        // left 540 gives rate 0.5 and scale 0.95.
                        if (v.getLeft() <= recyclerView.getWidth() - padding) {
                            rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1f / v.getWidth();
                        }
                        v.setScaleY(rate * 0.1f + 0.9f);
                        v.setScaleX(rate * 0.1f + 0.9f);
                    }
                }
            }
        });


        wq_list_recycler.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {


            }
        });

        wq_list_recycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 全屏 只有一页时 设置缩放
                if (wq_list_recycler.getChildCount() < 3) {
                    if (wq_list_recycler.getChildAt(1) != null) {
                        if (wq_list_recycler.getCurrentPosition() == 0) {
                            View v1 = wq_list_recycler.getChildAt(1);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        } else {
                            View v1 = wq_list_recycler.getChildAt(0);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        }
                    }

                } else {
                    if (wq_list_recycler.getChildAt(0) != null) {
                        View v0 = wq_list_recycler.getChildAt(0);
                        v0.setScaleY(0.9f);
                        v0.setScaleX(0.9f);
                    }

                    if (wq_list_recycler.getChildAt(2) != null) {
                        View v2 = wq_list_recycler.getChildAt(2);
                        v2.setScaleY(0.9f);
                        v2.setScaleX(0.9f);
                    }
                }
            }
        });

        // Queued to run after onCreate returns. The first request is "right" from the starting
        // record's id, so it loads the records after it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getPostData("right",kdApplication.getAttWQListBean().getId());
            }
        });
    }



    // 访问后台
    private void getPostData(String type,Long anchorId) {
        // type is "left" or "right", and anchorId is the id of the edge record the server pages
        // from.
        new KAsyncTask<Void, Void, KMessage<MyAttendanceCalendarListVO>>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected KMessage<MyAttendanceCalendarListVO> doInBackground(Void... params) {
                MyAttendanceCardWQCond myAttendanceCardWQCond = new MyAttendanceCardWQCond();
                // Every request uses the starting record's employee code, so all pages stay on the
                // same employee.
                String user = kdApplication.getAttWQListBean().getEmpCode();
                myAttendanceCardWQCond.setId(anchorId);
                myAttendanceCardWQCond.setEmpCode(user);
                myAttendanceCardWQCond.setPageSize(pageSize);
                myAttendanceCardWQCond.setType(type);

                KMessage<MyAttendanceCalendarListVO> msg = new EhrBiz(kdApplication).doGetMyAttendanceCardWQList(myAttendanceCardWQCond);
                return msg;
            }

            @Override
            protected void onPostExecute(KMessage<MyAttendanceCalendarListVO> msg) {
                // Data is merged only when dealMessage returns true, sid is 1 and info is
                // non-null. Any other outcome falls through to ending the refresh below.
                if (dealMessage(msg)) {
                    if (msg != null) {
                        if (msg.getSid() == 1) {
                            if (msg.getInfo() != null) {
                                MyAttendanceCalendarListVO myAttendanceCalendarListVO = msg.getInfo();
                                List<MyAttendanceCalendarListVO.DataBean> leftOrRightDatas = myAttendanceCalendarListVO.getData();

                                // 后台返回没有数据的话  提示并结束刷新
                                if (leftOrRightDatas == null || leftOrRightDatas.size() == 0) {
                                    // The message depends on direction. Returning here skips the
                                    // onRefreshComplete call at the end, since the refresh is
                                    // already ended just above.
                                    if ("left".equals(type)) {
                                        showToast(WQCardListActivity.this, "没有更多历史数据");
                                    } else if ("right".equals(type)) {
                                        showToast(WQCardListActivity.this, "当前已是最新记录");
                                    }
                                    refreshLayout.onRefreshComplete();
                                    return;
                                }


                                // 合并数据  之后 定位到 anchorId
                                if ("left".equals(type)) {
                                    // Left results go before the existing cards and right results
                                    // go after them. For example, [A,B] with left [X,Y] gives
                                    // [X,Y,A,B], and with right [C] gives [A,B,C].
                                    leftOrRightDatas.addAll(oldDatas);
                                    datas = leftOrRightDatas;
                                } else if ("right".equals(type)) {
                                    oldDatas.addAll(leftOrRightDatas);
                                    datas = oldDatas;
                                }
                                // Re-aliases both names to the merged list so the next refresh
                                // reads its anchors from it.
                                oldDatas= datas;

                                adapter.notifyChange(datas);
                                // Scrolls to the index of the anchor id, which is 2 for A in the
                                // left example above. The loop does not break, so with duplicate
                                // ids the last match wins.
                                for (int i = 0; i < datas.size(); i++) {
                                    if(anchorId.equals(datas.get(i).getId())){
                                        wq_list_recycler.scrollToPosition(i);
                                    }
                                }


                            }
                        }
                    }
                }

                // Ends the refresh animation after any response except an empty data list, which
                // has already returned.
                refreshLayout.onRefreshComplete();
            }

        }.execute();
    }




    @Override
    public void onLeftRefreshing() {
        // 左侧下拉刷新（加载更早历史数据）
        getPostData("left",oldDatas.get(0).getId());
    }

    @Override
    public void onRightRefreshing() {
        // 右侧下拉刷新（加载更新数据）
        getPostData("right",oldDatas.get(oldDatas.size()-1).getId());
    }
}
