/*
 * Lets the user pick people from a local SQLite database of users and departments, then returns
 * them to the caller as JSON. Three tabs switch between panes: a three-level department browser, a
 * query pane, and a list of recently picked users kept in shared preferences. Every adapter, and
 * the handler built on selectViewGroup, toggles entries in the shared selectedUsers list and then
 * calls updateSelected to refresh the summary. ok merges the picks into the recent list (keeping
 * at most 10), puts them in the result intent with result code 1 and finishes. When tag is 1, the
 * first pick finishes the screen at once.
 */
package com.dallalix.kdmoa.activity.widget;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.UserSelectHandler;
import com.dallalix.kdmoa.bean.common.KDept;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择人员
 */
@InjectLayout(id = R.layout.widget_user_select)
public class UserSelectActivity extends KDBaseActivity {

	/**
	 * Hidden in onCreate when tag is 1, because single mode never shows an accumulated selection.
	 */
	@InjectView
	View alreadySelectedFrame;

	/**
	 * dept1 to dept3 list the three browsing levels, selUserListView lists current picks inside
	 * the mask overlay, and commonListView lists recent picks.
	 */
	@InjectView
	ListView dept1ListView, dept2ListView, dept3ListView, selUserListView,
			commonListView;
	@InjectView
	TextView selectedNums;
	/**
	 * After any tab click, exactly one of these three panes is visible.
	 */
	@InjectView
	ViewGroup query4Dept, query4Cond, query4Common;
	@InjectView
	View selectedNumsLabel;
	/**
	 * The active tab is disabled and shows white text; the other two are enabled and show #009be1
	 * text.
	 */
	@InjectView
	TextView typeDept, typeQuery, typeCommom;

	@InjectView(id = R.id.selectedUsers)
	TextView selectedUsersTextView;

	/**
	 * Comma-separated user codes to preselect; for example "a,b" turns into two bind placeholders
	 * in dealDefaultSelectedUser.
	 */
	@InjectData(key = "defaultVal")
	String defaultVal;
	/**
	 * When 1, user queries drop the status = 1 filter, so users of any status are listed;
	 * department queries always keep that filter.
	 */
	@InjectData(key = "isDiMission")
	int isDiMission;

	/**
	 * 1: 单选，选中后立即完成
	 */
	@InjectData(key = "tag")
	int tag;


	/**
	 * Sliding panes for levels 2 and 3; their visibility is the open/closed state that the click
	 * and touch handlers test.
	 */
	@InjectView
	View dept2Frame, dept3Frame;

	
	/**
	 * Opened in initDatas and used by every query; closed in finish or onDestroy.
	 */
	SQLiteDatabase db;

	/**
	 * 已选部门1
	 */
	KDept selectedDept1;
	/**
	 * 已选部门2
	 */
	KDept selectedDept2;

	/**
	 * dept1s holds only KDept rows, dept2s holds users followed by sub-departments, and dept3s
	 * holds only users; adapters share these lists by reference, so they are cleared, refilled and
	 * then notified.
	 */
	List<Object> dept1s = new ArrayList<Object>();
	List<Object> dept2s = new ArrayList<Object>();
	List<Object> dept3s = new ArrayList<Object>();

	/**
	 * 已选用户
	 */
	List<KUser> selectedUsers = new ArrayList<KUser>();;

	/**
	 * 常用选人
	 */
	List<KUser> commonSelectedUsers = new ArrayList<KUser>();

	DeptUserSelectAdapter dept1Adapter, dept2Adapter, dept3Adapter;

	UserSelectedAdapter userSelectedAdapter;

