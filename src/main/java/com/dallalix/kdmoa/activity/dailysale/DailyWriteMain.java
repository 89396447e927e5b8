/*
 * Shows and edits the sales report for one injected date. onCreate shows the web view and calls
 * init, which fetches the report in the background. A Report result is drawn as native rows by
 * bindReport and addSubView. Any other result is decoded from Base64 and loaded into the web view,
 * with the new-action button hidden. Row taps and the new-action button open DailyWriteNewAction
 * with request code 1, and onActivityResult merges the returned activity into report by id.
 * saveDaily checks the form, sends report in the background, and either finishes or puts temporary
 * ids back on the activities.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.daily.sale.Report;
import com.dallalix.kdmoa.bean.daily.sale.SaleActivity;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.IdentityHashMap;

@InjectLayout(id=R.layout.dailysale_someday_main)
@SuppressLint("SetJavaScriptEnabled")
public class DailyWriteMain extends DailySaleBaseActivity{
	
	/**
	 * Injected from the "date" extra; SaleCalendarActivity passes the tapped day formatted by
	 * Util4Date.toDateFormat. It is both the title prefix and the key for the report query.
	 */
	@InjectData(key="date")
	String date;
	@InjectView(id=R.id.dailydate)
	TextView activityTitle;
	@InjectView
	WebView webView;
	@InjectView
	ViewGroup nativeView;

	@InjectView
	TextView feedback;
	@InjectView
	TextView plan;
	
	@InjectView
	View newActionBtn;
	@InjectView
	ViewGroup contentsGroup;
	
	/**本地日报*/
	Report report;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityTitle.setText(date+"的日报");
		
		// The web view is shown until the fetch reveals which kind of report this is; init then
		// switches visibility for either case.
		nativeView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		//webView的属性设置
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// This default only applies to loads that name no encoding; the HTML loaded in init passes
		// utf-8 explicitly.
		webView.getSettings().setDefaultTextEncodingName("gbk");// 设置编码
		webView.setWebChromeClient(new WebChromeClient()); 

		init();
	}

	private void init() {
		// The dialog covers the fetch and is dismissed first in onPostExecute, whatever the
		// result.
		showProgressDialog();
		
		new AsyncTask<Void, Void, KMessage<Object>>() {
			@Override
			protected KMessage<Object> doInBackground(Void... params) {
				return getDailySaleBiz().doGetSaleReportByDay(date);
			}
			
			@Override
			protected void onPostExecute(KMessage<Object> reportKMessage) {
				dismissProgressDialog();
				if(dealMessage(reportKMessage)){
					Object info = reportKMessage.getInfo();
					if(info instanceof Report){//原生界面日报
						nativeView.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
						
						report = (Report) info;
						// Replacing a null list with an empty one lets onActivityResult, saveDaily
						// and the row click handler iterate the activities without their own null
						// checks.
						if(report.getActivitys() == null){
							report.setActivitys(new ArrayList<SaleActivity>());
						}
						bindReport();
					}else{//网页日报
						newActionBtn.setVisibility(View.GONE);
						nativeView.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						try{
							// The info's string form is Base64-decoded and read as UTF-8 HTML;
							// KConstants.SERVER_IP is the base URL that relative links resolve
							// against. A decode or encoding failure is only printed, leaving the
							// web view empty.
							String html = new String(Util4Base64.decode(info.toString()), "utf-8");
							webView.loadDataWithBaseURL(KConstants.SERVER_IP, html, "text/html", "utf-8", null);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}.execute();
		
	}

	/**
	 * 从日报数据中填充界面
	 */
	private void bindReport() {
		// Removes every child except the last two, counting down so indices stay valid; e.g. with
		// 5 children, i runs 2, 1, 0 and two remain. Those two trailing views are the ones
		// addSubView inserts rows in front of.
		for(int i=contentsGroup.getChildCount()-3; i>=0; i--){
			contentsGroup.removeViewAt(i);
		}
		
		feedback.setText(report.getNotes());
		plan.setText(report.getTomorrowPlan());
		if(report.getActivitys()!=null && report.getActivitys().size()>0){
			for(SaleActivity activity : report.getActivitys()){
				addSubView(activity, false);
			}
		}
		
	}

	/**
	 * 添加一条活动的显示
	 */
	private void addSubView(final SaleActivity activity, boolean newAdd) {
		// Inflating without a parent drops the layout root's params, so params are set by hand:
		// full width, wrap height, and a 15dp top margin converted to pixels.
		final View view = getLayoutInflater().inflate(R.layout.dailysale_someday_main_sub, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = Util4Density.dip2px(this, 15);
		view.setLayoutParams(params);
		// Inserting at childCount-2 keeps every row above the two trailing views that bindReport
		// preserves.
		contentsGroup.addView(view, contentsGroup.getChildCount()-2);  
		
		final Long id = activity.getId();
		// The tag carries the id so updateSubView can find this row again; it may be null for
		// server rows without an id.
		view.setTag(id);
		
		//有id或新增的活动绑定点击编辑事件
		if(id!=null || newAdd){
			// The click looks up the activity in report by id, not the captured object, so it
			// edits whatever onActivityResult last stored under that id.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for(SaleActivity act: report.getActivitys()){
						Long actId = act.getId();
						if(actId!=null && actId.longValue()==id.longValue()){
							// Editable activities are sent as JSON under "action" with request
							// code 1; source 1 only gets a toast saying the CRM-synced data cannot
							// be edited.
							if(act.getSource()!=1){//crm的活动数据不允许编辑
								startActivityForResult(DailyWriteNewAction.class, 1, "action", Util4Json.toJson(act));
							}else{
								KDialogHelper.showToast(self(), "此数据从CRM同步，不可编辑");
							}
							break;
						}
					}
				}
			});
		}
		
		TextView actionType = getTextView(view, R.id.actionType);
		TextView travelPlace = getTextView(view, R.id.travelPlace);
		TextView customer = getTextView(view, R.id.customer);
		TextView business = getTextView(view, R.id.business);
		TextView work_content = getTextView(view, R.id.work_content);
		TextView workProgress = getTextView(view, R.id.workProgress);
		TextView work_target = getTextView(view, R.id.work_target);
		TextView work_other = getTextView(view, R.id.work_other);
		TextView workContact = getTextView(view, R.id.workContact);
		TextView work_cost = getTextView(view, R.id.work_cost);
		
		actionType.setText(activity.getTypeId());//TODO 存活动类型ID
		travelPlace.setText(activity.getTravelPlace());
		customer.setText(activity.getCustName());
		business.setText(activity.getBusiName());
		work_content.setText(activity.getWorkContent());
		workProgress.setText(activity.getProjectProcess());
		work_target.setText(activity.getWorkTarget());
		work_other.setText(activity.getOtherNote());
		work_cost.setText(activity.getFeeAmount()+"");
		
		String contact = activity.getContactsName();
		// A contact starting with "+" loses that sign and everything from the first "|"; e.g.
		// "+Ann|123" shows "Ann".
		if(contact!=null && contact.startsWith("+")){//TODO 后台返回的数据多了"+"和姓名手机和"|"分隔的数据，这里先做下处理
			workContact.setText(contact.split("\\|")[0].substring(1));
		}else{
			workContact.setText(contact);
		}
		
		// Only rows added in this session are removable. Removal drops the row from contentsGroup
		// and the first activity in report with the same id.
		final View rmvBtn = getView(view, R.id.rmvBtn);
		if(newAdd){
			rmvBtn.setVisibility(View.VISIBLE);
			rmvBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contentsGroup.removeView(view);
					
					if (report.getActivitys() == null) {
						return;
					}
					for (int i = 0; i < report.getActivitys().size(); i++) {
						SaleActivity act = report.getActivitys().get(i);
						if (act.getId() != null && act.getId().longValue() == id.longValue()) {
							report.getActivitys().remove(i);
							break;
						}
					}
				}
			});
		}else{
			rmvBtn.setVisibility(View.GONE);
			rmvBtn.setOnClickListener(null);
		}
	}	
	
	/**
	 * 新建活动
	 */
	public void newAction(View v){
		// No activity is passed, and the request code matches the edit path; onActivityResult
		// tells new from edited only by the returned id.
		startActivityForResult(DailyWriteNewAction.class, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored while report is null, i.e. before a native report has loaded or when
		// the day is an HTML report.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && report!=null) {
			// The edited or new activity comes back as JSON in the "data" extra.
			SaleActivity saleActivity = (SaleActivity) Util4Json.toObject(data.getStringExtra("data"), SaleActivity.class);
			
			boolean isModify = false;//根据是否新建作区分，更新界面的方式会有不同
			// The comparison unboxes the returned id, so the result is expected to carry one. A
			// match replaces the entry and refreshes its row in place; otherwise the activity is
			// appended with a removable row.
			for(int i=0; i<report.getActivitys().size(); i++){
				if(report.getActivitys().get(i).getId() != null && report.getActivitys().get(i).getId().longValue() == saleActivity.getId().longValue()){
					report.getActivitys().set(i, saleActivity);
					updateSubView(saleActivity);
					isModify = true;
					break;
				}
			}
			if(!isModify){
				report.getActivitys().add(saleActivity);
				addSubView(saleActivity, true);
			}
		}
	}
	
	/**
	 * 更新一条活动的内容显示
	 */
	private void updateSubView(SaleActivity act) {
		View view = null;
		// Long.equals compares by value, so the tag set in addSubView matches the activity's id.
		for(int i=0; i<contentsGroup.getChildCount(); i++){
			view = contentsGroup.getChildAt(i);
			if(act.getId().equals(view.getTag())){
				break;
			}
		}
		TextView actionType = getTextView(view, R.id.actionType);
		TextView travelPlace = getTextView(view, R.id.travelPlace);
		TextView customer = getTextView(view, R.id.customer);
		TextView business = getTextView(view, R.id.business);
		TextView work_content = getTextView(view, R.id.work_content);
		TextView workProgress = getTextView(view, R.id.workProgress);
		TextView work_target = getTextView(view, R.id.work_target);
		TextView work_other = getTextView(view, R.id.work_other);
		TextView workContact = getTextView(view, R.id.workContact);
		TextView work_cost = getTextView(view, R.id.work_cost);
		
		actionType.setText(act.getTypeId());//TODO 存活动类型ID
		travelPlace.setText(act.getTravelPlace());
		customer.setText(act.getCustName());
		business.setText(act.getBusiName());
		work_content.setText(act.getWorkContent());
		workProgress.setText(act.getProjectProcess());
		work_target.setText(act.getWorkTarget());
		work_other.setText(act.getOtherNote());
		work_cost.setText(act.getFeeAmount()+"");
		String contact = act.getContactsName();
		if(contact!=null && contact.startsWith("+")){//TODO 后台返回的数据多了"+"和姓名手机和"|"分隔的数据，这里先做下处理
			workContact.setText(contact.split("\\|")[0].substring(1));
		}else{
			workContact.setText(contact);
		}
	}

	/**
	 * 保存日报
	 */
	public void saveDaily(View v) {
		// Both checks run before report is touched: tomorrow's plan must be non-empty and at least
		// one activity must exist.
		if (plan.getText().toString().equals("")) {
			KDialogHelper.showToast(self(), "明日工作计划不能为空");
			return;
		}
		if(report.getActivitys()==null || report.getActivitys().size()==0){
			KDialogHelper.showToast(self(), "至少需要新建一个活动");
			return;
		}
		
		// Form text is copied into report only now, so it is sent with the save.
		report.setNotes(feedback.getText().toString());
		report.setTomorrowPlan(plan.getText().toString());
		// The dialog cannot be cancelled while the submission runs.
		getProgressDialog().setCancelable(false);
		showProgressDialog("正在为您提交,请稍候...");
		new AsyncTask<Void, Void, KMessage<Object>>() {
			// Keyed by object identity, so the lookup after the save does not depend on
			// SaleActivity's equals or hashCode, whose id field is changed in between.
			final IdentityHashMap<SaleActivity, Long> tempIds = new IdentityHashMap<SaleActivity, Long>();
			@Override
			protected KMessage<Object> doInBackground(Void... params) {
				//id为负数的置为null发送给后台
				for (SaleActivity action : report.getActivitys()) {
					// Negative ids are client-side temporary ids; each one is remembered and
					// nulled so the server receives no id for that activity.
					if (action != null && action.getId() != null && action.getId() < 0) {
						tempIds.put(action, action.getId());
						action.setId(null);
					}
				}
				return getDailySaleBiz().doSaveSaleReport(report);
			}
			
			@Override
			protected void onPostExecute(KMessage<Object> reportKMessage) {
				dismissProgressDialog();
				if(dealMessage(reportKMessage)){
					// Sid 1 means the save succeeded, which closes the screen. Otherwise ids are
					// restored and the server's description is shown in an alert with an empty
					// title.
					if(reportKMessage.getSid() == 1){
						KDialogHelper.showToast(self(), "提交成功");
						finish();
					}else{//提交失败时给没有id的活动重新分配负数临时id
						// On a failed save, activities nulled just before sending get their
						// previous temporary id back; any other activity whose id is null gets a
						// fresh negative temporary id.
						// Row clicks, removal and edit results all match by id. Decrementing keeps
						// the ids distinct: if now is 1000 ms, they become -1000, -999 is skipped,
						// -1001, -1002 and so on.
						long time = -System.currentTimeMillis();
						for(SaleActivity action: report.getActivitys()){
							Long tempId = tempIds.get(action);
							if(tempId!=null){
								action.setId(tempId);
							}else if(action.getId()==null){
								action.setId(time);
								time--;//这样做可以使id不一样
							}
						}
						KDialogHelper.showAlert(self(), "", reportKMessage.getDesc());
					}
				}
			}
		}.execute();
	}

}
