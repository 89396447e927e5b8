package com.dallalix.kdmoa.activity.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置 for a web page (JS openMap): locates the device, lists the place description and the
 * nearby places, and returns the picked one as extra "result" =
 * "province&city&district&name&longitude&latitude".
 */
@InjectLayout(id = R.layout.activity_location)
public class LocationActivity extends KDBaseActivity {

	@InjectView
	private TextView currentAddress;
	@InjectView
	private ListView placeList;

	private LocationClient mLocClient;
	private BDLocation bdLocation;
	private final List<String> places = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, places);
		placeList.setAdapter(adapter);
		placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnPlace(places.get(position));
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setOpenGps(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDAbstractLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null || isActivityFinished()) {
					return;
				}
				showLocation(location);
			}
		});
		mLocClient.setLocOption(option);
		currentAddress.setText("正在定位...");
		mLocClient.start();
	}

	private void showLocation(BDLocation location) {
		bdLocation = location;
		currentAddress.setText(location.getProvince() + location.getCity() + location.getDistrict()
				+ location.getStreet() + location.getStreetNumber());
		places.clear();
		if (location.getLocationDescribe() != null && location.getLocationDescribe().length() > 0) {
			places.add(location.getLocationDescribe());
		}
		if (location.getPoiList() != null) {
			for (Poi poi : location.getPoiList()) {
				places.add(poi.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void returnPlace(String name) {
		Intent intent = new Intent();
		intent.putExtra("result", bdLocation.getProvince() + "&" + bdLocation.getCity() + "&"
				+ bdLocation.getDistrict() + "&" + name + "&" + bdLocation.getLongitude() + "&"
				+ bdLocation.getLatitude());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
