/*
 * A dialog-style screen where the user picks one or more people to pass a leave request on to. The
 * caller puts a list of EhrUser in the application's temporary slot, and the adapter keeps a
 * position-to-checked map that a row tap toggles before redrawing. fix gathers the checked users
 * and refuses an empty choice with an alert. Otherwise it puts the chosen list back in the
 * temporary slot, sets result 1 and finishes. cancle just finishes without a result.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 请休假界面 -- 流转给
 * 
 */
public class FlowToDialogActivity extends EhrBaseActivity{
	
	private ListView flowToListView = null;
	private FlowToListAdapter adapter = null;
	private List<EhrUser> users;
	private List<EhrUser> selectedUsers = new ArrayList<EhrUser>();
    
    protected void onCreate(Bundle savedInstanceState) {
    	isStatusBarCanSetColor(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ehr_leave_flow_to_list);
        super.onCreate(savedInstanceState);
        initViews();
        initOthers(savedInstanceState);
    }
    
    public void initViews(){
    	flowToListView = (ListView) findViewById(R.id.flow_list);
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	// The list takes half the screen height, e.g. 960 px on a 1920 px screen.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,dm.heightPixels/2);
	    // The margin is 10 dp converted to pixels on the left, top and right; the bottom margin is
	    // 0.
	    int Margin = Util4Density.dip2px(FlowToDialogActivity.this, 10);
	    params.setMargins(Margin, Margin, Margin, 0);
    	flowToListView.setLayoutParams(params);
    }
    
    @SuppressWarnings("unchecked")
    public void initOthers(Bundle savedInstanceState){
    	// The adapter's constructor reads users.size(), so users must be taken from the slot
    	// before the adapter is built. The caller must have stored the list first.
    	users = (List<EhrUser>) getKDApplication().getTmpTransport();
    	adapter = new FlowToListAdapter();
		flowToListView.setAdapter(adapter);
    }
    
    /**
     * 确定
     * @param view
     */
    public void fix(View view){
    	// The order of selected users follows the HashMap's key iteration, which HashMap does not
    	// specify, so it may differ from the list order.
    	Set<Integer> set = adapter.checked.keySet();
    	for (Integer checkedItem : set) {
    		if (adapter.checked.get(checkedItem)) {
    			selectedUsers.add(users.get(checkedItem));
			}
		}
    	
    	// With nothing checked, an alert is shown and the screen stays open for another try.
    	if (selectedUsers == null || selectedUsers.size() == 0) {
    		KDialogHelper.showAlert(this, this.getString(R.string.tips), "至少选择一个指派人员");
			return;
		}
    	
    	// The selection travels back through the temporary slot rather than the result Intent,
    	// with result code 1.
    	getKDApplication().setTmpTransport(selectedUsers);
    	setResult(1);
    	finish();
    }
    
    /**
     * 取消
     * @param view
     */
    public void cancle(View view){
    	finish();
    }
    
    class FlowToListAdapter extends BaseAdapter{
    	/**
    	 * Holds one entry per user index, all false at construction. bingHolder unboxes
    	 * checked.get(position), so every position shown must have an entry.
    	 */
    	public Map<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
    	
    	public FlowToListAdapter() {
    		for (int i = 0; i < users.size() ; i++) {
    			checked.put(i, false);
			}
    	}

		public int getCount() {
			return users.size();
		}

		public Object getItem(int position) {
			return users.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.ehr_leave_flow_to_list_item, null);
				viewHolder = createHolder(convertView, position);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bingHolder(convertView, viewHolder, users.get(position), position);
			return convertView;
		}
		
		private ViewHolder createHolder(View v, final int position) {
	        ViewHolder holder = new ViewHolder();
	        holder.name  = (TextView) v.findViewById(R.id.username);
	        holder.selectedImage = (ImageView) v.findViewById(R.id.selected);
	        return holder;
	    }

	    private void bingHolder(View v, ViewHolder holder, EhrUser user, final int position) {
	    	// The listener is set on every bind because a recycled row view may now stand for a
	    	// different position.
	    	v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Flips this position's flag, e.g. row 2 goes from false to true. The
					// notifications then redraw the checkbox icons.
					checked.put(position, !checked.get(position));
					FlowToListAdapter.this.notifyDataSetInvalidated();
					FlowToListAdapter.this.notifyDataSetChanged();
				}
			});
	    	if (checked.get(position)) {
	    		holder.selectedImage.setImageResource(R.drawable.icon_checkbox_checked);
			}else {
				holder.selectedImage.setImageResource(R.drawable.icon_checkbox_uncheck);
			}
	    	holder.name.setText(user.getName());
	    }
	    
	    private class ViewHolder{
	    	TextView name = null;
			ImageView selectedImage = null;
	    }
    }
}
