/*
 * Runs the field punch-clock tab: it shows the current time and location, enables its controls
 * once punch data arrives in getData, and lists earlier field sign records in a RecyclerView.
 * updataLoc keeps the latest GPS fix, and a point picked on the map screen overrides it.
 * IntentLocationDemo packs whichever location wins onto kdApplication before the map or edit
 * screen starts. Activity results update the picked location or reload data. getData notifies the
 * adapter that setViewData builds, so setViewData must run first.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.attendanceAdapter.FieldCardingAdapter;
import com.dallalix.kdmoa.activity.baidumap.LocationDemo;
import com.dallalix.kdmoa.activity.common.MainHomeActivityBtnHandler;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.widget.DrawableCenterTextView;
import com.dallalix.kdmoa.bean.attendance.Location;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarListVO;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.common.KConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FieldCardingFragment extends AttendanceBaseFragment {
    ImageView field_card_edit_intent, help_image;
    TextView field_card_name, field_card_pointTime, field_relocation;
    RelativeLayout field_card_relative;
    RecyclerView recyclerView;
    DrawableCenterTextView field_card_location;
    private FieldCardingAdapter adapter;
    PunchClockVO.DataBean.AttConfigWQVOBean attConfigWQVOBean;
    PunchClockVO.DataBean databean;

    /**
     * GPS coordinates from the latest updataLoc call, used only while no map pick has supplied
     * coordinates.
     */
    private double mCurrentLat;
    private double mCurrentLon;

    /**
     * Starts true; set false after a successful map pick, so later updataLoc calls stop
     * overwriting the location label. Nothing in this class sets it back to true.
     */
    boolean isSelectLoc = true;

    MainHomeActivityBtnHandler actHelper;

    /**
     * desIntentStr holds the map-picked description. descAdd holds the latest GPS description and
     * stays empty until the first updataLoc, which blocks opening the map picker.
     */
    private String desIntentStr = "", descAdd = "";
    /**
     * Map-picked coordinates kept as text; an empty string means no pick yet. Both are written
     * together, so checking the latitude alone is enough.
     */
    private String mIntentCurrentLat = "";
    private String mIntentCurrentLon = "";
    /**
     * The adapter receives this same list, and the item click handler indexes this field by
     * adapter position. So it must be reassigned together with each notifyChange call.
     */
    List<PunchClockVO.DataBean.AttSignWQVOListBean> attSignWQVOListBeen = new ArrayList<>();

    /**
     * Request codes that let onActivityResult tell a map pick from a return from the edit screen.
     */
    public static final int REQUEST_EDITT_MAP_SELECT = 13;
    public static final int REQUEST_EDITT_SIGN_EDIT = 14;

    public static FieldCardingFragment newInstance(String param) {
        FieldCardingFragment fragment = new FieldCardingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_field_carding;
    }

    @Override
    public void findViewById(View view) {

        field_card_edit_intent = (ImageView) view.findViewById(R.id.field_card_edit_intent);
        field_card_name = (TextView) view.findViewById(R.id.field_card_name);
        field_card_pointTime = (TextView) view.findViewById(R.id.field_card_pointTime);
        field_card_relative = (RelativeLayout) view.findViewById(R.id.field_card_relative);
        recyclerView = (RecyclerView) view.findViewById(R.id.field_card_recycle);
        field_card_location = (DrawableCenterTextView) view.findViewById(R.id.field_card_location);
        field_relocation = (TextView) view.findViewById(R.id.field_relocation);
        help_image = (ImageView) view.findViewById(R.id.help_image);
        // Stays disabled until getData runs, because the click handlers read databean, which only
        // getData sets.
        field_card_edit_intent.setEnabled(false);
        field_card_name.setEnabled(false);
        field_card_pointTime.setEnabled(false);
        field_relocation.setEnabled(false);
    }

    @Override
    public void setViewData(View view) {
        // Time stamp shown next to the location; updataLoc refreshes it on every fix.
        field_card_pointTime.setText(df.format(new Date()));

        //纵向布局的RecyclerView
        initVerticalRecyclerView();

    }

    @Override
    public void getData(PunchClockVO.DataBean data) {
        field_card_edit_intent.setEnabled(true);
        field_card_name.setEnabled(true);
        field_card_pointTime.setEnabled(true);
        field_relocation.setEnabled(true);

        databean = data;
        // Without a rule the button is greyed and a message is shown. attConfigWQVOBean keeps its
        // earlier value (null on first load), so the click handlers check getAttConfigWQVO before
        // using it.
        if (data.getAttConfigWQVO() == null) {
            field_card_edit_intent.setImageDrawable(getResources().getDrawable(R.drawable.commuting_btn_unable_480));
            field_card_name.setText(getActivity().getResources().getString(R.string.no_punch_the_clock));
            field_relocation.setText(getActivity().getResources().getString(R.string.its_already_no_in_the_punch_range_auth));
        } else {
            attConfigWQVOBean = data.getAttConfigWQVO();
            // The rule's GPS scope is stored application-wide on kdApplication.
            kdApplication.setGpsScope(attConfigWQVOBean.getGpsScope());
        }

        // A null or empty list leaves the records already shown in place.
        if (data.getAttSignWQVOList() != null && data.getAttSignWQVOList().size() > 0) {
            attSignWQVOListBeen = data.getAttSignWQVOList();
            adapter.notifyChange(attSignWQVOListBeen);
        }
    }

    @Override
    public void setClickEvent(View view) {
        field_card_edit_intent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard: IntentEdit and IntentLocationDemo dereference attConfigWQVOBean, which is
                // only set when a rule exists.
                if (databean.getAttConfigWQVO() != null) {
                    IntentEdit();
                }
            }
        });
        help_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = KConstants.SERVER_OAS_PRODUCT + "confluence/x/n5olB";
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("title", "移动考勤帮助文档");

                intent.setClass(getActivity(), WebViewActivity.class);
                startActivity(intent);
            }
        });
        field_relocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (databean.getAttConfigWQVO() != null) {
                    // descAdd is empty until the first location fix, so the map picker opens only
                    // after one arrives.
                    if (TextUtils.isEmpty(descAdd)) {
                        Toast.makeText(getActivity(), "没有精确定位，请稍等再打开", Toast.LENGTH_SHORT).show();
                    } else {
                        //百度地图选点
                        new IntentLocationDemo().invoke();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LocationDemo.class);
                        startActivityForResult(intent, REQUEST_EDITT_MAP_SELECT);
                    }
                }
            }
        });
    }

    /**
     * Builds a Location from the label text plus either the picked or the GPS values, with picked
     * values winning when non-empty. For example, after picking "31.2"/"120.6", later fixes still
     * change mCurrentLat, but the Location keeps latitude 31.2.
     */
    private class IntentLocationDemo {
        public void invoke() {
            Location location = new Location();
            location.setLocationName(field_card_location.getText().toString());

            if (!TextUtils.isEmpty(desIntentStr)) {
                location.setLocationDesc(desIntentStr);
            } else {
                location.setLocationDesc(descAdd);
            }
            if (!TextUtils.isEmpty(mIntentCurrentLat)) {
                // Double.valueOf parses the text that was split out of the map result.
                location.setLatitude(Double.valueOf(mIntentCurrentLat));
                location.setLongitude(Double.valueOf(mIntentCurrentLon));
            } else {
                location.setLatitude(mCurrentLat);
                location.setLongitude(mCurrentLon);
            }
            // Needs attConfigWQVOBean to be non-null; both callers sit behind the getAttConfigWQVO
            // check.
            location.setTakePhoto(attConfigWQVOBean.getTakePhoto());
            location.setGpsScope(attConfigWQVOBean.getGpsScope());
            kdApplication.setLocationIntent(location);
        }
    }

    /**
     * Passes the rule id twice: saved under "ruleId" in the "settings" preferences and sent as a
     * string extra. The location is stored on kdApplication before the edit screen starts.
     */
    private void IntentEdit() {


        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is stored before startActivityForResult runs.
        sp.edit().putLong("ruleId", attConfigWQVOBean.getId()).commit();

        //跳转考勤规则界面
        new IntentLocationDemo().invoke();

        Intent intent = new Intent();
        intent.putExtra("ruleId", String.valueOf(attConfigWQVOBean.getId()));
        intent.setClass(getActivity(), FieldCardingEditActivity.class);

        startActivityForResult(intent, REQUEST_EDITT_SIGN_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDITT_MAP_SELECT) {
                if (dataIntent != null) {
                    // The result is expected as name&desc&lat&lon. For example, "Gate&North
                    // side&31.2&120.6" gives the name "Gate", the description "North side", and
                    // coordinates "31.2" and "120.6". The coordinates are read from the end, and
                    // any extra '&' parts are kept in the description.
                    String[] mapString = dataIntent.getStringExtra("result").split("&");

                    // From here on, GPS updates no longer replace the picked name in the label.
                    isSelectLoc = false;
                    field_card_location.setText(mapString[0]);
                    desIntentStr = TextUtils.join("&", Arrays.copyOfRange(mapString, 1, mapString.length - 2));
                    mIntentCurrentLat = mapString[mapString.length - 2];
                    mIntentCurrentLon = mapString[mapString.length - 1];

                }
            }
            // On a successful return from the edit screen, data is fetched again through
            // getPostData.
            if (requestCode == REQUEST_EDITT_SIGN_EDIT) {
                getPostData();
            }

        }

    }

    /**
     * Called with each location fix. It refreshes the time, then keeps the description and
     * coordinates that IntentLocationDemo uses when no map pick exists. The label follows the GPS
     * address only while isSelectLoc is still true.
     */
    @Override
    public void updataLoc(LatLng nowPoi, String add, String descAdd,
                          double mCurrentLat, double mCurrentLon) {
        field_card_pointTime.setText(df.format(new Date()));
        this.descAdd = descAdd;
        this.mCurrentLat = mCurrentLat;
        this.mCurrentLon = mCurrentLon;
        if (isSelectLoc) {
            field_card_location.setText(add);
        }
    }

    /**
     * 纵向的Recyclerview
     */
    private void initVerticalRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The list items do not change the RecyclerView's own size, which lets layout skip a
        // resize on updates.
        recyclerView.setHasFixedSize(true);
        adapter = new FieldCardingAdapter(attSignWQVOListBeen);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FieldCardingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                MyAttendanceCalendarListVO.DataBean intentBean = new MyAttendanceCalendarListVO.DataBean();
                intentBean.setId(attSignWQVOListBeen.get(positon).getId());
                intentBean.setEmpCode(attSignWQVOListBeen.get(positon).getEmpCode());
                intentBean.setSignDate(attSignWQVOListBeen.get(positon).getSignDate());
                intentBean.setSignLatitude(attSignWQVOListBeen.get(positon).getSignLatitude());
                intentBean.setSignLongitude(attSignWQVOListBeen.get(positon).getSignLongitude());
                intentBean.setSignAddress(attSignWQVOListBeen.get(positon).getSignAddress());
                intentBean.setDetailAddress(attSignWQVOListBeen.get(positon).getDetailAddress());
                intentBean.setPicPath(attSignWQVOListBeen.get(positon).getPicPath());
                intentBean.setRemark(attSignWQVOListBeen.get(positon).getRemark());
                intentBean.setEmpName("我");
                kdApplication.setAttWQListBean(intentBean);

                Intent intent = new Intent();
                intent.setClass(getActivity(), WQCardListActivity.class);
                startActivity(intent);
            }
        });
    }

}