	CommonUserSelectedAdapter commonUserSelectedAdapter;
	
	
	/**
	 * Closes the database before finishing; onDestroy closes it again only if it is still open.
	 */
	@Override
	public void finish() {
		if(db != null){
			try {db.close();} catch (Exception e) {}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) {
			try {db.close();} catch (Exception e) {}
		}
		super.onDestroy();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (tag == 1) {
			alreadySelectedFrame.setVisibility(View.GONE);
		}

		// Must run before dealDefaultSelectedUser, since it opens the database that method
		// queries.
		initDatas();
		dealDefaultSelectedUser();
		// The handler reports a pick through handleSelected, which toggles membership the same way
		// the list rows do.
		new UserSelectHandler(this,findViewById(R.id.selectViewGroup),isDiMission) {

			@Override
			public void handleSelected(KUser u) {
				if (selectedUsers.contains(u)) {
					selectedUsers.remove(u);
				} else {
					selectedUsers.add(u);
				}
				updateSelected();
				
				// In single mode the toggle result is replaced by just u, so clicking an already
				// selected user still returns that user.
				if (tag == 1) { 
					selectedUsers.clear();
					selectedUsers.add(u);
					ok(null); 
				}
			}
		};

		// The level number passed here decides what a row click opens or closes.
		dept1ListView.setAdapter(dept1Adapter = new DeptUserSelectAdapter(
				dept1s, 1));
		dept2ListView.setAdapter(dept2Adapter = new DeptUserSelectAdapter(
				dept2s, 2));
		dept3ListView.setAdapter(dept3Adapter = new DeptUserSelectAdapter(
				dept3s, 3));

		selUserListView.setAdapter(userSelectedAdapter = new UserSelectedAdapter());
		commonListView.setAdapter(commonUserSelectedAdapter = new CommonUserSelectedAdapter());

		{
			// Recent picks saved by ok; null when nothing has been saved yet, in which case the
			// list stays empty.
			String json = getSharedPreferences().getString("commonUser", null);
			if (json != null) {
				@SuppressWarnings("unchecked")
				List<KUser> l = (List<KUser>) Util4Json
						.toObject(json, KUser.class);
				commonSelectedUsers.addAll(l);
			}
		}
		addListeners();
		initOthers();

		if (selectedUsers.size() == 0) {
			selectedNumsLabel.setVisibility(View.GONE);
		}

	}

	/**
	 * Preselects from two sources in order: a list handed over through the application's tmp
	 * transport, then the defaultVal codes; entries are appended without any duplicate check.
	 */
	private void dealDefaultSelectedUser() {

		@SuppressWarnings("unchecked")
		List<KUser> usersOld = (List<KUser>) getKDApplication()
				.getTmpTransport();
		if (usersOld != null && usersOld.size() > 0) {
			for (KUser u : usersOld) {
				selectedUsers.add(u);
			}
		}

		if (defaultVal != null && !defaultVal.equals("")) {
			// One placeholder per code, so "a,b,c" gives "?,?,?" and the codes go in as bind
			// arguments; splitting a non-empty string always yields at least one code, so the
			// trailing comma is always removed.
			String[] codes = defaultVal.split(",");

			StringBuffer codeBuffer = new StringBuffer();
			for (String code : codes) {
				codeBuffer.append("?").append(",");
			}
			if (codeBuffer.length() > 0) {
				codeBuffer.deleteCharAt(codeBuffer.length() - 1);
			} 
			String sql;
			if(isDiMission == 1){
				sql = "SELECT name,account,dept,code FROM t_users where 1 = 1 and code in("
						+ codeBuffer.toString() + ")";
			}else{
				sql = "SELECT name,account,dept,code FROM t_users where status = 1 and code in("
						+ codeBuffer.toString() + ")";
			}

			// Rows come back in database order, not in the order the codes appear in defaultVal.
			Cursor c = db.rawQuery(sql, codes);
			while (c.moveToNext()) {
				KUser d = new KUser();
				d.setName(c.getString(0));
				d.setAccount(c.getString(1));
				d.setDept(c.getString(2));
				d.setCode(c.getString(3));
				selectedUsers.add(d);
			}
			c.close();
		}

		updateSelected();
	}

	public void addListeners() {
		// Touching the level-2 list while level 3 is open clears the level-2 highlight and slides
		// level 3 away; returning false lets the list still scroll and click.
		dept2ListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dept3Frame.getVisibility() == View.VISIBLE) {
					selectedDept2 = null;
					dept2Adapter.notifyDataSetChanged();
					close(2);
				}

