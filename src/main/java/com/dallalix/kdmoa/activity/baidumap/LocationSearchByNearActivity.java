/*
 * Lets the user search for points of interest by keyword within a radius of a location held by the
 * application, then returns the chosen place to the caller. onCreate reads the centre point and
 * radius from KDApplication and binds the result list to locationArrayList through
 * LocatiobMapAdapter. Each text change starts an asynchronous nearby search through PoiSearch, and
 * the onGetPoiResult callback refills that same list. Tapping a row puts name, description,
 * latitude and longitude into a "&"-joined "result" extra, sets RESULT_OK and finishes after a
 * delay. The PoiSearch instance is created in onCreate and released in onDestroy.
 */
package com.dallalix.kdmoa.activity.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.attendanceAdapter.LocatiobMapAdapter;
import com.dallalix.kdmoa.bean.attendance.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchByNearActivity extends KDBaseActivity implements OnGetPoiSearchResultListener {
    KDApplication kdApplication;
    private PoiSearch mPoiSearch = null;
    private Location location;
    AutoCompleteTextView location_search_text;
    RecyclerView location_select_map_recycle;
    private LatLng latLng;
    ImageView location_cancel_text;
    /**
     * Backing list shared by reference with the adapter and the row click handler; every path
     * clears or refills it in place and then calls notifyChange, so positions from the adapter
     * index this list.
     */
    List<Location> locationArrayList = new ArrayList<>();
    private LocatiobMapAdapter adapter;
    /**
     * Search radius; the default 500 is overwritten in onCreate by the application's GPS scope
     * before any search can be issued.
     */
    private int scope = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search_by_near);
        kdApplication = (KDApplication) getApplication();
        scope = kdApplication.getGpsScope();
        // getLocationIntent must return a non-null Location here; its coordinates become the fixed
        // centre of every search made from this screen.
        location = kdApplication.getLocationIntent();
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mPoiSearch = PoiSearch.newInstance();
        // searchNearby returns nothing useful itself; results come back later through this
        // activity's listener methods.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        location_search_text = (AutoCompleteTextView) findViewById(R.id.location_search_text);
        location_cancel_text = (ImageView) findViewById(R.id.location_cancel_text);
        location_select_map_recycle = (RecyclerView) findViewById(R.id.location_select_map_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        location_select_map_recycle.setLayoutManager(layoutManager);
        location_select_map_recycle.setHasFixedSize(true);
        adapter = new LocatiobMapAdapter(locationArrayList);
        location_select_map_recycle.setAdapter(adapter);
        adapter.setOnItemClickListener(new LocatiobMapAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // Builds "name&desc&lat&lng", e.g. name "Cafe", description "GuangdongNo.1 Rd",
                // 23.1 and 113.2 give "Cafe&GuangdongNo.1 Rd&23.1&113.2"; a caller splitting on
                // "&" gets four fields as long as name and description hold no "&".
                String result = locationArrayList.get(position).getLocationName()
                        + "&"
                        + locationArrayList.get(position).getLocationDesc()
                        + "&"
                        + String.valueOf(locationArrayList.get(position).getLatitude())
                        + "&"
                        + String.valueOf(locationArrayList.get(position).getLongitude());
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
                // The result is already set, so the caller receives it when finish runs 800 ms
                // later; further taps in that window overwrite the result with the newer row.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 800);

            }
        });
        location_cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with length 0, which hides this button
                // and clears the list.
                location_search_text.setText("");
            }
        });
        location_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit, including each typed character, issues a new nearby
                // search; empty text clears the results locally without searching.
                if (s.length()>0){
                    location_cancel_text.setVisibility(View.VISIBLE);
                    ByNear(s.toString());
                } else {
                    location_cancel_text.setVisibility(View.INVISIBLE);
                    locationArrayList.clear();
                    adapter.notifyChange(-1,locationArrayList);
                }
            }
        });
    }

    private void ByNear(String keyward) {
        mPoiSearch.searchNearby(new PoiNearbySearchOption()
                .location(latLng).radius(scope).keyword(keyward));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result or RESULT_NOT_FOUND shows a long toast saying no results were found and
        // empties the list, so matches for an earlier keyword do not stay on screen.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(LocationSearchByNearActivity.this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            locationArrayList.clear();
            adapter.notifyChange(-1,locationArrayList);
            return;
        }
        // Error codes other than NO_ERROR and RESULT_NOT_FOUND fall through without touching the
        // list, leaving the previous results visible.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiDetailInfoList = result.getAllPoi();
            // An empty POI list under NO_ERROR only shows a short toast and keeps the old list,
            // unlike the not-found branch above.
            if (poiDetailInfoList!=null && !poiDetailInfoList.isEmpty())
            {
                locationArrayList.clear();
                for (PoiInfo poiInfo:poiDetailInfoList) {
                    Location location = new Location();
                    location.setLocationName(poiInfo.getName());
                    // Province and address are concatenated with no separator between them.
                    location.setLocationDesc(poiInfo.getProvince()+poiInfo.getAddress());
                    location.setLatitude(poiInfo.getLocation().latitude);
                    location.setLongitude(poiInfo.getLocation().longitude);
                    locationArrayList.add(location);
                }
                adapter.notifyChange(-1,locationArrayList);
            } else {
                Toast.makeText(LocationSearchByNearActivity.this, "抱歉，检索结果为空", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    /**
     * Detail-search callback: it shows a toast when the search fails or returns no entries and
     * does not change the list on screen.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        if (poiDetailSearchResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LocationSearchByNearActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            List<PoiDetailInfo> poiDetailInfoList = poiDetailSearchResult.getPoiDetailInfoList();
            if (poiDetailInfoList!=null && !poiDetailInfoList.isEmpty()){
                for (int i = 0;i<poiDetailInfoList.size();i++){
                    PoiDetailInfo poiDetailInfo = poiDetailInfoList.get(i);

                }
            } else {
                Toast.makeText(LocationSearchByNearActivity.this, "抱歉，检索结果为空", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    protected void onDestroy() {
        // Releases the search instance created in onCreate before the superclass teardown; nulling
        // the field keeps a second pass from calling destroy again.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        super.onDestroy();
    }
}
