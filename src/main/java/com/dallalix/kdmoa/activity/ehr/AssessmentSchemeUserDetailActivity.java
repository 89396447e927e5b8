/*
 * Shows one person's assessment detail as server-rendered HTML in a WebView and lets the user
 * adjust that person's level. onCreate sets up the WebView and runs queryDetail, which sends pk
 * and type to the EHR service and loads the decoded page. changeclick opens a dialog with a level
 * wheel and a reason field. Confirming it calls submitChange, which on success sets isChange and
 * reloads the detail. goBack then hands pk and changedLv back with result code 1 so the list
 * screen can update its row.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.timerpicker2.ArrayWheelAdapter;
import com.seldavel.ui.timerpicker2.WheelAdapter;
import com.seldavel.ui.timerpicker2.WheelView;
import com.seldavel.util.Util4Base64;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.PersonAssessmentLevelChange;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KDialog;

import java.io.UnsupportedEncodingException;

@InjectLayout(id=R.layout.ehr_scheme_user_detail)
@SuppressLint("SetJavaScriptEnabled")
public class AssessmentSchemeUserDetailActivity extends EhrBaseActivity{
	
	@InjectData(key="type")
	private String type;
	@InjectData(key="pk")
	private String pk;
	@InjectView(id=R.id.appview)
	private WebView appView;
	
	/**
	 * Becomes true only after a successful submit and is never reset, so goBack returns a result
	 * only once at least one change has gone through.
	 */
	boolean isChange=false;
	
	/**
	 * Last level picked in the dialog; it is written before the server answers and read by goBack.
	 */
	String changedLv=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView.setScrollBarStyle(0);
		appView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page scripts under the name "wst"; script access depends on
		// JavaScript being enabled on the line above.
		appView.addJavascriptInterface(this, "wst");
		appView.getSettings().setDefaultTextEncodingName("UTF-8");
		queryDetail();
	}
	private KAsyncTask<Void, Void, KMessage<String>> taskDetail;
	private void queryDetail(){
		taskDetail=new KAsyncTask<Void, Void, KMessage<String>>(){
			@Override
			protected void onPreExecute() {
				// Cancelling the progress dialog cancels this request as well.
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					};
				});
				showProgressDialog();
			};
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				EhrApprovalQueryCond cond=new EhrApprovalQueryCond();
				cond.setPkBill(pk);
				cond.setPkBillType(type);
				return getEhrBiz().queryApprovalDetail(cond);
			}
			@Override
			protected void onPostExecute(KMessage<String> msg) {
				dismissProgressDialog();
				// The result is dropped if the activity has finished in the meantime or
				// dealMessage rejects the message.
				if(isActivityFinished())return;
				if(!dealMessage(msg))return;
				try {
					// The message info is Base64 text of UTF-8 HTML; the image server URL is the
					// base, so relative image links in the page resolve against it.
					String html=new String(Util4Base64.decode(msg.getInfo()),"utf-8");
					appView.loadDataWithBaseURL(KConstants.SERVER_URL_IMAGES,html,"text/html","utf-8",null);
				} catch (UnsupportedEncodingException e) {
				}
			};
		};
		taskDetail.execute();
	}
	@Override
	public void goBack(View view) {
		if(isChange){
			Intent in=new Intent();
			in.putExtra("pk", pk);
			in.putExtra("changedLv", changedLv);
			// Result code 1 carrying pk and changedLv is what the list screen's onActivityResult
			// looks for to update its row.
			setResult(1, in);
		}
		super.goBack(view);
	}
	public void changeclick(View v){
		View view=getLayoutInflater().inflate(R.layout.ehr_scheme_user_change, null);
		// Dialog content width is four fifths of the screen, divided first in integer arithmetic,
		// e.g. 1080/5*4 = 864 pixels.
		view.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth()/5*4,ViewGroup.LayoutParams.WRAP_CONTENT));
		final WheelView lvChange=(WheelView) view.findViewById(R.id.lvChange);
		// getCurrentItem is mapped back to a level through this array's index order; the wheel
		// starts on A+ and wraps around.
		final String[] datas={"A+","A","B","C","D"};
		WheelAdapter adapter=new ArrayWheelAdapter<String>(datas);
		lvChange.setAdapter(adapter);
		lvChange.setLabel("");
		lvChange.setCyclic(true);
		lvChange.setCurrentItem(0);
		final EditText reason=(EditText) view.findViewById(R.id.reasonChange);
		KDialog.Builder builder=new KDialog.Builder(this).setContentView(view).setFirstButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With an empty reason the dialog is not dismissed, so the user can fill in a
				// reason and confirm again.
				if(reason.getText().toString().equals("")){
					KDialogHelper.showToast(self(), "调整原因不能为空");
				}else{
					changedLv=datas[lvChange.getCurrentItem()];
					dialog.dismiss();
					final PersonAssessmentLevelChange personChange=new PersonAssessmentLevelChange();
					personChange.setAccount(AssessmentSchemeUserDetailActivity.this.getAccount());
					personChange.setLv(changedLv);
					personChange.setPk(AssessmentSchemeUserDetailActivity.this.pk);
					personChange.setReason(reason.getText().toString());
					submitChange(personChange);
				}
			}
		}).setSecondButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	
	public void change(View v){
		
	}
	
	private KAsyncTask<Void, Void, KMessage<String>> taskChange;
	private void submitChange(final PersonAssessmentLevelChange personChange){
		taskChange=new KAsyncTask<Void, Void, KMessage<String>>(){
			@Override
			protected void onPreExecute() {
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					};
				});
				showProgressDialog();
			};
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				return getEhrBiz().doChangePersonAssessment(personChange);
			}
			@Override
			protected void onPostExecute(KMessage<String> msg) {
				dismissProgressDialog();
				if(isActivityFinished())return;
				if(!dealMessage(msg))return;
				// Sid 1 means success, and reloading the detail shows the new level; any other sid
				// shows the server's description in an alert.
				if(msg.getSid()==1){
					KDialogHelper.showToast(self(), "调整成功");
					isChange=true;
					queryDetail();
				}else{
					KDialogHelper.showAlert(self(), "", msg.getDesc());
				}
			};
		};
		taskChange.execute();
	}
	
	
}
