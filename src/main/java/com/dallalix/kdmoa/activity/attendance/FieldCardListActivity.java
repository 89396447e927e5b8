/*
 * Displays a paged, pull-to-refresh list of attendance absence records for the logged-in user and
 * the calendar value held in KDApplication. The XRefreshView listener drives paging: a pull-down
 * resets pageIndex to 1 and replaces the list, and loading more increments pageIndex and appends
 * the new rows. Every request goes through getFieldCardListData, which builds an SXBAbenceCond
 * query for EhrBiz. When the result arrives, it updates datas, the adapter and the refresh view.
 * Tapping a row copies that row's calendar, name and code into the application object and opens
 * MyOtherHistoryActivity.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.attendanceAdapter.FieldCardListAdapter;
import com.dallalix.kdmoa.bean.attendance.AttendanceAbsenceVO;
import com.dallalix.kdmoa.bean.attendance.AttendanceStatisticsVO;
import com.dallalix.kdmoa.bean.attendance.SXBAbenceCond;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.List;

@InjectLayout (id = R.layout.activity_field_card_list)
public class FieldCardListActivity extends KDBaseActivity {

    // onCreate uses these views right after super.onCreate, so the annotations must have bound
    // them by then.
    @InjectView (id = R.id.field_card_list_title)
    private TextView field_card_list_title;

    @InjectView (id = R.id.field_card_list_recyclerview)
    private RecyclerView field_card_list_recyclerview;

    @InjectView (id = R.id.field_card_list_refreshview)
    public XRefreshView field_card_list_refreshview;

    private FieldCardListAdapter adapter;
    // datas is the list the adapter shows; a refresh replaces it with the page the server returns,
    // and load-more appends to it.
    List<AttendanceAbsenceVO.DataBean> datas = new ArrayList<>();
    List<AttendanceAbsenceVO.DataBean> oldDatas = new ArrayList<>();
    // pageIndex starts at 1 and is raised before each load-more request. If that request is not
    // applied, it is lowered again, so the next attempt asks for the same page.
    private int pageIndex = 1;
    // The page size is sent as a string, and the load-more handler compares the returned count
    // with 15, the same value.
    private String pageSize = "15";

    KDApplication kdApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kdApplication = (KDApplication) getApplication();
        field_card_list_title.setText(kdApplication.getCalendarStr() + "的上下班统计");

        field_card_list_refreshview.setPullLoadEnable(true);
        field_card_list_refreshview.setPinnedTime(1000);
        field_card_list_refreshview.setMoveForHorizontal(true);
        field_card_list_refreshview.setPreLoadCount(4);
        // Passing false re-enables load-more. A short or empty page sets it to true to mark the
        // end of the data, and each refresh clears it again.
        field_card_list_refreshview.setLoadComplete(false);

        initVerticalRecyclerView();
        field_card_list_refreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                pageIndex = 1;
                field_card_list_refreshview.setLoadComplete(false);
                getFieldCardListData(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                pageIndex++;
                getFieldCardListData(false);
            }

        });
        // The first page is loaded through the refresh path started here rather than by a direct
        // call.
        field_card_list_refreshview.startRefresh();
    }

    private void initVerticalRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        field_card_list_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        field_card_list_recyclerview.setLayoutManager(layoutManager);
        field_card_list_recyclerview.setHasFixedSize(true);

        adapter = new FieldCardListAdapter(this, datas);
        field_card_list_recyclerview.setAdapter(adapter);

        adapter.setOnItemClickListener(new FieldCardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // The tapped row reaches the next screen through KDApplication, not the Intent. A
                // new AttWQVOBean carries the row's calendar, employee name and employee code, and
                // MyOtherHistoryActivity starts with an Intent that has no extras.
                AttendanceStatisticsVO.DataBean.AttWQVOBean attWQVOBean = new AttendanceStatisticsVO.DataBean.AttWQVOBean();
                attWQVOBean.setCalendar(datas.get(positon).getCalendar());
                attWQVOBean.setEmpName(datas.get(positon).getEmpName());
                attWQVOBean.setEmpCode(datas.get(positon).getEmpCode());
                kdApplication.setAttIntentWQVOBean(attWQVOBean);
                Intent intent = new Intent();
                intent.setClass(FieldCardListActivity.this, MyOtherHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getFieldCardListData(final boolean isHead) {
        new KAsyncTask<Void, Void, KMessage<AttendanceAbsenceVO>>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KMessage<AttendanceAbsenceVO> doInBackground(Void... args) {
                SXBAbenceCond sxbAbenceCond = new SXBAbenceCond();
                // The employee code comes from the logged-in user, so the query covers that user's
                // records for the stored calendar value.
                String user = getKDApplication().getUserGroup().getKedaUser().getCode();
                sxbAbenceCond.setEmpCode(user);
                sxbAbenceCond.setCalendar(kdApplication.getCalendarStr());
                sxbAbenceCond.setPageIndex(String.valueOf(pageIndex));
                sxbAbenceCond.setSize(pageSize);
                KMessage<AttendanceAbsenceVO> msg = new EhrBiz(getKDApplication()).doGetSXBAbenceListInfo(sxbAbenceCond);
                return msg;
            }

            @Override
            protected void onPostExecute(KMessage<AttendanceAbsenceVO> msg) {
                // loaded records whether the response was applied. Any path that leaves it false
                // falls through to the cleanup at the end, including a rejected message, a non-1
                // sid, a null info or an exception while reading the data.
                boolean loaded = false;
                if (dealMessage(msg)) {
                    if (msg != null && msg.getSid() == 1 && msg.getInfo() != null) {
                        try {
                            AttendanceAbsenceVO attendanceAbsenceVO = msg.getInfo();
                            if (isHead) {
                                datas.clear();
                                // datas now points to the returned list, which is handed to the
                                // adapter through notifyChange.
                                datas = attendanceAbsenceVO.getData();
                                adapter.notifyChange(datas);
                                field_card_list_refreshview.stopRefresh();
                            } else {
                                // An empty page marks the end of the data; loaded is still set, so
                                // pageIndex keeps that empty page's number.
                                if (attendanceAbsenceVO.getData().size() == 0) {
                                    field_card_list_refreshview.setLoadComplete(true);
                                } else {
                                    // fewer than a full page means no more data to load
                                    if (attendanceAbsenceVO.getData().size() < 15) {
                                        field_card_list_refreshview.setLoadComplete(true);
                                    }
                                    // Example: if a third page returns 7 rows, they are appended
                                    // after the 30 already shown, giving 37 rows, and loading is
                                    // marked complete.
                                    datas.addAll(attendanceAbsenceVO.getData());
                                    adapter.notifyChange(datas);
                                    field_card_list_refreshview.stopLoadMore();
                                }
                            }
                            loaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The toast appears only when dealMessage rejects the message; a reply that is
                    // accepted but has no data stays silent.
                    toast("获取数据异常");
                }
                // This cleanup runs when nothing was applied. A refresh only stops its indicator,
                // while a load-more steps pageIndex back, for example from 3 to 2, so the next
                // pull asks for page 3 again.
                if (!loaded) {
                    if (isHead) {
                        field_card_list_refreshview.stopRefresh();
                    } else {
                        pageIndex--;
                        field_card_list_refreshview.stopLoadMore();
                    }
                }
            }
        }.execute();
    }
}
