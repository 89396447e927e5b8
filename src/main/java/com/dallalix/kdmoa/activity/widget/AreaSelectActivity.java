/*
 * Lets the user drill down through administrative areas stored in the local SQLite table t_area,
 * opening one full-size list column per level on top of the previous one and adding a label for
 * each level to a horizontally scrolling strip. showAreas holds one list of areas per open column,
 * and the children of areaFrame and areaStatus line up with it index by index; selectedAreas holds
 * the area picked in each column, in order. Picking an area either opens its children or, once
 * level columns are open or the area has none, returns the picks through ok.
 */
package com.dallalix.kdmoa.activity.widget;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.bean.common.Area;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id = R.layout.widget_area_select)
public class AreaSelectActivity extends KDBaseActivity {
    @InjectView
    ViewGroup areaFrame, areaStatus;

    @InjectView
    HorizontalScrollView scroll;
    SQLiteDatabase db;
    List<List<Area>> showAreas = new ArrayList<>();
    TranslateAnimation next, last;

    @InjectData(key="level")
    int level;

    List<Area> selectedAreas = new ArrayList<>();
    @InjectData(key="defaultVal")
    String defaultVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened once here and closed in finish or onDestroy; createDepts queries it every time a
        // column opens.
        db = SQLiteDatabase.openDatabase(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        {
            // Areas handed over through the application's temporary transport slot become the
            // first entries of selectedAreas.
            List<Area> areaSelected = (List<Area>)getKDApplication().getTmpTransport();
            if( areaSelected != null && areaSelected.size() > 0 ) for( Area k : areaSelected ){
                selectedAreas.add(k);
            }
        }
        {
            // next slides a new column in from the right screen edge, and last slides a closing
            // column out to the right, each over 300 ms.
            next = new TranslateAnimation(getScreenWidth(), 0,0,0);
            next.setDuration(300);
            last = new TranslateAnimation(0, getScreenWidth(),0, 0);
            last.setDuration(300);
        }

        createDepts("0", "中国");
        dealSelectedDepts();

    }

    private void dealSelectedDepts() {
        if( defaultVal == null || defaultVal.equals("") ) return;
        String[] codes = defaultVal.split(",");

        // defaultVal is a comma-separated path of area codes, one per column. Code i is matched
        // only in column i and, when it has children, opens column i+1 for the next code; the last
        // code is never matched. Example: "11,1101,110101" with level 3 records 11 and 1101 and
        // leaves the third column open.
        for( int i = 0 ; i < codes.length - 1 && i < showAreas.size() ; i++ ){
            String code = codes[i];
            //遍历所有 area，selectedAreas
            for( Area r: showAreas.get(i) ){
                if( r.getAreaCode().equals(code) && r.getChildCount() > 0) {
                    selectedAreas.add(r);

                    // Stops opening columns once level columns exist, which also ends the outer
                    // loop early through its showAreas.size() bound.
                    if( showAreas.size() < level ) {
                        createDepts(r.getAreaCode(), r.getAreaName());
                    }
                }
            }
        }

    }

    /**
     * Loads the children of parentCode ordered by area_code, with childCount counting each child's
     * own children; rows whose remark equals the excluded marker value are left out, and ifnull
     * keeps rows with no remark.
     */
    private void createDepts(String parentCode, String areaName) {
        List<Area> areas = new ArrayList<>();
        String sql = "Select t1.area_code,t1.area_name,(select count(1) from t_area t2 where t2.parent_code = t1.area_code and ifnull(t2.remark, '') != '废弃') as childCount From t_area t1 " +
                "where ifnull(t1.remark, '') != '废弃' and t1.parent_code = '"+parentCode+"' order by t1.area_code";
        Cursor c = db.rawQuery(sql, null);
        while(c.moveToNext()) {
            Area d = new Area();
            d.setAreaCode(c.getString(0));
            d.setAreaName(c.getString(1));
            d.setChildCount(c.getInt(2));
            areas.add(d);
        }
        c.close();
        System.out.println(sql);
        // The new list must be appended before MyAdapter is built below, since the adapter fixes
        // its column index from showAreas.size() at construction.
        showAreas.add(areas);


        ListView listView = new ListView(this);
        listView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        listView.setAdapter(new MyAdapter());
        listView.setBackgroundColor(Color.WHITE);
        areaFrame.addView(listView);

        TextView tv = (TextView)this.getLayoutInflater().inflate(R.layout.widget_dept_select_listview_item_textview, null);
        tv.setText(areaName);
        // The tag is this column's index, which changeSelectedDepts parses to know which columns
        // to keep.
        tv.setTag(showAreas.size()-1);
        areaStatus.addView(tv);

        scrollToEnd();
        // The root column appears without animation; every later one slides in.
        if( showAreas.size() != 1 ) listView.startAnimation(next);
    }

