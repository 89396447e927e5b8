/*
 * Two-level department picker backed by a local SQLite database. initDatas opens the database and
 * loads active departments with 4-character codes into the left list; tapping one queries its
 * active children by parentCode and slides in a second panel. Tapping a child, or calling ok with
 * a selection, returns the department as JSON with result code 1. The database handle stays open
 * between queries and is closed in finish or onDestroy, and the selection fields are shared by
 * both adapters and the click handlers.
 */
package com.dallalix.kdmoa.activity.bpm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KDept;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id=R.layout.bpm_dept_select)
public class BpmDeptSelecteActivity extends BpmBaseActivity{
	
	@InjectView
	ListView dept1ListView;
	@InjectView
	ListView dept2ListView;
	
	@InjectView
	View dept2Frame;
	
	List<KDept> dept1s = new ArrayList<KDept>();
	List<KDept> dept2s = new ArrayList<KDept>();
	
	DeptUserSelectAdapter dept1Adapter;
	DeptUserSelectAdapter dept2Adapter;
	
	/**
	 * Slide animations for the second panel, moving between its place and three quarters of the
	 * screen width to the right.
	 */
	TranslateAnimation anim2Close;
	TranslateAnimation anim2Open;
	
	SQLiteDatabase db;
	@Override
	public void finish() {
		if(db!=null){
			try{
				db.close();
			}catch(Exception e){
				
			}
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if(db!=null && db.isOpen()){
			try{
				db.close();
			}catch(Exception e){
				
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatas();
		dept1ListView.setAdapter(dept1Adapter=new DeptUserSelectAdapter(dept1s , 1));
		dept2ListView.setAdapter(dept2Adapter=new DeptUserSelectAdapter(dept2s , 2));
		initOthers();
	}
	
	public void initOthers() {
	    // Integer division runs first: a 1080-pixel screen gives 1080/4 = 270, times 3 = 810
	    // pixels.
	    anim2Close = new TranslateAnimation(0, getScreenWidth()/4*3, 0, 0);
	    anim2Close.setDuration(300);
	    anim2Close.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only when the closing slide ends, so it stays visible while
				// moving; the level-1 toggle reads this visibility.
				dept2Frame.setVisibility(View.GONE);
			}
		});
		
		anim2Open = new TranslateAnimation(getScreenWidth()/4*3, 0, 0, 0);
		anim2Open.setDuration(300);
	}
	
	KDept selectedDept1;
	KDept selectedDept2;
	/**
	 * The department ok returns; opening a top-level department sets it to that parent, so ok
	 * while the panel is open returns the parent unless a child is tapped.
	 */
	KDept selectedDeptFinal;
	private void open(int level,String code) {
		if(level==1){
			dept2s.clear();
			// Parameterized query for active children of the tapped department; it reuses the
			// handle opened in initDatas.
			String sql = "SELECT name,code FROM t_depts where status = 1 and parentCode = ?";
			Cursor c = db.rawQuery(sql, new String[]{String.valueOf(code)});
			while(c.moveToNext()){
				KDept d = new KDept();
				d.setName(c.getString(0));
				d.setCode(c.getString(1));
				dept2s.add(d);
			}
			c.close();
			dept2Frame.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dept2Frame.getLayoutParams();
			// Left margin is a quarter of the screen minus 5 dp, e.g. 270 pixels less 5 dp
			// converted to pixels, so the panel slightly overlaps the first list.
			params.setMargins(getScreenWidth()/4 - Util4Density.dip2px(self(), 5.0F), 0, 0, 0);
			dept2Frame.setLayoutParams(params);
			dept2Frame.startAnimation(anim2Open);
			dept2Adapter.notifyDataSetChanged();
		}
	}
	private void close(int level) {
		if(level==1){
			// Resets any start delay so the closing slide starts at once.
			anim2Close.setStartOffset(0);
			dept2Frame.startAnimation(anim2Close);
		}
	}
	
	public void closeUI(View view) {
		// The view's tag must hold an integer string giving the level; only level 1 has a close
		// action.
		int tag = Integer.parseInt(view.getTag().toString());
		close(tag);
	}
	
