/*
 * Filters locations already held by the application by a typed substring and returns the chosen
 * one to the caller, without any network search. The text watcher calls FilterLocation on each
 * non-empty edit, which rebuilds locationArrayList from KDApplication.getLocationIntentList; the
 * adapter shares that list. Tapping a row returns its name and description joined by "&" as the
 * "result" extra with RESULT_OK, finishing 800 ms later.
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

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.attendanceAdapter.LocatiobMapAdapter;
import com.dallalix.kdmoa.bean.attendance.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchShowActivity extends KDBaseActivity {
    KDApplication kdApplication;
    AutoCompleteTextView location_search_text;
    RecyclerView location_select_map_recycle;
    ImageView location_cancel_text;
    /**
     * Shared by reference with the adapter; FilterLocation and the empty-text branch change it in
     * place and then call notifyChange.
     */
    List<Location> locationArrayList = new ArrayList<>();
    private LocatiobMapAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kdApplication = (KDApplication) getApplication();
        setContentView(R.layout.activity_location_search_show);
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
                // Two fields only, e.g. "Office&Floor 3": no coordinates are included in this
                // result.
                String result = locationArrayList.get(position).getLocationName()
                        + "&"
                        + locationArrayList.get(position).getLocationDesc();
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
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
                // Empty text triggers afterTextChanged's empty branch, which hides this button and
                // clears the list.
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
                if (s.length() > 0) {
                    location_cancel_text.setVisibility(View.VISIBLE);
                    FilterLocation(s.toString());
                } else {
                    location_cancel_text.setVisibility(View.INVISIBLE);
                    locationArrayList.clear();
                    adapter.notifyChange(-1,locationArrayList);
                }
            }
        });
    }

    /**
     * Keeps each source location whose name contains the text, or failing that whose description
     * does; the else-if adds a location matching both only once. Matching is case-sensitive
     * String.contains and keeps the source order, e.g. "Park" keeps "Central Park" and one
     * described as "near Park Rd" but not "park gate". The source list and every name and
     * description must be non-null.
     */
    private void FilterLocation(String eqalStr) {
        locationArrayList.clear();
        List<Location> locationsList = kdApplication.getLocationIntentList();
        for (Location location:locationsList) {
            if (location.getLocationName().contains(eqalStr)) {
                locationArrayList.add(location);
            } else if (location.getLocationDesc().contains(eqalStr)) {
                locationArrayList.add(location);
            }
        }
        adapter.notifyChange(-1,locationArrayList);
    }
}
