/*
 * Queries a cost summary for one department (type 1) or one person (type 2) over a chosen date
 * range, and lists one row per account with a total and a row count. The department or person
 * comes from picker screens through request codes 1 and 2. The dates come from a wheel dialog that
 * sets begintime, endtime and the time label only when OK is pressed. searchDetail checks that a
 * target and a time are set, runs doGetFeeSummary in the background and refills details. Tapping a
 * row opens DailyWeeklyListActivity for that account, with the dates written using dashes.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.timerpicker3.KDTimerWheel;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.bpm.BpmDeptSelecteActivity;
import com.dallalix.kdmoa.activity.widget.UserSelectActivity;
import com.dallalix.kdmoa.bean.common.KDept;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.daily.sale.CostDetail;
import com.dallalix.kdmoa.bean.daily.sale.QueryCondition;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成本明细Activity
 * 
 */
@InjectLayout(id = R.layout.dailysale_daily_group)
public class CostDetailActivity extends DailySaleBaseActivity {
	/**
	 * Bound to details, which is cleared and refilled in place after each search.
	 */
	FastListAdapter adapter;
	@InjectView
	ListView costDetailListView;
	/**显示开始时间和结束时间的 TextView*/
	@InjectView
	TextView  time;
	/**显示 人员或部门的 TextView*/
	@InjectView
	TextView deptView;
	@InjectView
	TextView personCount;
	@InjectView
	TextView  costAll;
	@InjectView
	TextView typeLabel;
	@InjectView
	View costDetailListViewTitle;
	@InjectView(id = R.id.typePerson)
	private TextView				typePerson;
	@InjectView(id = R.id.typeDept)
	private TextView	typeDept;

