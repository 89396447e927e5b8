/*
 * Shows one month's field-attendance records for the current user in two paged, pull-to-refresh
 * lists, normal and abnormal, switched by a two-segment tab. Each list has its own refresh view,
 * adapter, backing list and page counter. The refresh listeners reset or advance that counter and
 * call getFieldCardNormalAndErrorData with the type "normal" or "abence". The request runs off the
 * main thread, and its result then replaces a list (NormalRefresh, AbenceRefresh), appends a page
 * (normalLoadMore, absenceLoadMore) or rolls back through loadFailed. The month and the starting
 * tab are read from KDApplication, which also carries the tapped record to MyOtherHistoryActivity.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.attendanceAdapter.FieldCardNormalAbsenceAdapter;
import com.dallalix.kdmoa.activity.attendanceAdapter.FieldCardNormalAdapter;
import com.dallalix.kdmoa.bean.attendance.AttendanceStatisticsVO;
import com.dallalix.kdmoa.bean.attendance.AttendanceWQVO;
import com.dallalix.kdmoa.bean.attendance.WQCond;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id = R.layout.activity_field_normal_and_errorl)
public class FieldNormalAndErrorlActivity extends KDBaseActivity {

    KDApplication kdApplication;
    @InjectView(id = R.id.field_card_normal_absennce_title)
    private TextView field_card_normal_absennce_title; //标题
    /**
     * Unlike the other views this one is not injected; onCreate looks it up with findViewById
     * before calling setTabData, so it is null until then.
     */
    SegmentTabLayout tab_show_normal_error_child; // tab选项
    @InjectView(id = R.id.field_card_list_normal_linear)
    private LinearLayout field_card_list_normal_linear; // 正常
    @InjectView(id = R.id.field_card_list_absence_linear)
    private LinearLayout field_card_list_absence_linear; // 异常
    // 正常下拉刷新控件和adapter实例
    @InjectView(id = R.id.list_normal_refreshview)
    private XRefreshView list_normal_refreshview; //正常 下拉刷新
    private FieldCardNormalAdapter adapterNormal; //正常
    /**
     * Page of the normal list most recently requested, starting at 1. Load-more increments it
     * before sending the request, and loadFailed decrements it when that request fails.
     */
    private int pageIndexNormal = 1; // 当前页
    // 异常下拉刷新控件和adapter实例
    @InjectView(id = R.id.list_absence_refreshview)
    private XRefreshView list_absence_refreshview; // 异常
    private FieldCardNormalAbsenceAdapter adapterAbsence; //异常
    /**
     * Follows the same rule as pageIndexNormal, for the abnormal list.
     */
    private int pageIndexAbence = 1; // 当前页
    @InjectView(id = R.id.field_card_list_normal_recyclerview)
    private RecyclerView field_card_list_normal_recyclerview; //正常列表
    @InjectView(id = R.id.field_card_list_absence_recyclerview)
    private RecyclerView field_card_list_absence_recyclerview; // 异常列表
    /**
     * Sent as the request size and parsed with Integer.parseInt in the load-more methods; a
     * returned page shorter than this marks that list as fully loaded.
     */
    private  String pageSize = "15"; // 每页条数
    private String[] mTitles = {"正常", "异常"}; //正常和异常
    /**
     * Backing lists the adapters are built with. The refresh methods replace these references with
     * the lists from the reply, and item clicks read from whatever list the field holds at that
     * moment.
     */
    List<AttendanceWQVO.DataBean.AttWQVOBean> dataNoral = new ArrayList<>(); //正常
    List<AttendanceWQVO.DataBean.AttWQVOBean> dataAbsence = new ArrayList<>();; //异常

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kdApplication = (KDApplication)getApplication();
        // The title is the month string held by KDApplication plus a fixed suffix; the same string
        // is sent as the calendar of every query.
        field_card_normal_absennce_title.setText(kdApplication.getCalendarStr()+"的外勤统计");
        tab_show_normal_error_child  = (SegmentTabLayout)findViewById(R.id.tab_show_normal_error_child);
        tab_show_normal_error_child.setTabData(mTitles);
        list_normal_refreshview.setPullLoadEnable(true);
        list_normal_refreshview.setPinnedTime(1000);
        list_normal_refreshview.setMoveForHorizontal(true);
        list_normal_refreshview.setPreLoadCount(4);
        // Both refresh views get the same settings: pull-up loading is enabled and not marked
        // complete, so load-more can fire from the start.
        list_normal_refreshview.setLoadComplete(false);

        list_absence_refreshview.setPullLoadEnable(true);
        list_absence_refreshview.setPinnedTime(1000);
        list_absence_refreshview.setMoveForHorizontal(true);
        list_absence_refreshview.setPreLoadCount(4);
        list_absence_refreshview.setLoadComplete(false);
        initVerticalRecyclerView();

        // 正常/下拉刷新
        list_normal_refreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down restarts at page 1 and clears the end-of-data mark, so load-more
                // works again after the list had reached its end.
                pageIndexNormal = 1; //下拉刷新--当前取数据的页面为1
                list_normal_refreshview.setLoadComplete(false);
                getFieldCardNormalAndErrorData(true,"normal",String.valueOf(pageIndexNormal));
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                // Advanced before the request is sent; loadFailed steps it back if the request
                // fails.
                pageIndexNormal++; //上拉加载--下一页
                getFieldCardNormalAndErrorData(false,"normal",String.valueOf(pageIndexNormal));
            }
        });

        // 异常/下拉刷新
        list_absence_refreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh(boolean isPullDown) {
                list_absence_refreshview.setLoadComplete(false);
                pageIndexAbence = 1; //下拉刷新--当前取数据的页面为1
                getFieldCardNormalAndErrorData(true,"abence",String.valueOf(pageIndexAbence));
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                pageIndexAbence++; //上拉加载--下一页
                getFieldCardNormalAndErrorData(false,"abence",String.valueOf(pageIndexAbence));
            }
        });
        ListenerData();
        // The normal list starts refreshing here whatever tab is saved. The branch below then
        // shows the panel of the saved tab (0 normal, 1 abnormal) and starts that list's refresh
        // as well.
        list_normal_refreshview.startRefresh();
        tab_show_normal_error_child.setCurrentTab(kdApplication.getTabSelect());
        if(kdApplication.getTabSelect()==0){ // 正常
            field_card_list_normal_linear.setVisibility(View.VISIBLE);
            field_card_list_absence_linear.setVisibility(View.GONE);
            list_normal_refreshview.startRefresh();
        }else if(kdApplication.getTabSelect()==1){ // 异常
            field_card_list_normal_linear.setVisibility(View.GONE);
            field_card_list_absence_linear.setVisibility(View.VISIBLE);
            list_absence_refreshview.startRefresh();
        }
    }

