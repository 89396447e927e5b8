package com.dallalix.kdmoa.activity.attendance;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;

/**
 * 打卡页：按进入时取得的打卡权限（KDApplication.getShowAttendance：1 考勤和外勤，2 只有考勤，3 只有外勤，
 * 0 都没有）显示内勤打卡 StationCardingFragment 或外勤打卡 FieldCardingFragment，两者都有时可切换。
 */
public class ClockInFragment extends Fragment {

    private TextView stationTab;
    private TextView fieldTab;

    public static ClockInFragment newInstance(String param) {
        ClockInFragment fragment = new ClockInFragment();
        Bundle args = new Bundle();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_clock_in, container, false);
        stationTab = (TextView) view.findViewById(R.id.clock_in_station);
        fieldTab = (TextView) view.findViewById(R.id.clock_in_field);
        TextView none = (TextView) view.findViewById(R.id.clock_in_none);
        int show = ((KDApplication) getActivity().getApplication()).getShowAttendance();
        view.findViewById(R.id.clock_in_switch).setVisibility(show == 1 ? View.VISIBLE : View.GONE);
        none.setVisibility(show == 0 ? View.VISIBLE : View.GONE);
        stationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStation(true);
            }
        });
        fieldTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStation(false);
            }
        });
        if (savedInstanceState == null && show != 0) {
            showStation(show != 3);
        }
        return view;
    }

    private void showStation(boolean station) {
        stationTab.setEnabled(!station);
        stationTab.setTextColor(station ? Color.WHITE : Color.DKGRAY);
        fieldTab.setEnabled(station);
        fieldTab.setTextColor(station ? Color.DKGRAY : Color.WHITE);
        Fragment page = station ? StationCardingFragment.newInstance("") : FieldCardingFragment.newInstance("");
        getChildFragmentManager().beginTransaction().replace(R.id.clock_in_container, page).commit();
    }
}