				return false;
			}
		});

		// Hides the keyboard of the keywords field before switching to the department pane.
		typeDept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hiddenKeyboard((EditText) UserSelectActivity.this
						.findViewById(R.id.keywords));
				
				typeDept.setEnabled(false);
				typeDept.setTextColor(Color.parseColor("#ffffff"));
				typeQuery.setEnabled(true);
				typeQuery.setTextColor(Color.parseColor("#009be1"));
				typeCommom.setEnabled(true);
				typeCommom.setTextColor(Color.parseColor("#009be1"));

				query4Dept.setVisibility(View.VISIBLE);
				query4Cond.setVisibility(View.GONE);
				query4Common.setVisibility(View.GONE);
			}
		});
		typeCommom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hiddenKeyboard((EditText) UserSelectActivity.this
						.findViewById(R.id.keywords));
				
				typeCommom.setEnabled(false);
				typeCommom.setTextColor(Color.parseColor("#ffffff"));
				typeDept.setEnabled(true);
				typeDept.setTextColor(Color.parseColor("#009be1"));
				typeQuery.setEnabled(true);
				typeQuery.setTextColor(Color.parseColor("#009be1"));
				

				query4Dept.setVisibility(View.GONE);
				query4Cond.setVisibility(View.GONE);
				query4Common.setVisibility(View.VISIBLE);
			}
		});
		// Unlike the other two tabs, this one leaves the keyboard as it is.
		typeQuery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeDept.setEnabled(true);
				typeDept.setTextColor(Color.parseColor("#009be1"));
				typeQuery.setEnabled(false);
				typeQuery.setTextColor(Color.parseColor("#ffffff"));
				typeCommom.setEnabled(true);
				typeCommom.setTextColor(Color.parseColor("#009be1"));
				

				query4Dept.setVisibility(View.GONE);
				query4Cond.setVisibility(View.VISIBLE);
				query4Common.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * Animation distances come from screen width with integer division first; for a 1080 px width,
	 * level 3 moves 540 px and level 2 moves 1080 / 4 * 3 = 810 px. Close animations hide their
	 * frame when they end; open animations need no listener, because open makes the frame visible
	 * before starting them.
	 */
	public void initOthers() {
		// 动画
		anim3Close = new TranslateAnimation(0, getScreenWidth() / 2, 0, 0);
		anim3Close.setDuration(300);
		anim3Close.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dept3Frame.setVisibility(View.GONE);
			}
		});

		anim2Close = new TranslateAnimation(0, getScreenWidth() / 4 * 3, 0, 0);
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
				dept2Frame.setVisibility(View.GONE);
			}
		});
		anim2Open = new TranslateAnimation(getScreenWidth() / 4 * 3, 0, 0, 0);
		anim2Open.setDuration(300);
		anim3Open = new TranslateAnimation(getScreenWidth() / 2, 0, 0, 0);
		anim3Open.setDuration(300);
	}

	/**
	 * Assigned in initOthers, which onCreate calls before any row can be clicked, so open and
	 * close always find them set.
	 */
	TranslateAnimation anim2Open, anim3Open, anim3Close, anim2Close;

	/**
	 * 打开，即列下一级数据
	 */
	private void open(int level, String code) {

		// Level 1 fills the level-2 pane: first the users whose deptCode equals the code, sorted
		// by py, then the active child departments in descending code order.
		if (level == 1) {
			dept2s.clear();

			// 1)先加载用户数据
			String sql;
			if(isDiMission == 1){
				sql = "SELECT name,account,dept,code FROM t_users where 1 = 1 and deptCode = ? order by py";
			}else{
				sql = "SELECT name,account,dept,code FROM t_users where status = 1 and deptCode = ? order by py";
			}
			Cursor c = db.rawQuery(sql, new String[] { code });
			while (c.moveToNext()) {
				KUser d = new KUser();
				d.setName(c.getString(0));
				d.setAccount(c.getString(1));
				d.setDept(c.getString(2));
				d.setCode(c.getString(3));
				dept2s.add(d);
			}
			c.close();

			// 2)后加载部门数据
			sql = "SELECT name,code FROM t_depts where status = 1 and parentCode = ? order by code desc";
			c = db.rawQuery(sql, new String[] { code });
			while (c.moveToNext()) {
				KDept d = new KDept();
				d.setName(c.getString(0));
				d.setCode(c.getString(1));
				dept2s.add(d);
			}
			c.close();

			// Places the pane at a quarter of the screen width minus 5 dp, overlapping the level-1
			// list; for a 1080 px width at density 3 the margin is 270 - 15 = 255 px.
			dept2Frame.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dept2Frame
					.getLayoutParams();
			params.setMargins(getScreenWidth() / 4
					- Util4Density.dip2px(self(), 5), 0, 0, 0);
			dept2Frame.setLayoutParams(params);
			dept2Frame.startAnimation(anim2Open);
			dept2Adapter.notifyDataSetChanged();

			return;
		}

		// Any other level fills level 3 with users only, matched on the first six characters of
		// deptCode, so users of deeper departments sharing that prefix appear too; a code longer
		// or shorter than six characters matches nothing.
		dept3s.clear();;
		String sql;
		if(isDiMission == 1){
			sql = "SELECT name,account,dept,code FROM t_users where 1 = 1 and substr(deptCode,1,6) = ?  order by py";	
		}else{
			sql = "SELECT name,account,dept,code FROM t_users where status = 1 and substr(deptCode,1,6) = ?  order by py";
		}
		Cursor c = db.rawQuery(sql, new String[] { code });
		while (c.moveToNext()) {
			KUser d = new KUser();
			d.setName(c.getString(0));
			d.setAccount(c.getString(1));
			d.setDept(c.getString(2));
			d.setCode(c.getString(3));
			dept3s.add(d);
		}
		c.close();
		dept3Frame.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dept3Frame
				.getLayoutParams();
		// Level 3 starts at half the screen width minus 5 dp.
		params.setMargins(
				getScreenWidth() / 2 - Util4Density.dip2px(self(), 5), 0, 0, 0);
		dept3Frame.setLayoutParams(params);
		dept3Frame.startAnimation(anim3Open);
		dept3Adapter.notifyDataSetChanged();
	}

	/**
	 * 关闭level层
	 */
	private void close(int level) {
		// With level 3 open, both panes slide out and level 2 is delayed by half its 300 ms
		// duration; otherwise the offset is reset to 0, because the same animation object keeps
		// the offset from its previous run.
		if (level == 1) {
			if (dept3Frame.getVisibility() == View.VISIBLE) {
				anim2Close.setStartOffset(anim2Close.getDuration() / 2);
				dept2Frame.startAnimation(anim2Close);
				dept3Frame.startAnimation(anim3Close);
			} else {
				anim2Close.setStartOffset(0);
				dept2Frame.startAnimation(anim2Close);
			}
		} else if (level == 2) {
			// Closing level 2 only acts on the level-3 pane, and only when that pane is shown.
			if (dept3Frame.getVisibility() == View.VISIBLE) {
				dept3Frame.startAnimation(anim3Close);
			}
		}
	}

	/**
	 * The clicked view's tag must hold a numeric string such as "1"; parseInt throws for anything
	 * else.
	 */
	public void closeUI(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		close(tag);
	}

	/**
	 * Joins names with commas, for example "A,B,C", and shows the count label only when at least
	 * one user is selected.
	 */
	private void updateSelected() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selectedUsers.size(); i++) {
			KUser user = selectedUsers.get(i);
			sb.append(user.getName());
			if (i < selectedUsers.size() - 1) {
				sb.append(",");
			}
		}

		selectedUsersTextView.setText(sb.toString());

		if (selectedUsers.size() > 0) {
			selectedNumsLabel.setVisibility(View.VISIBLE);
			selectedNums.setText(selectedUsers.size() + "");
		} else {
			selectedNumsLabel.setVisibility(View.GONE);
		}
	}


	private void initDatas() {
		// Opens an existing database file without the create flag; all queries in this activity go
		// through this handle, closed in finish or onDestroy.
		db = SQLiteDatabase.openDatabase(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		//一级部门
		String sql = "SELECT name,code FROM t_depts where status = 1 and length(code) = 4 order by code";
		// Level-1 departments are the active ones with four-character codes, in ascending order.
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			KDept d = new KDept();
			d.setName(c.getString(0));
			d.setCode(c.getString(1));
			dept1s.add(d);
		}
		c.close();
		
	}
	
	

	/**
	 * 完成
	 */
	public void ok(View view) {
		// An empty selection only shows a toast; no result is set and the screen stays open.
		String msg = "请选择人员";
		if (selectedUsers.size() == 0) {
			KDialogHelper.showToast(this, msg);
			return;
		}

		// 保存到常用选人
		if (selectedUsers != null && selectedUsers.size() > 0) {
			// Merges in the picks not already present, judged by KUser equality, appending them at
			// the end so they count as newest.
			for (int i = 0; i < selectedUsers.size(); i++) {
				KUser user = selectedUsers.get(i);
				if (!commonSelectedUsers.contains(user)) {
					commonSelectedUsers.add(user);
				}
			}
		}
		// Keeps the last 10 entries. New users were appended at the end, so with 9 stored and 3
		// new the list reaches 12 and the 2 oldest entries are dropped.
		while (commonSelectedUsers.size() > 10) {
			commonSelectedUsers.remove(0);
		}
		// commit writes the recent list synchronously before the result is built.
		getSharedPreferences().edit()
				.putString("commonUser", Util4Json.toJson(commonSelectedUsers))
				.commit();

		// The caller receives result code 1 and the picks as a JSON array under the key "data".
		Intent data = new Intent();
		data.putExtra("data", Util4Json.toJson(selectedUsers));
		setResult(1, data);
		finish();
		hiddenKeyboard();
	}

	/**
	 * Shows a mixed list of departments and users for one browsing level; a department row opens
	 * or closes the next level, and a user row toggles selection.
	 */
	class DeptUserSelectAdapter extends BaseAdapter {

		final List<Object> deptsOrUsers;
		final int level;

		public DeptUserSelectAdapter(List<Object> deptOrUser, int level) {
			deptsOrUsers = deptOrUser;
			this.level = level;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their holder in the view tag, so views are looked up only when a
			// row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.widget_user_select_listview_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			}
			bindHolder(convertView, holder, position);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return deptsOrUsers.get(position);
		}

		@Override
		public int getCount() {

			return deptsOrUsers == null ? 0 : deptsOrUsers.size();

		}

		public class ViewHolder {
			TextView name;
			ImageView arrawOrSelect, icon;
			View beSelected, beSelectedNot;
		}

		private ViewHolder createHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.arrawOrSelect = (ImageView) convertView
					.findViewById(R.id.arrawOrSelect);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.beSelected = convertView.findViewById(R.id.beSelect);
			holder.beSelectedNot = convertView.findViewById(R.id.beSelectNot);
			return holder;
		}

		private void bindHolder(View convertView, ViewHolder holder,
				int position) {
			final Object obj = deptsOrUsers.get(position);
			// Level 3 never contains departments, so the else branch below only runs for level 2.
			// A click toggles: if the next pane is open it is closed and the highlight cleared,
			// otherwise this department is highlighted and its children are opened.
			if (obj instanceof KDept) {
				final KDept d = (KDept) obj;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (level == 1) {
							dept1Adapter.notifyDataSetChanged();
							if (dept2Frame.getVisibility() == View.VISIBLE) {
								selectedDept1 = null;
								close(level);
							} else {
								selectedDept1 = d;
								open(level, d.getCode());
							}
						} else {
							dept2Adapter.notifyDataSetChanged();
							if (dept3Frame.getVisibility() == View.VISIBLE) {
								selectedDept2 = null;
								close(level);
							} else {
								selectedDept2 = d;
								open(level, d.getCode());
							}
						}
					}
				});

				// 设置名称 图标
				holder.name.setText(d.getName());
				holder.arrawOrSelect
						.setImageResource(R.drawable.icon_arrow_right);
				// Only the department currently opened at its own level is highlighted in orange
				// with the selected marker.
				if ((level == 1 && d.equals(selectedDept1))
						|| (level == 2 && d.equals(selectedDept2))) {
					holder.icon
							.setImageResource(R.drawable.bpm_userselect_dept);
					holder.beSelected.setVisibility(View.VISIBLE);
					holder.beSelectedNot.setVisibility(View.GONE);
					holder.name.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					holder.icon
							.setImageResource(R.drawable.bpm_userselect_dept_unselected);
					holder.beSelected.setVisibility(View.GONE);
					holder.beSelectedNot.setVisibility(View.VISIBLE);
					holder.name.setTextColor(getResources().getColor(
							R.color.textcolor_666));
				}

			} else {// user：提供勾选功能
				// Toggles the user; at level 2 it also slides level 3 away and clears the level-2
				// highlight, and in single mode it finishes with just this user.
				final KUser user = (KUser) obj;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedUsers.contains(user)) {
							selectedUsers.remove(user);
						} else {
							selectedUsers.add(user);
						}
						
						updateSelected();
						
						if (level == 2) {
							close(2); // 关闭第二层
							selectedDept2 = null; // 第二层清除选择部门
							dept2Adapter.notifyDataSetChanged();
						} else if (level == 3) {
							dept3Adapter.notifyDataSetChanged();
						}

						if(tag == 1){
							selectedUsers.clear(); 
							selectedUsers.add(user); 
							ok(null); 
						}
					}
				});

				holder.name.setText(user.getName());
				holder.icon.setImageResource(R.drawable.bpm_userselect_user);
				holder.name.setTextColor(getResources().getColor(
						R.color.textcolor_666));
				holder.beSelected.setVisibility(View.GONE);
				holder.beSelectedNot.setVisibility(View.VISIBLE);
				// The check icon follows membership in selectedUsers, tested with contains and so
				// with KUser equality.
				if (selectedUsers.contains(user)) {
					holder.arrawOrSelect.setImageResource(R.drawable.bpm_selected);
				} else {
					holder.arrawOrSelect.setImageResource(R.drawable.bpm_selected_not);
				}
			}
		}
	}

	/**
	 * 人员已选
	 */
	class UserSelectedAdapter extends BaseAdapter {

		/**
		 * Rows in the overlay show the name with the department in full-width parentheses.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.faq_ask_ats_item, null);
				convertView.setTag(holder);
				holder.del = (ImageView) convertView.findViewById(R.id.del);
				holder.name = (TextView)convertView.findViewById(R.id.name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(selectedUsers.get(position).getName()+"（"+selectedUsers.get(position).getDept()+"）"); 
			// Removal matches on account, not equality: the first selected user with the tagged
			// account is dropped. All adapters are then refreshed so their check icons update, and
			// the overlay closes once nothing is left.
			holder.del.setTag(selectedUsers.get(position).getAccount());
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String account = v.getTag().toString();
					for (int i = 0; i < selectedUsers.size(); i++) {
						if (account.equals(selectedUsers.get(i).getAccount())) {
							selectedUsers.remove(i);
							break;
						}
					}

					userSelectedAdapter.notifyDataSetChanged();

					dept1Adapter.notifyDataSetChanged();
					dept2Adapter.notifyDataSetChanged();
					dept3Adapter.notifyDataSetChanged();

					updateSelected();

					if (selectedUsers.size() == 0) {
						closeSelectedUserShow(null);
					}
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return selectedUsers.get(position);
		}

		@Override
		public int getCount() {
			return selectedUsers.size();
		}

		class ViewHolder {
			ImageView del;
			TextView name;
		}
	}
	/**
	 * 常用选人
	 */
	class CommonUserSelectedAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return commonSelectedUsers.get(position);
		}

		@Override
		public int getCount() {
			return commonSelectedUsers.size();
		}

		/**
		 * Reuses the same row layout and the same holder pattern as the department browser.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.widget_user_select_listview_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			}
			bindHolder(convertView, holder, position);
			return convertView;
		}

		public class ViewHolder {
			TextView name;
			ImageView arrawOrSelect, icon;
			View beSelected, beSelectedNot;
		}

		private ViewHolder createHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.arrawOrSelect = (ImageView) convertView
					.findViewById(R.id.arrawOrSelect);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.beSelected = convertView.findViewById(R.id.beSelect);
			holder.beSelectedNot = convertView.findViewById(R.id.beSelectNot);
			return holder;
		}

		private void bindHolder(View convertView, ViewHolder holder,final int position) {
			
			// Toggles the recent user and redraws this list so its check icon updates; in single
			// mode ok also puts this user back into the recent list.
			final KUser user = commonSelectedUsers.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedUsers.contains(user)) {
						selectedUsers.remove(user);
					} else {
						selectedUsers.add(user);
					}
					
					updateSelected();
					
					if(tag == 1){
						selectedUsers.clear(); 
						selectedUsers.add(user); 
						ok(null); 
					}
					
					commonUserSelectedAdapter.notifyDataSetChanged();
				}
			});

			holder.name.setText(user.getName());
			holder.icon.setImageResource(R.drawable.bpm_userselect_user);
			holder.name.setTextColor(getResources().getColor(
					R.color.textcolor_666));
			holder.beSelected.setVisibility(View.GONE);
			holder.beSelectedNot.setVisibility(View.VISIBLE);
			if (selectedUsers.contains(user)) {
				holder.arrawOrSelect.setImageResource(R.drawable.bpm_selected);
			} else {
				holder.arrawOrSelect
						.setImageResource(R.drawable.bpm_selected_not);
			}

		}
	}

	/**
	 * Hides the overlay that holds the selected-user list.
	 */
	public void closeSelectedUserShow(View view) {
		findViewById(R.id.mask).setVisibility(View.GONE);
	}

	/**
	 * With nothing selected it only shows a toast; otherwise it shows the overlay and refreshes
	 * its list.
	 */
	public void showUserSelectedUI(View view) {
		if (selectedUsers.size() == 0) {
			KDialogHelper.showToast(this, "未选择任何人员");
			return;
		}
		findViewById(R.id.mask).setVisibility(View.VISIBLE);
		userSelectedAdapter.notifyDataSetChanged();
	}

}
