/*
 * Shows one field sign-in record that is read from the application object. Its time, address,
 * detail address and remark are shown as text, with an optional photo and a fixed map centred on
 * the sign-in point with a marker. onCreate binds the views and fills them once. The activity's
 * onResume, onPause and onDestroy are forwarded to the MapView. Tapping the photo opens
 * ImagePreviewActivity with the record's picture path.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.widget.CustomRoundAngleImageView;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarListVO;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

public class FieldCardDetailActivity extends KDBaseActivity {

    TextView field_detail_time;
    TextView field_detail_addres;
    TextView field_detail_desc;
    TextView field_detail_remark;
    CustomRoundAngleImageView field_detail_pic;
    /**
     * The record is not passed in the Intent but read from KDApplication, so the caller must store
     * it there before starting this screen. When it is null, the views keep their layout defaults
     * and no marker is drawn.
     */
    MyAttendanceCalendarListVO.DataBean attSignWQVOListBean;
    KDApplication kdApplication;
    private MapView mMapView = null;
    BaiduMap mBaiduMap;
    UiSettings mUiSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_card_detail);
        field_detail_time = (TextView) findViewById(R.id.field_detail_time);
        field_detail_addres = (TextView) findViewById(R.id.field_detail_addres);
        field_detail_desc = (TextView) findViewById(R.id.field_detail_desc);
        field_detail_remark = (TextView) findViewById(R.id.field_detail_remark);
        // Lets a long remark scroll inside its TextView instead of being cut off.
        field_detail_remark.setMovementMethod(new ScrollingMovementMethod());
        field_detail_pic = (CustomRoundAngleImageView) findViewById(R.id.field_detail_pic);
        mMapView = (MapView) findViewById(R.id.field_detail_map);
        kdApplication = (KDApplication) getApplication();
        attSignWQVOListBean = kdApplication.getAttWQListBean();
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // The zoom buttons are hidden here and all gestures are disabled below, so the map stays
        // at the position this method sets.
        mMapView.showZoomControls(false);

        mUiSettings.setAllGesturesEnabled(false);
        if (attSignWQVOListBean != null) {
            field_detail_time.setText(AttendanceBaseFragment.StrToData(attSignWQVOListBean.getSignDate()));
            field_detail_addres.setText(attSignWQVOListBean.getSignAddress());
            field_detail_desc.setText(attSignWQVOListBean.getDetailAddress());
            field_detail_remark.setText(attSignWQVOListBean.getRemark());
            // The photo view is made visible only when a picture path exists; otherwise it keeps
            // the visibility the layout gives it.
            if (!TextUtils.isEmpty(attSignWQVOListBean.getPicPath())) {
                field_detail_pic.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(attSignWQVOListBean.getPicPath(), field_detail_pic, R.drawable.attendance__default_40, true);
            }
            // Latitude and longitude arrive as strings and are parsed with Double.valueOf; LatLng
            // takes latitude first.
            LatLng point = new LatLng(Double.valueOf(attSignWQVOListBean.getSignLatitude()), Double.valueOf(attSignWQVOListBean.getSignLongitude()));
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            mBaiduMap.addOverlay(option);
            MapStatus.Builder builder = new MapStatus.Builder();
            // The camera is animated to centre on the marker at zoom level 18.
            builder.target(point).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

        field_detail_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the record field when the photo is clicked and sends its
                // picture path under the extra key "PicPath".
                startActivity(new Intent(FieldCardDetailActivity.this, ImagePreviewActivity.class)
                        .putExtra("PicPath", attSignWQVOListBean.getPicPath()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the MapView after the matching super call.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
