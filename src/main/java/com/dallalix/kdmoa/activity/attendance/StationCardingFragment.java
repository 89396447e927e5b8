/*
 * Drives an on-site punch-clock screen: it shows the shift times and the first and last punch
 * records from server data, checks whether the device location lies within the radius of any
 * configured attendance point, and enables or disables the punch image to match. getData stores
 * dataBean and attConfigKQVOBean, writes the shift times, then fills the punch records through
 * initView. updataLoc receives each location result and either shows an error state or hands off
 * to updataNowLoc, which stores the chosen point's coordinates and radius for the check-location
 * button. updataLoc reads dataBean, so getData must have run first. The click listeners are
 * registered from setClickEvent, and a punch tap runs device checks before calling AttendanceSub.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.attendance.util.AndroidIDUtils;
import com.dallalix.kdmoa.activity.attendance.util.CheckVirtual;
import com.dallalix.kdmoa.activity.baidumap.CheckLocationActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.widget.DrawableCenterTextView;
import com.dallalix.kdmoa.bean.attendance.KSwitchConfig;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.bean.attendance.TwoDimensionalArray;
import com.dallalix.kdmoa.common.KConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment whose view state is driven by two inputs: attendance data through getData, and location
 * fixes through updataLoc.
 */
public class StationCardingFragment extends AttendanceBaseFragment {
    TextView btn_station_card;
    TextView now_pointTime;
    DrawableCenterTextView isInstationLoc;
    TextView station_carding_location;
    DrawableCenterTextView reload_location;
    DrawableCenterTextView check_location;
    TextView begin_time;
    TextView end_time;
    TextView begin_time_show, begin_time_show_01;
    TextView end_time_show, end_time_show_01;
    ImageView help_image, station_carding_image;
    TextView begin_location, end_location; //签到时定位
    ProgressDialog pd;
    /**
     * Coordinates of the attendance point picked in updataNowLoc; they stay 0.0 until an in-config
     * location fix arrives, and are handed to the application object by the check-location button.
     */
    private double mCurrentLatSign = 0.0;
    private double mCurrentLonSign = 0.0;
    /**
     * Radius of the same point whose coordinates are held above, so the check-location screen gets
     * a matching center and radius.
     */
    private int signScope = 0;
    private String addStr = "";
    /**
     * Location text from the last successful fix; updataNowLoc shows it when there is no
     * attendance config.
     */
    private String descAdd = "";
    //签到时间，上班时间，传参
    PunchClockVO.DataBean dataBean;
    /**
     * Null when the server sent no config; updataNowLoc then shows only the raw location text and
     * leaves the punch image disabled.
     */
    PunchClockVO.DataBean.AttConfigKQVOBean attConfigKQVOBean;//配置信息
    /**
     * Both flags are reset to true on every punch tap and may be cleared by the user group's
     * switch config entries before the device checks run.
     */
    private boolean notHasLightSensor = true;
    private boolean CheckVirtualOK = true;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static StationCardingFragment newInstance(String param1) {
        StationCardingFragment fragment = new StationCardingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_station_carding;
    }

    /**
     * Binds every view used later. The punch image starts disabled and is enabled only when
     * updataNowLoc finds the location in range.
     */
    @Override
    public void findViewById(View view) {
        station_carding_image = view.findViewById(R.id.station_carding_image);
        btn_station_card = view.findViewById(R.id.btn_station_card);
        now_pointTime = view.findViewById(R.id.now_pointTime);
        isInstationLoc = view.findViewById(R.id.isInstationLoc);
        station_carding_location = view.findViewById(R.id.station_carding_location);
        reload_location = view.findViewById(R.id.reload_location);
        check_location = view.findViewById(R.id.check_location);
        begin_time = view.findViewById(R.id.begin_time);
        end_time = view.findViewById(R.id.end_time);
        begin_time_show = view.findViewById(R.id.begin_time_show);
        begin_time_show_01 = view.findViewById(R.id.begin_time_show_01);
        end_time_show = view.findViewById(R.id.end_time_show);
        end_time_show_01 = view.findViewById(R.id.end_time_show_01);
        begin_location = view.findViewById(R.id.begin_location);
        end_location = view.findViewById(R.id.end_location);
        help_image = view.findViewById(R.id.help_image);
        //默认初始不可点击。
        station_carding_image.setEnabled(false);
    }

