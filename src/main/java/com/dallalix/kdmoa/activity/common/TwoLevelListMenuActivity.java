/*
 * Shows a second-level menu as a vertical list. The injected "levelId" string carries an id and a
 * title joined by "&". onCreate splits it, shows the title and builds the list. Child panels for
 * that id are loaded from DBHelper into datas, each is marked as having children, and a tapped row
 * is passed to MainHomeActivityBtnHandler.IntentActivity.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.TwoLevelAdapter.TwoLevelListMenuAdapter;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.common.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class TwoLevelListMenuActivity extends KDBaseActivity {
    private RecyclerView motivationRecyclerview;
    private TwoLevelListMenuAdapter adapter;
    private List<AppGrid> datas;

    MainHomeActivityBtnHandler actHelper;
    TextView titleShow;
    /**
     * Expected as "id&title"; for example, "12&Forms" gives id "12" and title "Forms". A value
     * without "&" has no levelTitle[1], and onCreate fails.
     */
    @InjectData(key = "levelId") String levelAndTitle;
    String[] levelTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_level_list_menu);
        motivationRecyclerview = (RecyclerView) findViewById(R.id.MotivationRecyclerview);
        titleShow = (TextView) findViewById(R.id.titleshow);
        actHelper = new MainHomeActivityBtnHandler(this);
        levelTitle = levelAndTitle.split("&");//拆分栏目id和标题
        titleShow.setText(levelTitle[1]);
        initVerticalRecyclerView();
    }

    private void initVerticalRecyclerView() {
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        motivationRecyclerview.setLayoutManager(layoutManager1);
        motivationRecyclerview.setHasFixedSize(true);
        datas=new ArrayList<>();

        // DBHelper fills the given list in place, so datas must exist before this call.
        DBHelper.getChilderData(this,datas,levelTitle[0]);
        for(AppGrid grid:datas){//标记为存在下级菜单：5
            grid.setHavaChildren("5");
        }

        adapter = new TwoLevelListMenuAdapter(datas);
        motivationRecyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new TwoLevelListMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // The position indexes the same datas list the adapter shows, so the click maps to
                // that row's panel.
                actHelper.IntentActivity(view,datas.get(positon));
            }

        });
    }



}
