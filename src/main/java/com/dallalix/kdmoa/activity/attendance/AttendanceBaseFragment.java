/*
 * Base fragment for the attendance punch screens. It starts Baidu location updates in onCreate and
 * keeps the latest coordinates and place names from MyLocationListenner, passing each fix to
 * subclasses through updataLoc. On resume it gives the attendance config to getData, using the
 * copy cached in the application or fetching it with getPostData. AttendanceSub posts a punch
 * built from the cached location and the config's rule id, then refreshes the shared config from
 * the reply. Subclasses supply the layout and view wiring, which onViewCreated calls in the order
 * find, fill, bind.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.attendance.AttendanceSubCond;
import com.dallalix.kdmoa.bean.attendance.PunchClockCond;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AttendanceBaseFragment extends Fragment {
	ProgressDialog pd;
    /**
     * Current attendance config. It comes from the application cache, a server reply, or a new
     * empty DataBean when loading fails; AttendanceSub reads its rule ids.
     */
    PunchClockVO.DataBean data;
	KDApplication kdApplication;
    LocationClient mLocClient;
    ProgressDialog pdReloadLocation;
    /**
     * Registered in onCreate and unregistered in onDestroy; it writes the location fields below,
     * which AttendanceSub later reads on the UI thread.
     */
    public  MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Stays 0.0 until the listener stores a fix.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    /**
     * Empty until the first successful fix; AttendanceSub refuses to submit while it is empty.
     */
    private String addrStr = "";
    private String addrDesc = "";
    private  String poiDetail="";
    /**
     * Output pattern used by StrToData.
     */
    static SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity's application to be KDApplication, which holds the
        // user data and the cached attendance config.
        kdApplication = (KDApplication) this.getActivity().getApplication();
        pd = new ProgressDialog(getActivity());
        pd.setMessage("打卡中");
        pdReloadLocation=new ProgressDialog(getActivity());
        pdReloadLocation.setMessage("定位中");
         // 定位初始化
        mLocClient = new LocationClient(this.getActivity());
        // The listener is registered before initLocation starts the client, so it receives the
        // first fixes.
        mLocClient.registerLocationListener(myListener);
        initLocation();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration done in onCreate and stops the client that initLocation started.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // A cached config skips the network request; getPostData runs only when nothing is cached,
        // and it fills the cache on success.
        if (kdApplication.getAttenConfig()!=null) {
            data = kdApplication.getAttenConfig();
            getData(kdApplication.getAttenConfig());
        }else{
            getPostData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViewById(view);
        setViewData(view);
        setClickEvent(view);
    }

    public abstract int setLayoutId();

    public abstract void findViewById(View view);

    public abstract void setViewData(View view);

    public abstract void setClickEvent(View view);

    //网络请求
    public void getPostData() {
        new KAsyncTask<Void,Void,KMessage<PunchClockVO>>(){

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KMessage<PunchClockVO> doInBackground(Void... params) {
                PunchClockCond punchClock=new PunchClockCond();
                String user=kdApplication.getUserGroup().getKedaUser().getCode();
                String dept=kdApplication.getUserGroup().getKedaUser().getDept();
                punchClock.setEmpCode(user);
                punchClock.setDeptName(dept);
                KMessage<PunchClockVO> msg = new EhrBiz(kdApplication).doAttendanceInformation(punchClock);
                return msg;
            }

            @Override
            protected void onPostExecute(KMessage<PunchClockVO> msg) {
                // dealMessage alerts on a null reply or an unexpected sid. sid 2 passes
                // dealMessage but fails the sid==1 test below, so it ends in the empty-bean
                // branch.
                if (dealMessage(msg)) {
                    if (msg !=null && msg.getSid()==1 && msg.getInfo() != null) {
                       PunchClockVO info = msg.getInfo();
                        data = info.getData().get(0);
                        kdApplication.setAttenConfig(data);
                        getData(data);
                    }else {
                        data=new PunchClockVO.DataBean();
                        getData(data);
                    }
                }else{
                    data=new PunchClockVO.DataBean();
                    getData(data);
                }
            }
        }.execute();

    }

    /**
     * Submits one punch. signType 0 takes the rule id from the KQ config and 1 from the WQ config;
     * any other value sends no rule id. A non-empty configAdd replaces the listener's address. The
     * location checks run on the UI thread before the task starts, so a tap before the first fix
     * only shows a toast.
     */
    public void AttendanceSub(final Long signType, final String reMark, final String picStr, final String configAdd) {
        if (TextUtils.isEmpty(addrStr)){
            Toast.makeText(getActivity(),"没有精确定位，请稍等再打开",Toast.LENGTH_SHORT).show();
        }else if(mCurrentLat==Double.MIN_VALUE){
            Toast.makeText(getActivity(),"获取位置异常，请稍等再尝试打卡", Toast.LENGTH_SHORT).show();
        } else{
            new KAsyncTask<Void,Void,KMessage<PunchClockVO>>(){

                @Override
                protected void onPreExecute() {
                    pd.show();
                }

                @Override
                protected KMessage<PunchClockVO> doInBackground(Void... params) {
                    AttendanceSubCond attendanceSubCond = new AttendanceSubCond();
                    String user=kdApplication.getUserGroup().getKedaUser().getCode();
                    String dept=kdApplication.getUserGroup().getKedaUser().getDept();
                    attendanceSubCond.setEmpCode(user);
                    attendanceSubCond.setDeptName(dept);
                    // signType is unboxed for these comparisons, so it must not be null.
                    if (signType==0){
                        // Returning null skips the request; onPostExecute then passes null to
                        // dealMessage, which shows the network-error alert.
                        if (data==null || data.getAttConfigKQVO()==null) return null;
                        attendanceSubCond.setRuleId(data.getAttConfigKQVO().getId());
                    }else if (signType==1){
                        if (data==null || data.getAttConfigWQVO()==null) return null;
                        attendanceSubCond.setRuleId(data.getAttConfigWQVO().getId());
                    }
                    attendanceSubCond.setSignType(signType);
                    if (TextUtils.isEmpty(configAdd)){
                        attendanceSubCond.setSignAddress(addrStr);
                    } else{
                        attendanceSubCond.setSignAddress(configAdd);
                    }
                    attendanceSubCond.setDetailAddress(poiDetail);
                        // Coordinates are sent as strings of the bd09ll values requested in
                        // initLocation.
                        attendanceSubCond.setSignLatitude(String.valueOf(mCurrentLat));
                    attendanceSubCond.setSignLongitude(String.valueOf(mCurrentLon));
                    attendanceSubCond.setRemark(reMark);
                    attendanceSubCond.setPicPath(picStr);
                    attendanceSubCond.setOs(kdApplication.getUserGroup().getKedaUser().getDev().getOs());
                    attendanceSubCond.setMac(kdApplication.getUserGroup().getKedaUser().getDev().getDevId());
                    // Device name and version are joined with no separator.
                    attendanceSubCond.setPhoneDesc(kdApplication.getUserGroup().getKedaUser().getDev().getDevName()+kdApplication.getUserGroup().getKedaUser().getDev().getVer());
                    KMessage<PunchClockVO> msg = new EhrBiz(kdApplication).doSubAtten(attendanceSubCond);
                    return msg;
                }

                @Override
                protected void onPostExecute(KMessage<PunchClockVO> msg) {
                    // The dialog is dismissed before any result check, so it also closes on
                    // failure.
                    pd.dismiss();
                    if (dealMessage(msg)) {
                        // On success the reply's first DataBean replaces both the local and the
                        // cached config, and getData redraws from it.
                        if (msg !=null && msg.getSid()==1 && msg.getInfo() != null){
                            Toast.makeText(getActivity(),"打卡成功",Toast.LENGTH_SHORT).show();
                            PunchClockVO info = msg.getInfo();
                            data = info.getData().get(0);
                            kdApplication.setAttenConfig(data);
                            getData(data);
                        }else{
                            Toast.makeText(getActivity(),"打卡异常",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute();
        }
    }

    public abstract void getData(PunchClockVO.DataBean data);
    /**
     * Called by the listener on every callback. On a fix it receives poiDetail as its third
     * argument; on failure it receives a zero point and empty address.
     */
    public abstract void updataLoc(LatLng nowPoi, String addrStr, String addrDesc,double lat,double lon);
    public class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each callback checks connectivity first, then whether a location provider is on.
            // Either failure reports a zero point without touching the stored fields, so
            // AttendanceSub keeps the last good values. The two failure cases differ only in the
            // description string passed.
            boolean isNet=isNetworkConnected(getActivity());
            if (!isNet){
                LatLng nowPoi =new LatLng(0.0,0.0);
                updataLoc(nowPoi,"","110",0.0,0.0);
            }else {
                boolean isok=isLocServiceEnable(getActivity());
                if (!isok){
                    LatLng nowPoi =new LatLng(0.0,0.0);
                    updataLoc(nowPoi,"","",0.0,0.0);
                }else {
                    if (location != null) {
                        try {
                            mCurrentLat=location.getLatitude();
                            mCurrentLon=location.getLongitude();
                            location.getPoiList();
                            // An empty POI list stores placeholder text, so after any successful
                            // fix addrStr is non-empty and passes the AttendanceSub check.
                            if (location.getPoiList().size()==0){
                                addrStr="当前位置未知";
                            }else {
                                addrStr=location.getPoiList().get(0).getName();
                            }
                            if (location.getLocationDescribe()!=null && !TextUtils.isEmpty(location.getLocationDescribe())){
                                addrDesc= location.getLocationDescribe();
                            }else{
                                addrDesc="当前位置描述未知";
                            }
                            // Joins province, city, district, street and number with no
                            // separators; it is sent as the detail address and passed to updataLoc
                            // in place of addrDesc.
                            poiDetail=location.getProvince()+location.getCity()+location.getDistrict()+location.getStreet()+location.getStreetNumber();
                            LatLng nowPoi =new LatLng(mCurrentLat, mCurrentLon);
                            updataLoc(nowPoi,addrStr,poiDetail,mCurrentLat,mCurrentLon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }
    /**
     * Requests high-accuracy bd09ll fixes every 1000 ms with address, description and POI list,
     * then starts the client. The listener reads those extras into addrStr, addrDesc and
     * poiDetail.
     */
    private void initLocation(){
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        locationOption.setCoorType("bd09ll");//设置返回经纬度坐标类型
        locationOption.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        locationOption.setIsNeedAddress(true);//需要地址信息
        locationOption.setIsNeedLocationDescribe(true);//需要地址描述
        locationOption.setNeedDeviceDirect(false);//不需要设备方向结果
        locationOption.setIgnoreKillProcess(true);//stop的时候不杀死定位进程
        locationOption.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        locationOption.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        locationOption.SetIgnoreCacheException(false);
        locationOption.setOpenGps(true);//使用gps
        locationOption.setIsNeedAltitude(false);//不需要海拔信息
        mLocClient.setLocOption(locationOption);
        mLocClient.start();
    }
	//将yyyy-MM-dd HH:mm:ss格式的时间转为HH:mm:ss格式
    public static String StrToData(String times){
        String showTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(times);
            System.out.println(date);
            showTime = df.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return showTime;
    }


 /**
 * 网络请求返回判断是否异常
 */
    public boolean dealMessage(KMessage<?> msg) {
        boolean ok = false;
        if (msg == null) {
            if (getActivity() != null) KDialogHelper.showAlert(getActivity(),getActivity().getString(R.string.tips),
                    getActivity().getString(R.string.tips_net_error));
        } else {
            switch (msg.getSid()) {
                case 1:
                case 2:
                    ok = true;
                    break;
                case 3:
                    break;
                default:
                    if (getActivity() != null) KDialogHelper.showAlert(getActivity(), getActivity().getString(R.string.tips), msg.getDesc());
                    break;
            }
        }

        return ok;
    }
    //设备的定位功能是否开启
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }
    /**
     * 判断网络状态
     */
    public boolean isNetworkConnected(Context context) {

        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