//    正常 异常 垂直排列的两个列表
    private void initVerticalRecyclerView(){
        // 用LinearLayoutManager实现子视图垂直排列
        LinearLayoutManager  layoutManager1 = new LinearLayoutManager(this);
        field_card_list_normal_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        field_card_list_normal_recyclerview.setLayoutManager(layoutManager1);
        field_card_list_normal_recyclerview.setHasFixedSize(true);
        // The adapter gets the current dataNoral list; later refreshes pass the new list through
        // notifyChange instead of building a new adapter.
        adapterNormal = new FieldCardNormalAdapter(this, dataNoral);
        field_card_list_normal_recyclerview.setAdapter(adapterNormal);
        adapterNormal.setOnItemClickListener(new FieldCardNormalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // Only the date, name and employee code of the tapped row are copied into a
                // statistics bean stored on KDApplication. The detail screen is started with an
                // Intent that has no extras, so the application object is what carries the
                // selection.
                AttendanceStatisticsVO.DataBean.AttWQVOBean dataIntent = new AttendanceStatisticsVO.DataBean.AttWQVOBean();
                dataIntent.setCalendar(dataNoral.get(positon).getCalendar()); // 日期
                dataIntent.setEmpName(dataNoral.get(positon).getEmpName()); // 名称
                dataIntent.setEmpCode(dataNoral.get(positon).getEmpCode()); // empCode
                kdApplication.setAttIntentWQVOBean(dataIntent);
                Intent intent = new Intent();
                intent.setClass(FieldNormalAndErrorlActivity.this,MyOtherHistoryActivity.class); // 外勤详情
                startActivity(intent);
            }
        });

        // 异常/列表
        LinearLayoutManager  layoutManager01 = new LinearLayoutManager(this);
        field_card_list_absence_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        field_card_list_absence_recyclerview.setLayoutManager(layoutManager01);
        field_card_list_absence_recyclerview.setHasFixedSize(true);
        adapterAbsence = new FieldCardNormalAbsenceAdapter(this, dataAbsence);
        field_card_list_absence_recyclerview.setAdapter(adapterAbsence);
        adapterAbsence.setOnItemClickListener(new FieldCardNormalAbsenceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // Same hand-over as the normal list, reading from dataAbsence.
                AttendanceStatisticsVO.DataBean.AttWQVOBean dataIntent = new AttendanceStatisticsVO.DataBean.AttWQVOBean();
                dataIntent.setCalendar(dataAbsence.get(positon).getCalendar());// 日期
                dataIntent.setEmpName(dataAbsence.get(positon).getEmpName()); // 名称
                dataIntent.setEmpCode(dataAbsence.get(positon).getEmpCode()); // empCode
                kdApplication.setAttIntentWQVOBean(dataIntent);
                Intent intent = new Intent();
                intent.setClass(FieldNormalAndErrorlActivity.this,MyOtherHistoryActivity.class); // 外勤详情
                startActivity(intent);
            }
        });
    }
