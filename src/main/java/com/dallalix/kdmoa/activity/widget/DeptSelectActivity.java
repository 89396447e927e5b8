/*
 * Lets the user choose departments from the local SQLite table t_depts: columns of child
 * departments open one above another from a root, with a label per column in a horizontally
 * scrolling strip, and every row toggles its department in selectedDepts. When tag is 1 the choice
 * is single and a pick returns at once; otherwise any number may be picked. The selection starts
 * from the application's temporary transport slot plus the departments whose ehrPkDept appears in
 * defaultVal. A summary text, a count label and an overlay list with delete buttons mirror
 * selectedDepts through updateSelectedTextView and adapter notifications, and ok returns the
 * selection.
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
import com.dallalix.kdmoa.bean.common.KDept;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id = R.layout.widget_dept_select)
public class DeptSelectActivity extends KDBaseActivity {
    @InjectView
    ViewGroup deptsFrame, deptStatus;

    @InjectView
    HorizontalScrollView scroll;


    SQLiteDatabase db;
    /**
     * One list of departments per open column; the children of deptsFrame and deptStatus line up
     * with it index by index.
     */
    List<List<KDept>> showDepts = new ArrayList<>();
    TranslateAnimation next, last;

    @InjectData(key="tag")
    int tag;

    List<KDept> selectedDepts = new ArrayList<>();
    DeptSelectedShowAdapter deptSelectedAdapter = new DeptSelectedShowAdapter();

    @InjectView(id = R.id.selectedDepts)
    TextView selectedDeptsTextView;

    @InjectView
    TextView selectedNums;

    @InjectView
    View selectedNumsLabel;

    @InjectView
    View alreadySelectedFrame;


    @InjectView
    ListView selUserListView;

    @InjectData(key="defaultVal")
    String defaultVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Single-select mode hides the panel that shows what is already picked.
        if( tag == 1 ) alreadySelectedFrame.setVisibility(View.GONE);

        db = SQLiteDatabase.openDatabase(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Must run after the database is opened, since it queries t_depts for the defaultVal
        // codes.
        dealDefaultSelectedDept();
        {
            next = new TranslateAnimation(getScreenWidth(), 0,0,0);
            next.setDuration(300);
            last = new TranslateAnimation(0, getScreenWidth(),0, 0);
            last.setDuration(300);
        }

        // Root column: departments whose parent code is "01".
        createDepts("01", "科达科技");
        if( selectedDepts.size() == 0 ) selectedNumsLabel.setVisibility(View.GONE);
    }

    private void dealDefaultSelectedDept() {
        //dataAlreadySelectedDepts
        List<KDept> deptSelected = (List<KDept>)getKDApplication().getTmpTransport();
        if( deptSelected != null && deptSelected.size() > 0 ) for( KDept k : deptSelected ){
            selectedDepts.add(k);
        }

        // Without defaultVal only the transported departments are shown in the summary.
        if( defaultVal == null || defaultVal.equals("") ) {
            updateSelectedTextView();
            return;
        }

        String[] codes = defaultVal.split(",");
        StringBuffer buffer = new StringBuffer();
        // Builds one placeholder per code, so "a,b,c" gives "?,?,?" and the codes are bound as
        // query arguments below.
        for( String code : codes ){
            buffer.append("?").append(",");
        }

        // Drops the trailing comma, guarded for a code list that comes back empty.
        if( buffer.length() > 0 ) buffer.deleteCharAt(buffer.length()-1);

        // Matches departments by ehrPkDept, not by code; childCount counts departments whose
        // parentCode is this code. Found rows are appended after any transported ones.
        String sql = "Select code,parentCode,name,ehrPkDept,(select count(1) from t_depts t2 where t2.parentCode = t1.code) as childCount From t_depts t1  " +
                "where t1.ehrPkDept in ("+buffer.toString()+")";
        Cursor c = db.rawQuery(sql, codes);
        while (c.moveToNext()) {
            KDept d = new KDept();
            d.setCode(c.getString(0));
            d.setParentCode(c.getString(1));
            d.setName(c.getString(2));
            d.setEhrPkDept(c.getString(3));
            d.setChildCount(c.getInt(4));

            selectedDepts.add(d);
        }
        c.close();

        updateSelectedTextView();
    }

    /**
     * Loads the children of parentCode ordered by ehrCode, appends them as a new column and adds a
     * label tagged with the column's index; opening a column does not change the selection.
     */
    private void createDepts(String parentCode, String deptName) {
        List<KDept> depts = new ArrayList<>();
        String sql = "Select code,parentCode,name,ehrPkDept,(select count(1) from t_depts t2 where t2.parentCode = t1.code) as childCount From t_depts t1  " +
                "where t1.parentCode = '"+parentCode+"' order by ehrCode";
        Cursor c = db.rawQuery(sql, null);
        while(c.moveToNext()) {
            KDept d = new KDept();
            d.setCode(c.getString(0));
            d.setParentCode(c.getString(1));
            d.setName(c.getString(2));
            d.setEhrPkDept(c.getString(3));
            d.setChildCount(c.getInt(4));

            depts.add(d);
        }
        c.close();
        System.out.println(sql);
        System.out.println("查到部门->" + depts.size());
        showDepts.add(depts);


        ListView listView = new ListView(this);
        listView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        listView.setAdapter(new MyAdapter());
        listView.setBackgroundColor(Color.WHITE);
        deptsFrame.addView(listView);

        TextView tv = (TextView)this.getLayoutInflater().inflate(R.layout.widget_dept_select_listview_item_textview, null);
        tv.setText(deptName);
        tv.setTag(showDepts.size()-1);
        deptStatus.addView(tv);

        scrollToEnd();
        // The root column appears without animation; each later one slides in from the right.
        if( showDepts.size() != 1 ) listView.startAnimation(next);
    }

    class MyAdapter extends BaseAdapter{
        /**
         * Returns the index of the top column at call time, not the column this adapter was
         * created for, so every column's adapter reads the list currently last in showDepts.
         */
        private int getCurrentDeptLevel(){
            return showDepts.size() - 1;
        }


        @Override
        public int getCount() {
            return showDepts.get(getCurrentDeptLevel()).size();
        }

        @Override
        public Object getItem(int i) {
            return showDepts.get(getCurrentDeptLevel()).get(i);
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
                convertView = getLayoutInflater().inflate(R.layout.widget_dept_select_listview_item, null);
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
                holder.showChildDept = convertView.findViewById(R.id.showChildDept);
                holder.checkbox = (ImageView)convertView.findViewById(R.id.checkbox);
            }
            return holder;
        }

        private void bindHolder(View convertView, ViewHolder holder, int position) {
            final KDept dept = showDepts.get(getCurrentDeptLevel()).get(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping toggles membership, tested with List.contains and so with
                    // KDept.equals. In single-select mode a new pick replaces the previous one and
                    // returns immediately through ok.
                    if( selectedDepts.contains(dept) ) {
                        selectedDepts.remove(dept);
                    }else{
                        if( tag == 1 ) selectedDepts.clear();//选择部门，如果是单选，则只保留一个部门

                        selectedDepts.add(dept);

                        if( tag == 1 ) ok(null);
                    }
                    // Refreshes the summary and count, then this column's checkmarks.
                    updateSelectedTextView();
                    notifyDataSetChanged();
                }
            });
            holder.name.setText(dept.getName());
            if( selectedDepts.contains(dept) ){
                holder.checkbox.setImageResource(R.drawable.bpm_radiobutton_checked);
            }else{
                holder.checkbox.setImageResource(R.drawable.bpm_radiobutton_unchecked);
            }

            // The drill-down control shows only for departments with children, and it opens a
            // column with no depth limit.
            if( dept.getChildCount() > 0 ){
                holder.showChildDept.setVisibility(View.VISIBLE);
                holder.showChildDept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createDepts(dept.getCode(), dept.getName());
                    }
                });
            }else{
                holder.showChildDept.setVisibility(View.GONE);
            }
        }

        class ViewHolder{
            TextView name;
            ImageView checkbox;
            View showChildDept;
        }

    }


    /**
     * Keeps columns 0 through the tag's index and removes every later column, label and list from
     * the end so indices stay valid; the selection is left untouched. The local tag shadows the
     * field of the same name.
     */
    public void changeSelectedDepts(View view){
        int tag = Integer.parseInt(view.getTag().toString());
        for( int i = deptsFrame.getChildCount() - 1 ; i > -1 ; i-- ){
            if(i > tag){
                View deptListView = deptsFrame.getChildAt(i);
                deptListView.startAnimation(last);
                deptsFrame.removeViewAt(i);
                deptStatus.removeViewAt(i);
                showDepts.remove(i);
            }
        }
    }

    @Override
    public void finish() {
        // finish closes the database; onDestroy closes it again only if still open, and errors
        // from either close are ignored.
        if( db != null ) try{db.close();}catch(Exception e){}
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if( db != null && db.isOpen() ) try{db.close();}catch(Exception e){}
        super.onDestroy();
    }


    /**
     * Joins the picked names with commas, so three departments A, B and C read "A,B,C"; the count
     * label shows the size, or is hidden when nothing is picked.
     */
    private void updateSelectedTextView(){
        StringBuffer sb = new StringBuffer();
        for( int i = 0 ; i < selectedDepts.size() ; i++ ){
            KDept dept = selectedDepts.get(i);
            sb.append(dept.getName());

            if( i < selectedDepts.size() - 1 ) sb.append(",");
        }
        selectedDeptsTextView.setText(sb.toString());

        if( selectedDepts.size() > 0 ){
            selectedNumsLabel.setVisibility(View.VISIBLE);
            selectedNums.setText(""+selectedDepts.size());
        }else{
            selectedNumsLabel.setVisibility(View.GONE);
        }
    }


    public void closeSelectedDeptShow(View view){
        findViewById(R.id.mask).setVisibility(View.GONE);
    }

    /**
     * The overlay list, backed by deptSelectedAdapter, opens only when something is picked.
     */
    public void showDeptSelectedUI(View view){
        if( selectedDepts.size() == 0 ) {
            KDialogHelper.showToast(this, "未选择任何人员");
        }else {
            selUserListView.setAdapter(deptSelectedAdapter);
            findViewById(R.id.mask).setVisibility(View.VISIBLE);
        }
    }



    /**
     * Lists selectedDepts live for the overlay, each row with a delete button.
     */
    class DeptSelectedShowAdapter extends BaseAdapter{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if( convertView == null ){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.faq_ask_ats_item, null);
                convertView.setTag(holder);

                holder.del = (ImageView)convertView.findViewById(R.id.del);
                holder.name = (TextView)convertView.findViewById(R.id.name);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.name.setText(selectedDepts.get(position).getName());
            {
                // The delete button carries the department's ehrPkDept; a click removes the first
                // selected department with that value, then refreshes the overlay, every column
                // list, the summary and count, and closes the overlay once the selection is empty.
                holder.del.setTag(selectedDepts.get(position).getEhrPkDept());
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String ehrPkDept = view.getTag().toString();
                        for( int i = 0 ; i < selectedDepts.size(); i++ ){
                            if( ehrPkDept.equals(selectedDepts.get(i).getEhrPkDept()) ){
                                selectedDepts.remove(i);
                                break;
                            }
                        }
                        //去除选中效果
                        deptSelectedAdapter.notifyDataSetChanged();
                        //adapter notify
                        for( int i = 0 ; i < deptsFrame.getChildCount() ; i++ ){
                            // Each child of deptsFrame is a ListView added by createDepts, so the
                            // cast holds.
                            ListView listView = (ListView)deptsFrame.getChildAt(i);
                            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                        }

                        updateSelectedTextView();

                        if( selectedDepts.size() == 0 ) closeSelectedDeptShow(null);
                    }
                });
            }
            return convertView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return selectedDepts.get(i);
        }

        @Override
        public int getCount() {
            return selectedDepts.size();
        }

        class ViewHolder{
            ImageView del;
            TextView name;
        }
    }
    /**
     * Posted through a Handler so it runs after the new label is laid out; scrolls the strip to
     * its right end, clamped at 0 when the labels fit.
     */
    private void scrollToEnd(){
        new Handler().post(new Runnable(){
            @Override
            public void run(){
                try{
                    Thread.sleep(10);
                    int left = deptStatus.getMeasuredWidth() - scroll.getWidth();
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
        // With more than one column open, back closes only the top column; from the root column it
        // leaves the screen.
        if(showDepts.size() > 1){
            View v = new View(this);
            v.setTag(showDepts.size()-2);
            changeSelectedDepts(v);
        }else{
            super.onBackPressed();
        }

    }


    /**
     * Needs at least one department; the selection goes back as JSON under the key "data" with
     * result code 1.
     */
    public void ok(View view){
        if( selectedDepts.size() == 0 ) {
            KDialogHelper.showToast(this, "请选择部门");
            return;
        }
        Intent data = new Intent();
        data.putExtra("data", Util4Json.toJson(selectedDepts));
        setResult(1, data);
        finish();
    }
}
