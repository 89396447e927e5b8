package com.dallalix.kdmoa.activity.baidumap;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;

/**
 * 查看位置 (from the station punch screen): the nearest punch point that screen found, put in
 * KDApplication, on the map; and how far the device is from it against the punch range.
 */
@InjectLayout(id = R.layout.activity_check_location)
public class CheckLocationActivity extends KDBaseActivity {

	@InjectView
	private MapView checkMap;
	@InjectView
	private TextView checkInfo;

	private LatLng signPoint;
	private int signScope;
	private LocationClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KDApplication app = getKDApplication();
		signPoint = new LatLng(app.getmCurrentLatSign(), app.getmCurrentLonSign());
		signScope = app.getSignScope();

		BaiduMap map = checkMap.getMap();
		map.addOverlay(new MarkerOptions().position(signPoint)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(signPoint).zoom(18.0f).build()));
		checkInfo.setText("正在定位...");

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		client = new LocationClient(this);
		client.registerLocationListener(new BDAbstractLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null || isActivityFinished()) {
					return;
				}
				int distance = (int) DistanceUtil.getDistance(
						new LatLng(location.getLatitude(), location.getLongitude()), signPoint);
				checkInfo.setText("距打卡点" + distance + "米，打卡范围" + signScope + "米，"
						+ (distance <= signScope ? "在范围内" : "不在范围内"));
			}
		});
		client.setLocOption(option);
		client.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		checkMap.onPause();
	}

	@Override
	protected void onDestroy() {
		if (client != null) {
			client.stop();
		}
		checkMap.onDestroy();
		super.onDestroy();
	}
}