    @Override
    public void setViewData(View view) {

    }

    /**
     * Entry point for server data. Without config it shows error state 0 but still fills the punch
     * records. Without a shift it shows a toast and returns before initView, so the records stay
     * empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void getData(PunchClockVO.DataBean dataBeans) {
        dataBean = dataBeans;
        if (dataBeans.getAttConfigKQVO() == null) {
            attConfigKQVOBean = null;
            showErrorPage(0);
        } else {
            if (dataBean.getAttShiftVO() == null) {
                Toast.makeText(getActivity(), "没有班别，联系人事配置班别", Toast.LENGTH_SHORT).show();
                return;
            }
            PunchClockVO.DataBean.AttShiftVOBean attShiftVOBean = dataBean.getAttShiftVO();
            attConfigKQVOBean = dataBean.getAttConfigKQVO();
            // Shift type "GX" shows the 公休 label in both time fields; initView later checks this
            // label to skip the lateness colouring.
            if ("GX".equals(attShiftVOBean.getShiftType())) {
                begin_time.setText("公休");
                end_time.setText("公休");
            } else {
                begin_time.setText(StrToData(attShiftVOBean.getBeginTime()));
                end_time.setText(StrToData(attShiftVOBean.getEndTime()));
            }
        }
        if (dataBean != null) {
            // initView reads resources through getActivity(), which needs the fragment to be
            // attached.
            if(isAdded()){
                initView(dataBean);
            }
        } else {
            begin_time_show.setText("");
            begin_time_show_01.setText("");
            begin_location.setVisibility(View.GONE);
            begin_location.setText("");
            begin_time.setText("");
            end_time.setText("");
            btn_station_card.setText(getActivity().getResources().getString(R.string.no_punch_the_clock));
            end_time_show.setText("");
            end_time_show_01.setText("");
            end_location.setVisibility(View.GONE);
            end_location.setText("");
        }
    }

    /**
     * Treats the first entry of AttSignZDVOList as the clock-in record and, when there are at
     * least two entries, the last entry as the clock-out record. The outer catch swallows any
     * failure, so the views may be left partly filled.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initView(PunchClockVO.DataBean dataBean) {
        try {
            if (dataBean.getAttSignZDVOList() != null && dataBean.getAttSignZDVOList().size() > 0) {
                List<PunchClockVO.DataBean.AttSignZDVOListBean> attSignZDVOListBeenList = dataBean.getAttSignZDVOList();
                begin_time_show.setText(getActivity().getResources().getString(R.string.clock_in));
                begin_time_show_01.setText(StrToData(attSignZDVOListBeenList.get(0).getSignDate()));
                begin_time_show_01.setTextColor(getResources().getColor(R.color.black));
                try {
                    // Red marks a sign time later than the record's begin time. Example: begin
                    // 09:00:00 and sign 09:05:00 give true, so red. A parse failure leaves the
                    // text black.
                    if(!begin_time.getText().toString().equals("公休") && CompareSizeBeginTime(attSignZDVOListBeenList.get(0).getBeginTime(),attSignZDVOListBeenList.get(0).getSignDate())){
                        begin_time_show_01.setTextColor(getResources().getColor(R.color.red));
                    }
                } catch (Exception ignoredBegin) {
                }
                if (!TextUtils.isEmpty(attSignZDVOListBeenList.get(0).getSignAddress())) {
                    begin_location.setVisibility(View.VISIBLE);
                    begin_location.setText(attSignZDVOListBeenList.get(0).getSignAddress());
                    // The time fields are empty only when getData took the no-config branch, so
                    // the shift times are then taken from the first record instead.
                    if (TextUtils.isEmpty(begin_time.getText().toString())) {
                        begin_time.setText(StrToData(attSignZDVOListBeenList.get(0).getBeginTime()));
                        end_time.setText(StrToData(attSignZDVOListBeenList.get(0).getEndTime()));
                    }
                }

                // With two or more records the button text depends on whether config exists,
                // because punching needs config.
                if (dataBean.getAttSignZDVOList().size() >= 2) {
                    if (dataBean.getAttConfigKQVO() == null) {
                        btn_station_card.setText(getActivity().getResources().getString(R.string.no_punch_the_clock));
                    } else {
                        btn_station_card.setText(getActivity().getResources().getString(R.string.to_update_punch_the_clock));
                    }
                    String signTime = StrToData(attSignZDVOListBeenList.get(dataBean.getAttSignZDVOList().size() - 1).getSignDate());
                    end_time_show.setText(getActivity().getResources().getString(R.string.after_work));
                    end_time_show_01.setText(signTime);
                    end_time_show_01.setTextColor(getResources().getColor(R.color.black));
                    try {
                        // Compares the first record's end time with the last record's sign date.
                        // Example: end 18:00:00 and sign 17:30:00 give true, so red.
                        if(!end_time.getText().toString().equals("公休") && CompareSizeEndTime(attSignZDVOListBeenList.get(0).getEndTime(),attSignZDVOListBeenList.get(dataBean.getAttSignZDVOList().size() - 1).getSignDate())){
                            end_time_show_01.setTextColor(getResources().getColor(R.color.red));
                        }
                    } catch (Exception ignoredEnd) {
                    }
                    if (!TextUtils.isEmpty(attSignZDVOListBeenList.get(dataBean.getAttSignZDVOList().size() - 1).getSignAddress())) {
                        end_location.setVisibility(View.VISIBLE);
                        end_location.setText(attSignZDVOListBeenList.get(dataBean.getAttSignZDVOList().size() - 1).getSignAddress());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
    //是否显示默认页面，1不在范围
    private void showErrorPage(int toast) {
        // Shared error display. It disables the punch image and sets the warning icon, then picks
        // text by code: 0 for no config, 1 for out of range, 3 for a failed fix, 4 for the network
        // case; 3 and 4 also clear the address. Any other code gets only the common part. Nothing
        // happens while detached.
        if(isAdded()){
            station_carding_image.setEnabled(false);
            station_carding_image.setImageDrawable(getResources().getDrawable(R.drawable.commuting_btn_unable_480));
            btn_station_card.setText(getActivity().getResources().getString(R.string.no_punch_the_clock));
            Drawable drawable = getResources().getDrawable(R.drawable.commuting_warnning);
            // setCompoundDrawables draws nothing unless the drawable already has bounds, so they
            // are set to its minimum size here.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            isInstationLoc.setCompoundDrawables(drawable, null, null, null);
            if (toast == 0) {
                isInstationLoc.setText(getActivity().getResources().getString(R.string.its_already_no_in_the_punch_range_auth));
            } else if (toast == 1) {
                isInstationLoc.setText(getActivity().getResources().getString(R.string.its_already_no_in_the_punch_range));
            }else if(toast ==3){
                station_carding_location.setText(""); //清空地址
                isInstationLoc.setText("定位异常");
            }else if(toast ==4){
                station_carding_location.setText(""); //清空地址
                isInstationLoc.setText("网络异常");
            }
            // The time is refreshed on every error display so it matches the moment the state
            // changed.
            now_pointTime.setText(df.format(new Date()));
        }

    }

    @Override
    public void setClickEvent(View view) {
        initListener();
    }

    /**
     * A fix at exactly (0.0, 0.0) is treated as a failed location. descAdd equal to "110" selects
     * code 4 and anything else code 3, but a missing config always wins with code 0. A real fix
     * stores the address text and runs the range check.
     */
    @Override
    public void updataLoc(LatLng nowPoi, String add, String descAdd, double mCurrentLat, double mCurrentLon) {
        if (mCurrentLat == 0.0 && mCurrentLon == 0.0) {
            if("110".equals(descAdd)){
                if (dataBean.getAttConfigKQVO() == null) {
                    showErrorPage(0);
                } else {
                    showErrorPage(4);
                }
            }else{
                if (dataBean.getAttConfigKQVO() == null) {
                    showErrorPage(0);
                } else {
                    showErrorPage(3);
                }
            }
        } else {
            addStr = add;
            this.descAdd = descAdd;
            updataNowLoc(nowPoi);
        }
    }

