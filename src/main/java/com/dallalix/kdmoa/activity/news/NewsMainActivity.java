/*
 * Builds a swipeable news screen with one title tab and one fragment per topic of the current news
 * user. setTitleBars fills titleBarsView and fragmentsList with matching indices. The pager
 * adapter is attached only after that, because it reads fragmentsList. Tapping a tab and swiping
 * both reach changeFragment, which restyles the tabs; swiping also runs MyOnPageChangeListener,
 * which scrolls the title strip using lastIndex and lastIndexForBlueBlock.
 */
package com.dallalix.kdmoa.activity.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseFragmentActivity;
import com.dallalix.kdmoa.bean.news.News;
import com.dallalix.kdmoa.bean.news.NewsUser;
import com.dallalix.kdmoa.bean.news.Topic;
import com.dallalix.kdmoa.widget.KViewPagerForNews;

import java.util.List;

/**
 * 要闻界面。
 */
public class NewsMainActivity extends KDBaseFragmentActivity {

    private int maxCount = 6; //一个标题栏上最多显示的item个数。
    
    private View[] titleBarsView; //标题栏View。
    
    private LinearLayout titlesGroup;
    private KViewPagerForNews mPager; //要闻主体部分View。
    
    private List<Topic> topics;
    private Fragment[] fragmentsList;
    private int lastIndex;
    private int currentIndex;
    
    /**
     * Range 0 to maxCount-1: the slot the selected tab occupies within the visible part of the
     * title strip.
     */
    private int lastIndexForBlueBlock; // 最后blue图块位置。
    
