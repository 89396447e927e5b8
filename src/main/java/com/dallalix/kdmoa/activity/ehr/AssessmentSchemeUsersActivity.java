/*
 * Lists the examinees of one assessment scheme level, with keyword filtering and two sort orders.
 * aus holds the full list from the level passed in. selected is the filtered, sorted list the
 * adapter shows, and query rebuilds it on every keyword change. Tapping a row opens the detail
 * screen with request code 1, and onActivityResult copies a returned level change into the
 * matching row. startOrderby sorts selected by department or by level, and showOrderbys opens and
 * closes the panel that holds the sort choices.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.ehr.AssessmentSchemeLevel;
import com.dallalix.kdmoa.bean.ehr.AssessmentUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@InjectLayout(id=R.layout.ehr_scheme_user)
public class AssessmentSchemeUsersActivity extends EhrBaseActivity{
	
	@InjectView
	TextView title;
	@InjectData(key="title")
	private String titleString;
	@InjectData(key="asl")
	private AssessmentSchemeLevel asl;
	@InjectView(id=R.id.query)
	private View queryBtn;
	@InjectView
	private EditText keywords;
	@InjectView
	View orderByFrame;
	@InjectView
	TextView cond;
	
	/**
	 * Holds the same AssessmentUser objects as aus, because query adds the same references, so a
	 * level set on a row here also changes the entry in aus.
	 */
	List<AssessmentUser> selected=new ArrayList<AssessmentUser>();
	
	@InjectView(id=R.id.app_list)
	ListView listView;
	FastListAdapter adapter;
	
	List<AssessmentUser> aus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(titleString);
		
		aus=asl.getExaminee();
		
		listView.setAdapter(adapter=new FastListAdapter(this, selected, R.layout.ehr_scheme_user_item, AssessmentUser.class){
			@Override
			public void bingHolder(View convertView, final int position,List<View> viewHolder) {
				super.bingHolder(convertView, position, viewHolder);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> data=new HashMap<String, Object>();
						// The row's user pk and the type "psn" become the detail screen's inputs,
						// and request code 1 is what onActivityResult checks.
						data.put("pk", selected.get(position).getUserPK());
						data.put("type", "psn");
						startActivityForResult(AssessmentSchemeUserDetailActivity.class, 1,data);
					}
				});
			}
		});
		
		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing the keyboard action re-queries only when the trimmed keyword is longer
				// than one character; returning false leaves the default editor action in place.
				if(keywords.getText().toString().trim().length()>1){
					query(null);
				}
				return false;
			}
		});
		
		keywords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The query button is enabled only while the field has text, and every edit,
				// including clearing the field, refills the list at once.
				if(s.length()>0){
					queryBtn.setEnabled(true);
				}else{
					queryBtn.setEnabled(false);
				}
				query(null);
			}
		});
		// Starts disabled because the keyword field starts empty; the first query call then fills
		// selected with all of aus.
		queryBtn.setEnabled(false);
		
		query(null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returns result code 1 with pk and changedLv after a saved change; the
		// first row whose user pk matches gets the new level.
		if(requestCode==1&&resultCode==1){
			String pk=data.getStringExtra("pk");
			String changedLv=data.getStringExtra("changedLv");
			for (AssessmentUser assessmentUser : selected) {
				if(assessmentUser.getUserPK().equals(pk)){
					assessmentUser.setUserLevel(changedLv);
					break;
				}
			}
			adapter.notifyDataSetInvalidated();
		}
	}
	public void startOrderby(View v){
		String tag=v.getTag().toString();
		if(tag.equals("dept")){
			Comparator<AssessmentUser> cmp = new Comparator<AssessmentUser>() {
				@Override
				public int compare(AssessmentUser o1, AssessmentUser o2){
					// Departments are ordered by Chinese collation: the two names are sorted as a
					// pair, and o1 comes first if its name sorts first; equal names give 0.
					Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
					String[] strs1 = {o1.getUserDept(), o2.getUserDept()};
					Arrays.sort(strs1, cmp);
					int i = 0;
					if (!(strs1[0].equals(strs1[1]))) {
						if (strs1[0].equals(o1.getUserDept())) i = -1;
						else if (strs1[0].equals(o2.getUserDept())) i = 1;
					}
					return i;
				}
			};
			Collections.sort(selected, cmp);
		}else if(tag.equals("lv")){
			Comparator<AssessmentUser> cmp = new Comparator<AssessmentUser>() {
				@Override
				public int compare(AssessmentUser o1, AssessmentUser o2) {
					// Levels rank A+ 5, A 4, B 3, C 2, D 1 and anything else 0, with the higher
					// rank first; e.g. A (4) against B (3) gives -1, and unknown levels end up
					// last.
					int o1Lv=0;
					int o2Lv=0;
					if(o1.getUserLevel().equals("A+")){
						o1Lv=5;
					}else if(o1.getUserLevel().equals("A")){
						o1Lv=4;
					}else if(o1.getUserLevel().equals("B")){
						o1Lv=3;
					}else if(o1.getUserLevel().equals("C")){
						o1Lv=2;
					}else if(o1.getUserLevel().equals("D")){
						o1Lv=1;
					}
					if(o2.getUserLevel().equals("A+")){
						o2Lv=5;
					}else if(o2.getUserLevel().equals("A")){
						o2Lv=4;
					}else if(o2.getUserLevel().equals("B")){
						o2Lv=3;
					}else if(o2.getUserLevel().equals("C")){
						o2Lv=2;
					}else if(o2.getUserLevel().equals("D")){
						o2Lv=1;
					}
					if(o1Lv>o2Lv)return -1;
					if(o1Lv<o2Lv)return 1;
					return 0;
				}
			};
			Collections.sort(selected, cmp);
		}

		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();
		
		Drawable arrow = getResources().getDrawable(R.drawable.icon_arrow_down);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		arrow.setBounds(0, 0, arrow.getMinimumWidth(),
				arrow.getMinimumHeight());
		cond.setCompoundDrawables(null, null,
				arrow, null);
		cond.setCompoundDrawablePadding(Util4Density.dip2px(this, 5));
		orderByFrame.setVisibility(View.GONE);
		// The tapped option's own text becomes the sort label, so each option view needs a tag of
		// "dept" or "lv" as well as its text; any other tag only updates the label.
		cond.setText(((TextView)v).getText());
	}
	
	public void showOrderbys(View v){
		Drawable arrow;
		// Shows or hides the sort panel and switches the arrow on the label to match.
		if(orderByFrame.getVisibility()==View.GONE){
			//open
			arrow = getResources().getDrawable(R.drawable.icon_arrow_up);
			orderByFrame.setVisibility(View.VISIBLE);
		}else{
			//hide
			arrow = getResources().getDrawable(R.drawable.icon_arrow_down);
			orderByFrame.setVisibility(View.GONE);
		}
		arrow.setBounds(0, 0, arrow.getMinimumWidth(),
				arrow.getMinimumHeight());
		cond.setCompoundDrawables(null, null,
				arrow, null);
		cond.setCompoundDrawablePadding(Util4Density.dip2px(this, 5));
	}
	
	public void query(View v){
		String key=keywords.getText().toString();
		selected.clear();
		// Rebuilding from aus undoes any sort from startOrderby, because rows come back in aus
		// order.
		if(key.equals("")){
			selected.addAll(aus);
		}else{
			// Both sides are upper-cased, so matching on name, department or level ignores case;
			// e.g. "b" matches level "B", and "a" matches both "A" and "A+".
			key=key.toUpperCase();
			for (Iterator iterator = aus.iterator(); iterator.hasNext();) {
				AssessmentUser user= (AssessmentUser) iterator.next();
				if(user.getUserName().toUpperCase().contains(key)||
						user.getUserDept().toUpperCase().contains(key)||
						user.getUserLevel().toUpperCase().contains(key)
						)selected.add(user);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