    /**
     * Builds one entry per attendance point with the distance truncated to int and the distance
     * minus radius. Example: 123.9 m from a point with radius 100 gives distance 123 and
     * difference (int)23.9 = 23. When the point list is empty, nothing else on screen changes.
     */
    private void updataNowLoc(LatLng nowPoi) {
        if (attConfigKQVOBean == null) {
            station_carding_location.setText(descAdd);
        }
        //有考勤组或者班别定位点的时候
        if (attConfigKQVOBean != null && attConfigKQVOBean.getAttLocVOList().size() > 0) {
            List<TwoDimensionalArray> twoDimensionalArrays = new ArrayList<>();
            twoDimensionalArrays.clear();
            for (PunchClockVO.DataBean.AttConfigKQVOBean.AttLocVOListBean attLocVOListBean : attConfigKQVOBean.getAttLocVOList()) {
                int scope = attLocVOListBean.getAttenceScope(); //签到允许范围
                LatLng PoiLat = (new LatLng(Double.parseDouble(attLocVOListBean.getSignLatitude()), Double.parseDouble(attLocVOListBean.getSignLongitude())));
                double distance = DistanceUtil.getDistance(nowPoi, PoiLat); // 两点之间距离
                TwoDimensionalArray twoDimensionalArray = new TwoDimensionalArray();
                twoDimensionalArray.setDistance((int) distance);
                twoDimensionalArray.setAddRes(attLocVOListBean.getLocName());
                twoDimensionalArray.setScope(scope);
                twoDimensionalArray.setDistancedifference((int) (distance - scope));
                twoDimensionalArray.setDistancedifferenceAdd(attLocVOListBean.getLocName());
                twoDimensionalArray.setSignLatitude(attLocVOListBean.getSignLatitude());
                twoDimensionalArray.setSignLongitude(attLocVOListBean.getSignLongitude());
                twoDimensionalArrays.add(twoDimensionalArray);
            }
            // Both minimums, and the stored sign coordinates and radius, are seeded from the first
            // point so that a single-point list still yields values.
            int small = twoDimensionalArrays.get(0).getDistance();
            String locationStr = twoDimensionalArrays.get(0).getAddRes();
            int scope = twoDimensionalArrays.get(0).getScope();
            int distancedifference = twoDimensionalArrays.get(0).getDistancedifference();
            String distancedifferenceAdd = twoDimensionalArrays.get(0).getAddRes();
            mCurrentLatSign = Double.parseDouble(twoDimensionalArrays.get(0).getSignLatitude());
            mCurrentLonSign = Double.parseDouble(twoDimensionalArrays.get(0).getSignLongitude());
            signScope  = scope;
            if (twoDimensionalArrays.size() > 0) {
                // Two minimums are tracked at once. One is the nearest point by raw distance
                // (small, locationStr, scope). The other is the point with the most negative
                // distance minus radius (distancedifferenceAdd). Comparisons are strict, so on a
                // tie the earlier entry wins. The sign coordinates come from whichever branch
                // matched last. signScope is always the radius of the point whose coordinates were
                // taken.
                for (int i = 1; i < twoDimensionalArrays.size(); i++) {
                    if (small > twoDimensionalArrays.get(i).getDistance()) {
                        small = twoDimensionalArrays.get(i).getDistance(); //取最小值
                        locationStr = twoDimensionalArrays.get(i).getAddRes();//位置名称
                        scope = twoDimensionalArrays.get(i).getScope(); //签到范围
                        mCurrentLatSign = Double.parseDouble(twoDimensionalArrays.get(i).getSignLatitude());
                        mCurrentLonSign = Double.parseDouble(twoDimensionalArrays.get(i).getSignLongitude());
                        signScope  = scope;
                    }
                    if (distancedifference > twoDimensionalArrays.get(i).getDistancedifference()) {
                        distancedifference = twoDimensionalArrays.get(i).getDistancedifference();
                        distancedifferenceAdd = twoDimensionalArrays.get(i).getAddRes();
                        mCurrentLatSign = Double.parseDouble(twoDimensionalArrays.get(i).getSignLatitude());
                        mCurrentLonSign = Double.parseDouble(twoDimensionalArrays.get(i).getSignLongitude());
                        signScope  = twoDimensionalArrays.get(i).getScope();
                    }
                }
            }
            // The in-range test uses the smallest distance minus radius over all points. With A at
            // 300 m and radius 200, and B at 400 m and radius 500, B's difference is -100, so the
            // result is in range.
            if (distancedifference <= 0) { //当前点在任一定位点签到范围内，显示在范围内，否则反之。
                station_carding_image.setEnabled(true);
                station_carding_image.setImageDrawable(getResources().getDrawable(R.drawable.commuting_btn_able_480));
                // With two or more punch records the button offers to update the punch rather than
                // make a first one.
                if (dataBean.getAttSignZDVOList() != null && dataBean.getAttSignZDVOList().size() >= 2) {
                    btn_station_card.setText(getActivity().getResources().getString(R.string.to_update_punch_the_clock));
                } else {
                    btn_station_card.setText(getActivity().getResources().getString(R.string.attendanc_carding));
                }
                Drawable drawable = getResources().getDrawable(R.drawable.commuting_ok);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                isInstationLoc.setCompoundDrawables(drawable, null, null, null);
                isInstationLoc.setText(getActivity().getResources().getString(R.string.its_already_in_the_punch_range));
                now_pointTime.setText(df.format(new Date()));
                // When strictly inside, the point with the smallest difference is named; exactly
                // on a boundary (difference 0), the nearest point by raw distance is named, which
                // can be a different point.
                if (distancedifference < 0) {
                    station_carding_location.setText(distancedifferenceAdd);
                } else {
                    station_carding_location.setText(locationStr);
                }
            } else {
                // When out of range, the nearest point's name is still shown before the error
                // state replaces the status text.
                station_carding_location.setText(locationStr);
                showErrorPage(1);
            }
        }
    }