    private int perWidth;
    
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_main);
        super.onCreate(savedInstanceState);
        
        initViews();
        initTitleBars();
    }
    
    private void initTitleBars() {
        NewsUser newsUser = getUserGroup().getNewsUser();
        // Without a news user or topics, no tabs are built and the pager gets no adapter.
        if(newsUser != null) {
            topics = newsUser.getTopics();
            if(topics != null && !topics.isEmpty()) {
                setTitleBars();
                mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
                mPager.setOnPageChangeListener(new MyOnPageChangeListener());
                mPager.setCurrentItem(currentIndex);
            }                
        }
    }

    private void initViews() {
        titlesGroup = (LinearLayout) this.findViewById(R.id.titles);

        mPager = (KViewPagerForNews) this.findViewById(R.id.container);
        // Keeps four pages on each side of the current one alive, so nearby topics are not rebuilt
        // while swiping.
        mPager.setOffscreenPageLimit(4);
    }
    
    /**
     * 根据频道列表设置标题栏。
     */
    private void setTitleBars() {
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // At most maxCount tabs share the screen width, and any extra tabs lie off-screen.
        // Example: 1080 px with 4 topics gives 270 px per tab, and with 10 topics gives 180 px.
        // The caller ensures topics is non-empty, so this never divides by zero.
        perWidth = screenWidth / Math.min(maxCount, topics.size());
        
        titleBarsView = new View[topics.size()];
        fragmentsList = new Fragment[topics.size()];
        
        for (int i = 0; i < titleBarsView.length; i++) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(perWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setBackgroundResource(R.drawable.news_titlebar_background);
            textView.setGravity(Gravity.CENTER);
            textView.setText(topics.get(i).getTopic());
            textView.setTextColor(getResources().getColor(R.color.textcolor_666));
            textView.setTextSize(16);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeFragment(v);
                }
            });

            titlesGroup.addView(textView);
            titleBarsView[i] = textView;
            if (i == 0) {
                textView.setTextColor(this.getResources().getColor(R.color.blue));
                textView.setSelected(true);
            }
            
            if(i == 0) {
                List<News> tmp = null;
                // The first topic's fragment is seeded with the news list held in the
                // application's temporary transport when that object is a List; otherwise it gets
                // null.
                Object resultObject = this.getKDApplication().getTmpTransport();            
                if(resultObject != null && resultObject instanceof List<?>){
                    try {
                        tmp = (List<News>)resultObject;
                    }catch(Exception e) {
                    }
                }
                NewsListFragment newsFragment = NewsListFragment.newInstance(topics.get(i).getId() + "", tmp);
                fragmentsList[i] = newsFragment;
            }else {
                // Topic id 6 gets an image-list fragment, and any other later topic gets a plain
                // news list.
                if(topics.get(i).getId().intValue() != 6){ //普通界面
                    NewsListFragment newsFragment = NewsListFragment.newInstance(topics.get(i).getId() + "");
                    fragmentsList[i] = newsFragment;
                }
                else{ //组图时
                    ImageNewsListFragment newsFragment = ImageNewsListFragment.newInstance(topics.get(i).getId() + "");
                    fragmentsList[i] = newsFragment;
                }
            }
        }
    }

    /**
     * 点击切换查看的新闻类别。
     */
    private void changeFragment(View v) {
        for (int i = 0; i < titleBarsView.length; i++) {
            TextView titlesTextView = (TextView) titleBarsView[i];
            // Tabs are matched by identity: the matching one turns blue and selected, and all
            // others revert to grey.
            if (titlesTextView == v) {
                titlesTextView.setTextColor(this.getResources().getColor(R.color.blue));
                titlesTextView.setSelected(true);
                // Switches without animation. If the page really changes, the pager calls
                // onPageSelected, which runs this method again with the same view.
                mPager.setCurrentItem(i, false);
            } else {
                titlesTextView.setTextColor(this.getResources().getColor(R.color.textcolor_666));
                titlesTextView.setSelected(false);
            }
        }
    }
   
    /** 
     * 响应用户滑动。 
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) { //可以累加移动量。
            changeFragment(titleBarsView[position]);
            
            currentIndex = position;
            // A jump of several pages, as from a tab tap, is folded into a single step. The slot
            // advances by all but one, capped at maxCount-2, and lastIndex is set one behind.
            // Example: lastIndex 0, slot 0, position 3 gives slot 2 and lastIndex 2, and the step
            // below then makes slot 3.
            if(position - lastIndex > 1) {
                int adds = position - lastIndex;
                lastIndexForBlueBlock = Math.min(lastIndexForBlueBlock + adds - 1, maxCount - 2);
                lastIndex = position - 1;
            }else 
            if(lastIndex - position > 1) {
                int subs = lastIndex - position;
                lastIndexForBlueBlock = Math.max(lastIndexForBlueBlock - subs + 1, 1);
                lastIndex = position + 1;
            }
            
            // Moving forward from slot maxCount-2 beyond position maxCount-2 scrolls the strip one
            // tab instead of moving the slot. This stops once the scroll reaches (tabs - maxCount)
            // * perWidth, where the last tab is fully shown; with 10 tabs of 180 px that is 720
            // px.
            if(position > lastIndex && position > maxCount - 2 && lastIndexForBlueBlock == maxCount - 2 && titlesGroup.getScrollX() < (titleBarsView.length - maxCount) * perWidth) {
                titlesGroup.scrollBy(perWidth, 0);
            }else {
                if(position == titleBarsView.length - 1) {
                    lastIndexForBlueBlock = maxCount - 1;
                }else if(position > lastIndex){
                    lastIndexForBlueBlock += position -  lastIndex;
                }
            }
            
            // Moving back from slot 1 while the strip is scrolled scrolls it back one tab,
            // provided at least maxCount tabs remain from position to the end.
            if(position < lastIndex && titlesGroup.getScrollX() > 0 && titleBarsView.length - position >= maxCount && lastIndexForBlueBlock == 1) {
                titlesGroup.scrollBy(-perWidth, 0);
            }else {
                if(position == 0) {
                    lastIndexForBlueBlock = 0;
                }else if(position < lastIndex){
                    lastIndexForBlueBlock -= lastIndex - position;
                }
            }
            lastIndex = position;
        }
    }

    /**各标题对应页面的Adapter。*/
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentsList.length;
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls this only when the FragmentManager does not already hold
            // a fragment for that position.
            return fragmentsList[pos];
        }

        @Override
        public int getItemPosition(Object object) {  //getItemPosition，ViewPager和PagerAdapter可复用的view的查找过程的一环。
            return super.getItemPosition(object);
        } 
    }
}
