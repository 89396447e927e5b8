/*
 * Shows a second-level menu as a four-column grid. The injected "levelId" string is split on "&"
 * into an id and a title. The title is shown, the child panels for the id are loaded from DBHelper
 * into datas for the card adapter, and a tapped card is passed to
 * MainHomeActivityBtnHandler.IntentActivity.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.TwoLevelAdapter.MyRecyclerCardviewAdapter;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.common.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class TwoLevelShowActivity extends KDBaseActivity {
    private RecyclerView motivationRecyclerview;
    private MyRecyclerCardviewAdapter adapter;
    private List<AppGrid> datas;

    MainHomeActivityBtnHandler actHelper;
    TextView titleShow;
    /**
     * Expected as "id&title". Without "&", reading levelTitle[1] fails.
     */
    @InjectData(key = "levelId") String levelAndTitle;
    String[] levelTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_level_show);
        motivationRecyclerview = (RecyclerView) findViewById(R.id.two_level_Recyclerview);
        titleShow = (TextView) findViewById(R.id.titleshow);
        actHelper = new MainHomeActivityBtnHandler(this);
        levelTitle = levelAndTitle.split("&");//拆分栏目id和标题
        titleShow.setText(levelTitle[1]);


        initVerticalRecyclerView();
    }

    private void initVerticalRecyclerView() {
        // Four columns laid out vertically, not reversed.
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        motivationRecyclerview.setLayoutManager(layoutManager1);
        motivationRecyclerview.setHasFixedSize(true);
        datas=new ArrayList<>();

        // Panels are used as loaded, without the children flag set by the list variant.
        DBHelper.getChilderData(this,datas,levelTitle[0]);

        adapter = new MyRecyclerCardviewAdapter(datas);
        motivationRecyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyRecyclerCardviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // The position indexes datas, the list backing the adapter.
                actHelper.IntentActivity(view,datas.get(positon));
            }

        });
    }



}
