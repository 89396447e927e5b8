/*
 * Hosts the attendance screen: a ViewPager of fragments with a two-tab bar. The punch fragment
 * always comes first, and the statistics fragment is added only when the user group marks the user
 * as a person in charge. Tab clicks move the pager and switch the title and the history link, and
 * swipes move the tab highlight. The history link opens MyHistoryActivity and the back button
 * finishes the activity.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.ui.StatusBarUtil;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.common.MainHomeActivityBtnHandler;
import com.dallalix.kdmoa.bean.attendance.TabEntity;

import java.util.ArrayList;

public class AttendanceCardingActivity extends AppCompatActivity {
    ViewPager vp_3;
    ImageView backBtn;
    TextView attendance_title;
    /**
     * Flag string from the user group, compared with "true" in onCreate to decide whether
     * statistics are shown.
     */
    String isperson;
	KDApplication kdApplication;
    TextView intent_my_history;
    CommonTabLayout tabLayout_2;
    /**
     * mTitles and both icon arrays are parallel by index; the tab bar always gets two entries,
     * even when only one fragment is added.
     */
    private String[] mTitles = {"打卡","统计"};
    private int[] mIconUnselectIds = {
            R.drawable.select_location_n_80, R.drawable.select_graph_n_80};
    private int[] mIconSelectIds = {
            R.drawable.select_location_s_80, R.drawable.select_graph_s_80};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private  ArrayList<Fragment> mFragments = new ArrayList<>();
    private MainHomeActivityBtnHandler menuHandle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_carding);
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setColorWithColorResourceId(this,R.color.blue_dark);
		kdApplication=(KDApplication)getApplication();
        //判定是否展示统计
        isperson=kdApplication.getUserGroup().getIsPersonInCharge();
        tabLayout_2=(CommonTabLayout)findViewById(R.id.tl_2);
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        vp_3=(ViewPager)findViewById(R.id.vp_2);
        backBtn=(ImageView)findViewById(R.id.back);
        attendance_title=(TextView)findViewById(R.id.attendance_title);
        intent_my_history=(TextView)findViewById(R.id.intent_my_history);
        mFragments.add(ClockInFragment.newInstance(""));
        // For other users the tab bar is hidden and the adapter holds only the punch fragment, so
        // there is no second page.
        if (!isperson.equals("true")){
            tabLayout_2.setVisibility(View.GONE);
        }else{
            mFragments.add(StatisticsFragment.newInstance(""));
        }
        // mFragments is filled before initView sets the adapter, which reads the list for its
        // count and items.
        initView();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 AttendanceCardingActivity.this.finish();
            }
        });

        intent_my_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent=new Intent();
                intent.setClass(AttendanceCardingActivity.this,MyHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        vp_3.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout_2.setTabData(mTabEntities);
        tabLayout_2.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Position 1 can only come from a visible tab bar, and the bar is visible only
                // when the statistics fragment exists.
                vp_3.setCurrentItem(position);
                if (position==0){
                    attendance_title.setText("考勤打卡");
                    intent_my_history.setVisibility(View.VISIBLE);
                }
                if (position==1){
                    attendance_title.setText("考勤统计");
                    intent_my_history.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        vp_3.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes; the title and history link change
                // only in onTabSelect.
                tabLayout_2.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on the punch page.
        vp_3.setCurrentItem(0);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Serves the prebuilt fragments from mFragments by position, with page titles from mTitles at
     * the same index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return mFragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }
}
