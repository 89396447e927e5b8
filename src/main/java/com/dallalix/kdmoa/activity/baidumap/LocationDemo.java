package com.dallalix.kdmoa.activity.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.attendanceAdapter.LocatiobMapAdapter;
import com.dallalix.kdmoa.bean.attendance.Location;

import java.util.List;

/**
 * 地点微调 for field punches: the location in KDApplication and the places within the punch
 * range around it (kept in KDApplication's location list, which LocationSearchShowActivity
 * filters). Returns the picked place as extra "result" = "name&desc&latitude&longitude".
 */
@InjectLayout(id = R.layout.activity_location_demo)
public class LocationDemo extends KDBaseActivity implements OnGetPoiSearchResultListener {

	private static final int REQUEST_SEARCH_NEAR = 1;
	private static final int REQUEST_SEARCH_SHOW = 2;

	@InjectView
	private MapView demoMap;
	@InjectView
	private RecyclerView placeRecycler;

	private List<Location> places;
	private LocatiobMapAdapter adapter;
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Location here = getKDApplication().getLocationIntent();
		LatLng center = new LatLng(here.getLatitude(), here.getLongitude());

		BaiduMap map = demoMap.getMap();
		map.addOverlay(new MarkerOptions().position(center)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(center).zoom(18.0f).build()));

		places = getKDApplication().getLocationIntentList();
		places.clear();
		places.add(here);
		placeRecycler.setLayoutManager(new LinearLayoutManager(this));
		adapter = new LocatiobMapAdapter(places);
		placeRecycler.setAdapter(adapter);
		adapter.setOnItemClickListener(new LocatiobMapAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				returnPlace(places.get(position));
			}
		});

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		poiSearch.searchNearby(new PoiNearbySearchOption().location(center)
				.radius(getKDApplication().getGpsScope()).keyword(""));
	}

	private void returnPlace(Location place) {
		Intent intent = new Intent();
		intent.putExtra("result", place.getLocationName() + "&" + place.getLocationDesc() + "&"
				+ place.getLatitude() + "&" + place.getLongitude());
		setResult(RESULT_OK, intent);
		finish();
	}

	public void searchNearby(View v) {
		startActivityForResult(LocationSearchByNearActivity.class, REQUEST_SEARCH_NEAR);
	}

	public void filterPlaces(View v) {
		startActivityForResult(LocationSearchShowActivity.class, REQUEST_SEARCH_SHOW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_SEARCH_NEAR) {
			// already "name&desc&latitude&longitude"
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == REQUEST_SEARCH_SHOW) {
			// "name&desc" of one of places
			String result = data.getStringExtra("result");
			for (Location place : places) {
				if (result.equals(place.getLocationName() + "&" + place.getLocationDesc())) {
					returnPlace(place);
					return;
				}
			}
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (isActivityFinished() || result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		for (PoiInfo poi : result.getAllPoi()) {
			Location place = new Location();
			place.setLocationName(poi.getName());
			place.setLocationDesc(poi.getProvince() + poi.getAddress());
			place.setLatitude(poi.getLocation().latitude);
			place.setLongitude(poi.getLocation().longitude);
			places.add(place);
		}
		adapter.notifyChange(-1, places);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		demoMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		demoMap.onPause();
	}

	@Override
	protected void onDestroy() {
		poiSearch.destroy();
		demoMap.onDestroy();
		super.onDestroy();
	}
}