	private void initDatas() {
		// Opened once per screen; every later query in open uses this handle.
		db = SQLiteDatabase.openDatabase(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Top-level departments are the active ones whose code is exactly 4 characters long.
		String sql = "SELECT name,code FROM t_depts where status = 1 and length(code) = 4";
		Cursor c = db.rawQuery(sql, null);
		
		while(c.moveToNext()){
			KDept d = new KDept();
			d.setName(c.getString(0));
			d.setCode(c.getString(1));
			dept1s.add(d);
		}
		c.close();
	}
	
	/**
	 * The view argument is not read, so the level-2 click handler calls this with null.
	 */
	public void ok(View v){
		if(selectedDeptFinal!=null){
			Intent data = new Intent();
			data.putExtra("data", Util4Json.toJson(selectedDeptFinal));
			setResult(1,data);
			finish();
		}else{
			KDialogHelper.showToast(this, "还未选择任何部门");
		}
		
	}
	/**
	 * Serves both lists; level decides whether rows show an arrow and what a tap does. It holds
	 * the list by reference, so open's clear-and-add plus notifyDataSetChanged refresh it.
	 */
	class DeptUserSelectAdapter extends BaseAdapter{
		final List<KDept> depts;
		final int level;
		public DeptUserSelectAdapter(List<KDept> deptOrUser,int level) {
			depts = deptOrUser;
			this.level=level;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the holder stored in the recycled row's tag; fresh rows are inflated and
			// tagged once.
			if(convertView!=null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				convertView = getLayoutInflater().inflate(R.layout.widget_user_select_listview_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			}
			bindHolder(convertView,holder,position);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return depts.get(position);
		}

		@Override
		public int getCount() {
			return depts==null?0:depts.size();
		}
		
		private ViewHolder createHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.arrawOrSelect = (ImageView) convertView.findViewById(R.id.arrawOrSelect);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.beSelected=convertView.findViewById(R.id.beSelect);
			holder.beSelectedNot=convertView.findViewById(R.id.beSelectNot);
			return holder;
		}
		private void bindHolder(View convertView,final ViewHolder holder, int position) {
			final KDept dept = depts.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Level-1 taps act as a toggle: with the panel open any top-level tap clears
					// the selection and closes it, so switching to another department takes two
					// taps.
					if(level==1){
						// The redraw this requests runs after the click handler returns, so rows
						// see the selectedDept1 value assigned below.
						dept1Adapter.notifyDataSetChanged();
						if(dept2Frame.getVisibility()==View.VISIBLE){
							selectedDept1=null;
							selectedDeptFinal=null;
							close(level);
						}else{
							selectedDept1=dept;
							selectedDeptFinal=dept;
							open(level,dept.getCode());
						}
					}else{
						// A level-2 tap selects the child and returns it at once through ok.
						selectedDeptFinal=dept;
						ok(null);
					}
				}
			});
			
			holder.name.setText(dept.getName());
			if(level==1){
				holder.arrawOrSelect.setVisibility(View.VISIBLE);
				holder.arrawOrSelect.setImageResource(R.drawable.icon_arrow_right);
			}else{
				holder.arrawOrSelect.setVisibility(View.GONE);
			}
			// Selected rows get the selected icon, indicator and orange text; all others get the
			// unselected look, so every bind resets the recycled view.
			if((level==1&&dept.equals(selectedDept1)) || (level==2&&dept.equals(selectedDept2))){
				holder.icon.setImageResource(R.drawable.bpm_userselect_dept);
				holder.beSelected.setVisibility(View.VISIBLE);
				holder.beSelectedNot.setVisibility(View.GONE);
				holder.name.setTextColor(getResources().getColor(R.color.orange));
			}else{
				holder.icon.setImageResource(R.drawable.bpm_userselect_dept_unselected);
				holder.beSelected.setVisibility(View.GONE);
				holder.beSelectedNot.setVisibility(View.VISIBLE);
				holder.name.setTextColor(getResources().getColor(R.color.textcolor_666));
			}
		}
		
		public class ViewHolder {
			TextView name;
			ImageView icon;
			View beSelected;
			View beSelectedNot;
			ImageView arrawOrSelect;
		}
	}

}