    class MyAdapter extends BaseAdapter{
        // level this adapter was created for; fixed at construction
        private int currentDeptLevel = showAreas.size() - 1;

        private int getCurrentDeptLevel(){
            return currentDeptLevel;
        }


        @Override
        public int getCount() {
            return showAreas.get(getCurrentDeptLevel()).size();
        }

        @Override
        public Object getItem(int i) {
            return showAreas.get(getCurrentDeptLevel()).get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if( convertView != null ){
                holder = (ViewHolder)convertView.getTag();
            }else{
                convertView = getLayoutInflater().inflate(R.layout.widget_area_select_listview_item, null);
                holder = createHolder(convertView);
                convertView.setTag(holder);
            }
            bindHolder(convertView, holder, position);
            return convertView;
        }

        private ViewHolder createHolder(View convertView){
            ViewHolder holder = new ViewHolder();
            {
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
            }
            return holder;
        }

        private void bindHolder(View convertView, ViewHolder holder, int position) {
            final Area area = showAreas.get(getCurrentDeptLevel()).get(position);
            holder.name.setText(area.getAreaName());

            if( area.getChildCount() > 0 ){
                holder.arrow.setVisibility(View.VISIBLE);
            }else{
                holder.arrow.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedAreas.add(area);
                    // Drills down while fewer than level columns are open and the area has
                    // children; otherwise finishes through ok. Example with level 3: taps in
                    // columns one and two open columns two and three, and a tap in column three
                    // returns three areas.
                    if (showAreas.size() < level && area.getChildCount() > 0) createDepts(area.getAreaCode(), area.getAreaName());
                    else ok(null);
                }
            });
        }

        class ViewHolder{
            TextView name;
            ImageView arrow;
        }

    }


    /**
     * Keeps columns 0 through the tag's index and removes every later column, its label and its
     * list, walking from the end so lower indices stay valid; selectedAreas is then cut to tag
     * entries, dropping the pick made in the reopened column. Example: four columns and tag 1
     * leave two columns and one selected area.
     */
    public void changeSelectedDepts(View view){
        int tag = Integer.parseInt(view.getTag().toString());
        int i;
        for( i = areaFrame.getChildCount() - 1 ; i > -1 ; i-- ){
            if(i > tag){
                View deptListView = areaFrame.getChildAt(i);
                deptListView.startAnimation(last);
                areaFrame.removeViewAt(i);
                areaStatus.removeViewAt(i);
                showAreas.remove(i);
            }
        }
        //此处要同时摧毁 selectedAreas
        for( i = selectedAreas.size() - 1 ; i >= tag ; i-- ){
            selectedAreas.remove(i);
        }

    }

    @Override
    public void finish() {
        if( db != null ) try{db.close();}catch(Exception e){}
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if( db != null && db.isOpen() ) try{db.close();}catch(Exception e){}
        super.onDestroy();
    }







    /**
     * Posted through a Handler so the scroll runs after the newly added label is laid out; it
     * scrolls the strip to its right end, clamped at 0 when the labels fit.
     */
    private void scrollToEnd(){
        new Handler().post(new Runnable(){
            @Override
            public void run(){
                try{
                    Thread.sleep(10);
                    int left = areaStatus.getMeasuredWidth() - scroll.getWidth();
                    if( left < 0) left = 0;
                    scroll.scrollTo(left, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onBackPressed() {
        // With more than one column open, back closes only the top column by keeping index size-2;
        // from the root column it leaves the screen.
        if(showAreas.size() > 1){
            View v = new View(this);
            v.setTag(showAreas.size()-2);
            changeSelectedDepts(v);
        }else{
            super.onBackPressed();
        }

    }








    /**
     * Needs at least one picked area; the picks go back as JSON under the key "data" with result
     * code 1, and finish then closes the database.
     */
    public void ok(View view) {
        if( selectedAreas.size() == 0 ) {
            KDialogHelper.showToast(this, "请选择行政区");
            return;
        }
        Intent data = new Intent();
        data.putExtra("data", Util4Json.toJson(selectedAreas));
        setResult(1, data);
        finish();
    }
}