    /**
     * Shows the current time once and registers the four click handlers.
     */
    private void initListener() {
        now_pointTime.setText(df.format(new Date()));
        help_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page address is built from KConstants.SERVER_DOC and opened in
                // WebViewActivity through the url and title extras.
                String url = KConstants.SERVER_DOC + "confluence/x/n5olB";
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("title", "移动考勤帮助文档");
                intent.setClass(StationCardingFragment.this.getActivity(), WebViewActivity.class);
                startActivity(intent);
            }
        });
        station_carding_image.setOnClickListener(new View.OnClickListener() { // 签到
            @Override
            public void onClick(View v) {
                // isFastClick returns false within 1500 ms of the previous tap on either the punch
                // or reload button.
                if (!isFastClick()) {
                    Toast.makeText(getActivity(), "不要频繁打卡,请稍等再试!", Toast.LENGTH_SHORT).show();
                } else {
                    // Taps without config do nothing, although the image is normally disabled in
                    // that state anyway.
                    if (dataBean.getAttConfigKQVO() != null) {
                        //提交签到
                        CheckVirtualOK = true;
                        notHasLightSensor = true;
                        // Any matching entry clears a flag and no entry sets it back. Code "10001"
                        // with is_open 0 swaps the light-sensor check for the other device checks.
                        // Code "10002" with is_open 0 skips the virtual-environment checks.
                        if (kdApplication.getUserGroup().getkSwitchConfigList() != null && kdApplication.getUserGroup().getkSwitchConfigList().size() > 0) {
                            List<KSwitchConfig> kSwitchConfigList = kdApplication.getUserGroup().getkSwitchConfigList();
                            for (KSwitchConfig kSwitchConfig : kSwitchConfigList) {
                                if (kSwitchConfig.getSwitch_scode().equals("10001") && kSwitchConfig.getIs_open() == 0) {
                                    notHasLightSensor = false;
                                }
                                if (kSwitchConfig.getSwitch_scode().equals("10002") && kSwitchConfig.getIs_open() == 0) {
                                    CheckVirtualOK = false;
                                }
                            }
                        }
                        // An exception thrown by the virtual checks is printed and the punch goes
                        // ahead without that check.
                        try {
                            if (CheckVirtualOK) {
                                if (CheckVirtual.checkThreePkg() || CheckVirtual.checkPkg(getActivity()) || CheckVirtual.isRunInVirtual()) {
                                    Toast.makeText(getActivity(), "打卡无效，不允许使用虚拟定位软件或模拟器打卡，为了防止信息被窃取，请卸载相关软件", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (notHasLightSensor) {
                            boolean isNotHasLightSensorManager = AndroidIDUtils.notHasLightSensorManager(getActivity());
                            if (isNotHasLightSensorManager) {
                                Toast.makeText(getActivity(), "请不要用该终端打卡", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (AndroidIDUtils.notHasBlueTooth() || AndroidIDUtils.isFeatures() || AndroidIDUtils.checkIsNotRealPhone() || AndroidIDUtils.checkPipes()) {
                                Toast.makeText(getActivity(), "请不要用该终端打卡", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The displayed location text is what gets submitted, so it reflects the
                        // last result from updataNowLoc or showErrorPage.
                        AttendanceSub(0L, "", "", station_carding_location.getText().toString());
                    }
                }
            }
        });
        reload_location.setOnClickListener(new View.OnClickListener() { //重新定位
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {
                    Toast.makeText(getActivity(), "不要频繁重新定位,请稍等再试!", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is closed after 800 ms by a timer, whether or not a new
                    // fix has arrived; the result arrives later through updataLoc. The Handler
                    // binds to the main looper because click callbacks run on the main thread.
                    if (mLocClient != null) {
                        pdReloadLocation.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pdReloadLocation != null) {
                                    pdReloadLocation.dismiss();
                                }
                            }
                        }, 800);
                        mLocClient.start();
                    }
                }
            }
        });

        check_location.setOnClickListener(new View.OnClickListener() { //查看位置
            @Override
            public void onClick(View v) {
                // Passes the last point chosen by updataNowLoc, or zeros if none was chosen,
                // through the application object before CheckLocationActivity starts.
                kdApplication.setmCurrentLatSign(mCurrentLatSign);
                kdApplication.setmCurrentLonSign(mCurrentLonSign);
                kdApplication.setSignScope(signScope);
                Intent intent = new Intent();
                intent.setClass(StationCardingFragment.this.getActivity(), CheckLocationActivity.class);
                startActivity(intent);
            }
        });
    }



    /**
     * Shared by the punch and reload handlers, so a tap on one can block the other. It starts at
     * 0, so the first tap always passes.
     */
    private long lastClickTime;

    /**
     * Returns true only when at least 1500 ms have passed since the previous call, and records the
     * current time even when rejecting. Example: taps at T, T+1000, T+2000 and T+3600 give true,
     * false, false, true, because each rejected tap restarts the window.
     */
    public boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= 1500L) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    /**
     * Returns true when the first time is earlier than the second. It uses the android.icu
     * formatter, hence the API N requirement. A string not in "yyyy-MM-dd HH:mm:ss" form throws
     * ParseException, which initView swallows.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean CompareSizeBeginTime(String time, String time1) throws ParseException {
        boolean isCompareSize = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date0 = format.parse(time);
        Date date1 = format.parse(time1);
        if(date0.compareTo(date1)<0){
            isCompareSize = true;
        }
        return isCompareSize;
    }

    /**
     * Mirror of CompareSizeBeginTime: returns true when the first time is later than the second,
     * and equal times give false.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean CompareSizeEndTime(String time, String time1) throws ParseException {
        boolean isCompareSize = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date0 = format.parse(time);
        Date date1 = format.parse(time1);
        if(date0.compareTo(date1)>0){
            isCompareSize = true;
        }
        return isCompareSize;
    }
}