	/**
	 * Set only by the picker's OK button; slashes are turned into dashes whenever these are sent
	 * or parsed.
	 */
	String begintime ;
	String endtime ;
	/**
	 * type 1-》部门  2-》人员
	 */
	int type = 1;
	/**
	 * Department and user are kept separately, so switching modes brings back the earlier choice
	 * for that mode.
	 */
	KDept dept;
	KUser user;
	List<CostDetail> details = new ArrayList<CostDetail>();
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isStatusBarCanSetColor(false);
		super.onCreate(savedInstanceState);
		// The column header stays hidden until a search returns sid 1.
		costDetailListViewTitle.setVisibility(View.GONE);
		costDetailListView.setAdapter(adapter = new FastListAdapter(CostDetailActivity.this, details, R.layout.dailysale_cost_detail_item));
		costDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after a search, and a search requires a picked time, so
				// begintime and endtime are set here.
				CostDetail detail = details.get(position);
				Map<String, Object> datas = new HashMap<String, Object>();
				datas.put("account",detail.getAccount());
				datas.put("begintime", begintime.replace("/", "-"));
				datas.put("endtime", endtime.replace("/", "-"));
				startActivity(DailyWeeklyListActivity.class,	datas);
			}
		});
		
		
		typeDept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts when switching from person mode; it relabels the field and shows the
				// kept department, or clears the field if none was picked.
				if (type == 2) {
					typeDept.setEnabled(false);
					typeDept.setTextColor(getResources().getColor(R.color.white));
					typePerson.setEnabled(true);
					typePerson.setTextColor(getResources().getColor(R.color.blue));
					typeLabel.setText("部门");
					deptView.setHint("点击选择部门");
					if(dept != null){
						deptView.setText(dept.getName());
					}else{
						deptView.setText(null);
					}
					type = 1;
				}
			}
		});

		typePerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					typeDept.setEnabled(true);
					typeDept.setTextColor(getResources().getColor(R.color.blue));
					typePerson.setEnabled(false);
					typePerson.setTextColor(getResources().getColor(R.color.white));
					typeLabel.setText("人员");
					deptView.setHint("点击选择人员");
					if(user != null){
						deptView.setText(user.getName());
					}else{
						deptView.setText(null);
					}
					type = 2;
				}
			}
		});
		
	}
	
	
	@SuppressWarnings("deprecation")
	public void selectDept(View v){
		// The request codes 1 and 2 are the ones onActivityResult checks to tell a department pick
		// from a person pick.
		if(type == 1){
			startActivityForResult( BpmDeptSelecteActivity.class, 1);
		}else{
			startActivityForResult( UserSelectActivity.class, 2 , "tag" , 1);
		}
	}
	
	
	public void chooseTime(View v){
        try{
            final KDTimerWheel wheel = new KDTimerWheel(this);
            // Holds the pending values in an array because the anonymous listener cannot assign
            // locals; it starts from the current values.
            final String[] picked = {begintime, endtime};
            wheel.setOnTimeChangeListener(new KDTimerWheel.OnTimeChangeListener() {
            	// The wheel's values are held until OK, which sets the fields and the label.
            	public void onTimeChange(String beginTime,String endTime) {
            		picked[0] = beginTime;
            		picked[1] = endTime;
            	}
			});
            /**设置默认时间*/
        	wheel.setDefaultTime(begintime ==null? new Date(): Util4Date.toDate(begintime.replace("/","-")));
            wheel.create();
            /**显示弹出框*/
            showTimerPicker(wheel, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	begintime = picked[0];
                	endtime = picked[1];
                	// The label reads "begin~end"; searchDetail treats a non-empty label as proof
                	// that a time was chosen.
                	time.setText(begintime+"~"+endtime);
                    dialog.dismiss();
                }
            }, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }catch (Exception e){
            Util4Log.handleLog(e);
        }
    }
	
	/**
	 * Wraps the wheel in a dialog with OK and Cancel buttons; an error while building it is logged
	 * and no dialog appears.
	 */
	public void showTimerPicker(KDTimerWheel wheel ,DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancleListener ){
        try {
            KDialog.Builder builder = new KDialog.Builder(wheel.getContext())
                    .setContentView(wheel)
                    .setFirstButton( "确定", okListener)
                    .setSecondButton( "取消", cancleListener);
            builder.show();

        } catch (Exception e) {
            Util4Log.e("=======Show Dialog Error=======", e);
        }
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each pick is applied only when the picker returns result code 1; other results leave the
		// earlier choice in place.
		if (requestCode == 1 && resultCode == 1) {
			dept = (KDept) Util4Json.toObject(data.getStringExtra("data"), KDept.class);
			deptView.setText(dept.getName());
		}
		if (requestCode == 2 && resultCode == 1) {
			// The user picker returns a JSON list, and only its first user is kept.
			List<KUser> userTemp = (List<KUser>) Util4Json.toObject(data.getStringExtra("data"), KUser.class);
			user = userTemp.get(0);
			deptView.setText(user.getName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 查询成本明细
	 * @param v
	 */
	public void searchDetail(View v){
		// Checks run in order (target for the mode, then time), and the first failure shows its
		// toast and stops.
		if( type ==1 && dept == null){
			KDialogHelper.showToast(self(), "请选择部门");
			return;
		}
		if( type ==2 && user == null){
			KDialogHelper.showToast(self(), "请选择人员");
			return;
		}
		if( time.getText().toString().equals("")){
			KDialogHelper.showToast(self(), "请选择时间");
			return;
		}
		// Dismissed in onPostExecute whatever the outcome.
		showProgressDialog();
		AsyncTask<Void, Void, KMessage<List<CostDetail> > > task = new AsyncTask<Void, Void, KMessage<List<CostDetail>>>() {

			@Override
			protected KMessage<List<CostDetail>> doInBackground(Void... params) {
				QueryCondition cond = new QueryCondition();
				/**1 部门 2 人员*/
				cond.setType(type);

				// The code sent is the department code in type 1 and the user account in type 2.
				if(type == 1){
					cond.setCode( dept.getCode());
				}else{
					cond.setCode( user.getAccount());
				}
				cond.setBegintime(begintime.replace("/","-"));
				cond.setEndtime(endtime.replace("/","-"));
				return getDailySaleBiz().doGetFeeSummary(cond);
			}

			protected void onPostExecute(KMessage<List<CostDetail> > reportKMessage) {
				dismissProgressDialog();
				// Only sid 1 fills the list; any other sid clears it, hides the header and shows
				// the message text in an alert.
				if(dealMessage(reportKMessage)){
					if(reportKMessage.getSid()== 1 ){
						costDetailListViewTitle.setVisibility(View.VISIBLE);
						details.clear();
						details.addAll(reportKMessage.getInfo());
						// The total is a double turned into text, so for example fees 12.5 and 7.5
						// show as "20.0".
						double amount=0;
						for(CostDetail detail : details){
							amount+=detail.getFeeAmount();
						}
						costAll.setText(amount+"");
						personCount.setText(details.size()+"");
						adapter.notifyDataSetChanged();
					}else{
						details.clear();
						adapter.notifyDataSetChanged();
						costDetailListViewTitle.setVisibility(View.GONE);
						KDialogHelper.showAlert(self(), "", reportKMessage.getDesc());
					}
				}
			};
		};
		task.execute();
	}
}