//    正常/异常 切换
    private void ListenerData(){
        // Switching tabs shows one panel, hides the other and starts a pull-down load of the shown
        // list, so each switch reloads that list from page 1. Reselecting the current tab does
        // nothing.
        tab_show_normal_error_child.setOnTabSelectListener(new OnTabSelectListener() { // 正常/异常切换
            @Override
            public void onTabSelect(int position) {
                if(position==0){ // 正常
                    field_card_list_normal_linear.setVisibility(View.VISIBLE);
                    field_card_list_absence_linear.setVisibility(View.GONE);
                    list_normal_refreshview.startRefresh();
                }else if(position == 1){ // 异常
                    field_card_list_normal_linear.setVisibility(View.GONE);
                    field_card_list_absence_linear.setVisibility(View.VISIBLE);
                    list_absence_refreshview.startRefresh();
                }
            }
            @Override
            public void onTabReselect(int position) { }
        });

    }
    /**
     * 外勤统计
     * @param typeStr 类型 normal 正常
     *                abence 异常
     * @param pageIndex 当前页
     */
    private void getFieldCardNormalAndErrorData (final boolean isHead,final  String typeStr, final String pageIndex){
        // isHead true means a pull-down refresh that replaces the list, and false a load-more that
        // appends. typeStr picks the list, and pageIndex is the page number already converted to a
        // string.
        new KAsyncTask<Void, Void, KMessage<AttendanceWQVO>>(){
            @Override
            protected void onPreExecute() {}

            @Override
            protected KMessage<AttendanceWQVO> doInBackground(Void... params) {
                WQCond wqCond= new WQCond();
                // The query is for the logged-in user's code and the month from KDApplication; the
                // type and page come from the caller.
                String user = getKDApplication().getUserGroup().getKedaUser().getCode(); //empcode传真人code
                wqCond.setEmpCode(user);//empCode
                wqCond.setCalendar(kdApplication.getCalendarStr()); //月份
                wqCond.setPageIndex(pageIndex); //取第几页
                wqCond.setSize(pageSize); //每页条数
                wqCond.setType(typeStr); // 查询类别(normal:正常; abence:异常)
                KMessage<AttendanceWQVO> msg = new EhrBiz(getKDApplication()).doGetWQListInfo(wqCond); // 接口
                return msg;
            }
            @Override
            protected void onPostExecute(KMessage<AttendanceWQVO> msg) {
                // When dealMessage fails, a toast is shown and loadFailed rolls back. A reply that
                // passes dealMessage but is not sid 1 with a body also rolls back, without the
                // toast.
                if (dealMessage(msg)) {
                    // Only sid 1 with a body counts as data. Other replies leave both lists as
                    // they were.
                    if (msg != null && msg.getSid() == 1 && msg.getInfo() != null) {
                        try {
                            AttendanceWQVO attendanceWQVO = msg.getInfo();
                            // A missing list becomes an empty one, so a refresh that returns no
                            // data for its type empties the shown list instead of keeping the old
                            // rows.
                            List<AttendanceWQVO.DataBean.AttWQVOBean> normalList = new ArrayList<>();
                            List<AttendanceWQVO.DataBean.AttWQVOBean> abenceList = new ArrayList<>();
                            if(attendanceWQVO.getData().getAttWQNormalVOList()!=null){ //正常
                                normalList = attendanceWQVO.getData().getAttWQNormalVOList();
                            }
                            if(attendanceWQVO.getData().getAttWQAbenceVOList()!=null){ //异常
                                abenceList = attendanceWQVO.getData().getAttWQAbenceVOList();
                            }
                            // The reply carries both lists, but only the one matching typeStr is
                            // used; any other type string would update both.
                            if(isHead){ // 下拉刷新
                                if("normal".equals(typeStr)){ // 正常
                                    NormalRefresh(normalList);
                                }else if("abence".equals(typeStr)){ // 异常
                                    AbenceRefresh(abenceList);
                                }else { // 正常/异常
                                    NormalRefresh(normalList);
                                    AbenceRefresh(abenceList);
                                }
                            }else { // 上拉加载
                                if("normal".equals(typeStr)){ // 正常
                                    // A true return means the page was empty: the list is marked
                                    // complete and the task returns without calling stopLoadMore
                                    // or stepping back the page counter.
                                    if(normalLoadMore(normalList)) return;
                                }else if("abence".equals(typeStr)){ // 异常
                                    if(absenceLoadMore(abenceList)) return;
                                }else {
                                    if(normalLoadMore(normalList)) return;
                                    if(absenceLoadMore(abenceList)) return;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply, such as a reply without data,
                            // is handled like a failed request.
                            e.printStackTrace();
                            toast("获取数据异常");
                            loadFailed(isHead, typeStr);
                        }
                    }else {
                        loadFailed(isHead, typeStr);
                    }
                }else {
                    toast("获取数据异常");
                    loadFailed(isHead, typeStr);
                }
            }

        }.execute();
    }

    // 请求失败时停止刷新/加载，加载更多时页码回退
    private void loadFailed(boolean isHead, String typeStr){
        // Types other than abence touch the normal list and types other than normal touch the
        // abnormal one, so each real type undoes only its own list. A refresh only stops the
        // spinner; a load-more also steps the counter back, so a failed page 3 returns it to 2 and
        // the next pull-up asks for page 3 again.
        if(!"abence".equals(typeStr)){
            if(isHead){
                list_normal_refreshview.stopRefresh();
            }else {
                pageIndexNormal--;
                list_normal_refreshview.stopLoadMore();
            }
        }
        if(!"normal".equals(typeStr)){
            if(isHead){
                list_absence_refreshview.stopRefresh();
            }else {
                pageIndexAbence--;
                list_absence_refreshview.stopLoadMore();
            }
        }
    }

    //正常/加载更多，没有新数据时返回true
    private boolean normalLoadMore(List<AttendanceWQVO.DataBean.AttWQVOBean> normalList){
        // An empty page ends loading until the next pull-down clears the mark.
        if(normalList.size()==0) {
            list_normal_refreshview.setLoadComplete(true); //设置是否到底
            return true;
        }else {
            // With pageSize 15, a page of 15 rows leaves loading open and a page of 7 marks the
            // end; the rows are appended in both cases.
            if(normalList.size()<Integer.parseInt(pageSize)) {
                list_normal_refreshview.setLoadComplete(true);
            }
            dataNoral.addAll(normalList);
            adapterNormal.notifyChange(dataNoral);
            list_normal_refreshview.stopLoadMore();
        }
        return false;
    }
//    异常/加载更多，没有新数据时返回true
    private boolean absenceLoadMore(List<AttendanceWQVO.DataBean.AttWQVOBean> abenceList){
        if(abenceList.size()==0) {
            list_absence_refreshview.setLoadComplete(true); //设置是否到底
            return true;
        }else {
            // Same page-size rule as normalLoadMore.
            if(abenceList.size()<Integer.parseInt(pageSize)) {
                list_absence_refreshview.setLoadComplete(true);
            }
            dataAbsence.addAll(abenceList);
            adapterAbsence.notifyChange(dataAbsence);
            list_absence_refreshview.stopLoadMore();
        }
        return  false;
    }


    //    异常刷新
    private void AbenceRefresh(List<AttendanceWQVO.DataBean.AttWQVOBean> abenceList){
        dataAbsence.clear(); //异常
        // The old list is cleared, then the field points at the reply's list, and later load-more
        // pages are appended to that list.
        dataAbsence = abenceList;
        adapterAbsence.notifyChange(dataAbsence); // 异常
        list_absence_refreshview.stopRefresh(); //停止刷新
    }

    //    正常刷新
    private void NormalRefresh(List<AttendanceWQVO.DataBean.AttWQVOBean> normalList){
        dataNoral.clear();
        // Same replacement as AbenceRefresh: the old list is cleared and the reply's list becomes
        // the one that later pages are appended to.
        dataNoral = normalList;
        adapterNormal.notifyChange(dataNoral); // 正常
        list_normal_refreshview.stopRefresh(); // 停止刷新
    }
}
