/*
 * Routes taps from the home screen and its app grid to the matching screens, and handles the
 * app-update download and install flow. Every navigation method first clears the application's
 * temporary transport object through clean(), then opens its target activity. Some targets are
 * guarded by the user's module list or by a server permission check before they open.
 * IntentActivity dispatches an AppGrid item to one of these methods by its target string.
 * dealUpdate, downloadAPK and installAPK form the update path and share the apkFile, pDialog and
 * interceptFlag fields.
 */
package com.dallalix.kdmoa.activity.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Log;
import com.seldavel.util.Util4Md5;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.OrderDinnerActivity;
import com.dallalix.kdmoa.activity.QuestionnaireActivity;
import com.dallalix.kdmoa.activity.attendance.AttendanceCardingActivity;
import com.dallalix.kdmoa.activity.contacts.ContactsTabActivity;
import com.dallalix.kdmoa.activity.dailynew.CalendarActivity;
import com.dallalix.kdmoa.activity.dailysale.SaleTabActivity;
import com.dallalix.kdmoa.activity.ehr.ApplicationListActivity;
import com.dallalix.kdmoa.activity.ehr.EhrTabActivity;
import com.dallalix.kdmoa.activity.ehr.EhrTalkListActivity;
import com.dallalix.kdmoa.activity.ehr.MyEhrExceptionActivity;
import com.dallalix.kdmoa.activity.faq.FaqTabActivity;
import com.dallalix.kdmoa.activity.meeting.MeetingManageActivity;
import com.dallalix.kdmoa.activity.news.NewsMainActivity;
import com.dallalix.kdmoa.activity.psms.PpmCalendarActivity;
import com.dallalix.kdmoa.activity.psms.PsmsMainActivity;
import com.dallalix.kdmoa.activity.psms.PsmsProjectActivity;
import com.dallalix.kdmoa.activity.psmsnew.PsmsCalendarActivity;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;
import com.dallalix.kdmoa.activity.widget.NewQuerySelectActivity;
import com.dallalix.kdmoa.activity.zxing.codeLoginActivity;
import com.dallalix.kdmoa.bean.attendance.PunchClockCond;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUpdate;
import com.dallalix.kdmoa.biz.DailySaleBiz;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.common.KInstallHelper;
import com.dallalix.kdmoa.service.UpdateService;
import com.dallalix.kdmoa.widget.update.CommonProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps one KDBaseActivity and performs navigation, permission checks, cookie setup and the APK
 * update on its behalf; each instance keeps its own download state in the fields below.
 */
public class MainHomeActivityBtnHandler {
	
	private KDBaseActivity activity;
	/**
	 * Progress dialog for the foreground APK download; created in downloadAPK's onPreExecute and
	 * updated from onProgressUpdate.
	 */
	private CommonProgressDialog pDialog;
	/**
	 * Set to true when the user cancels the download dialog; the download loop polls it to stop
	 * writing, and onPostExecute checks it so a cancelled download is not installed.
	 */
	private boolean interceptFlag;

	/**
	 * File name taken from the last path segment of the update URL by dealUpdate.
	 */
	private String apkName;
	/**
	 * Full local path of the downloaded APK; dealUpdate must run before downloadAPK or installAPK
	 * can use it.
	 */
	private String apkFile;
	
	public MainHomeActivityBtnHandler(KDBaseActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Resets the shared temporary transport on the application so that data handed to a previous
	 * screen does not leak into the next one; every navigation method calls this first.
	 */
	private void clean() {
		activity.getKDApplication().setTmpTransport(null);
	}

	
	public void goTodo(View v){
		clean();
		activity.startActivity(TodoListActivity.class);
	}
	
	public void goEhr(View v){
		clean();
		//ehr
		List<String> list = activity.getKDApplication().getUserGroup().getKedaUser().getModules();
		// A null module list is treated the same as a list without "ehr": the user sees the
		// no-permission alert instead of the screen.
		if(list != null && list.contains("ehr")){
			activity.startActivity(EhrTabActivity.class);
		}else{
			KDialogHelper.showAlert(activity, activity.getString(R.string.tips), activity.getString(R.string.tips_no_right));
		}
	}
	
	public void goMeeting(View v){
		clean();
		activity.startActivity(MeetingManageActivity.class);
	}
	
	public void goReport(View v){
		clean();
		// The progress dialog is shown on the UI thread before the background permission query and
		// is dismissed first thing in onPostExecute, whatever the outcome.
		activity.showProgressDialog();
		new AsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				DailySaleBiz biz = new DailySaleBiz(activity.getKDApplication());
				return biz.doHasAuthority(activity.getAccount());
			}
			protected void onPostExecute(KMessage<String> result){

				activity.dismissProgressDialog();
				// A null result means the request failed and shows a retry alert. Info "1" opens
				// the calendar report and "2" opens the sales tabs. Any other value shows a
				// no-access alert.
				if(result == null){
					KDialogHelper.showAlert(activity, "", "网络异常，请重试");
				}else if("1".equals(result.getInfo())){
					activity.startActivity(CalendarActivity.class);
				}else if("2".equals(result.getInfo())){
					activity.startActivity(SaleTabActivity.class);
				}
				else{
					KDialogHelper.showAlert(activity, "", "暂时无权访问，请联系管理员。");
				}					
			}			
		}.execute();
	}
	
	public void goContacts(View v){
		clean();
		//contacts
		List<String> list = activity.getKDApplication().getUserGroup().getKedaUser().getModules();
		if(list != null && list.contains("contacts")){
			activity.startActivity(ContactsTabActivity.class);
		}else{
			KDialogHelper.showAlert(activity, activity.getString(R.string.tips), activity.getString(R.string.tips_no_right));
		}
	}
	
	
	public void goFaq(View v){
		clean();
		List<String> list = activity.getKDApplication().getUserGroup().getKedaUser().getModules();
		if(list != null && list.contains("faq")){
			activity.startActivity(FaqTabActivity.class);
		}else{
			KDialogHelper.showAlert(activity, activity.getString(R.string.tips), activity.getString(R.string.tips_no_right));
		}		
	}
	
	public void goPsms(View v){
		clean();
		activity.startActivity(PsmsMainActivity.class);
	}
	
	public void goNews(View v){
		clean();
		//News 
		List<String> list = activity.getKDApplication().getUserGroup().getKedaUser().getModules();
		if(list != null && list.contains("news")){
			activity.startActivity(NewsMainActivity.class);
		}else{
			KDialogHelper.showAlert(activity, activity.getString(R.string.tips), activity.getString(R.string.tips_no_right));
		}
		
	}
	
	public void goLevel(View v,Long Id,String title) {
		clean();
		// Packs the id and title into one extra joined by "&"; for example, id 5 and title "Docs"
		// become "5&Docs".
		activity.startActivity(TwoLevelShowActivity.class,"levelId",Id+ "&"+title);
		}
	
	//跳转两级列表
	public void goExtentlevel(View v,Long Id,String title) {
		clean();
		activity.startActivity(TwoLevelListMenuActivity.class,"levelId", Id+ "&"+title);
		}
	//跳转带筛选功能的listview
		public void goSearchListLevel(View v,String intentUrlAllStr) {
			clean();
			// The target has the form "searchListType::url"; index 1 is the URL. A target with no
			// "::" part makes index 1 throw, and the catch below handles that.
			String[] intentUrlAll= intentUrlAllStr.split("::");
			Map<String, Object> intentMap=new HashMap<String, Object>();
			try{
				CookieManager  cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				String cookie="";
				 if(intentUrlAll[1].contains("?")){
					 String[] intentUrl= intentUrlAll[1].split("[?]");
					 intentMap.put("requestUrl", intentUrl[0]);
					 intentMap.put("pagesize", Integer.valueOf(intentUrl[1].split("=")[1]));
					 // Login cookies are written for the URL first so that the getCookie call
					 // right after can read them back and hand them to the query screen.
					 returnCookies(intentUrl[0]);
					 cookie=cookieManager.getCookie(intentUrl[0]);
				 }else{	
					intentMap.put("requestUrl", intentUrlAll[1]);
					 returnCookies(intentUrlAll[1]);
					 cookie=cookieManager.getCookie(intentUrlAll[1]);
				 }
				 intentMap.put("cookie",cookie);
			}catch (Exception e) {
				// On a parse or cookie error the user sees the exception text, but the screen
				// below still starts with whatever entries the map already holds.
				activity.toast(e.toString());
			}
			activity.startActivity(NewQuerySelectActivity.class,intentMap);
		}
		
	public void goPsmsNew() {
		clean();
		activity.startActivity(new Intent(activity, PsmsCalendarActivity.class));
		}
	
	public void goApplicationListActivity(){
		clean();
		activity.startActivity(new Intent(activity, ApplicationListActivity.class));
	}
	public void goMyEhrExceptionActivity(){
		clean();
		activity.startActivity(new Intent(activity, MyEhrExceptionActivity.class));
	}
	public void goEhrTalkListActivity(){
		clean();
		activity.startActivity(new Intent(activity, EhrTalkListActivity.class));
	}
	
	/**
	 * 打卡操作：检查打卡权限，然后将权限存入application
	 */
	public void goAttendance(){
		clean();
		
		// Asks the server for the employee's attendance configuration in the background. It
		// records the permission level on the application and then always opens the punch-clock
		// screen, even when the request fails.
		new KAsyncTask<Void, Void, KMessage<PunchClockVO>>(){

			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected KMessage<PunchClockVO> doInBackground(Void... params) {
				PunchClockCond param = new PunchClockCond();
				
				String empcode = activity.getKDApplication().getUserGroup().getKedaUser().getCode();
				String deptname = activity.getKDApplication().getUserGroup().getKedaUser().getDept();
				
				param.setEmpCode(empcode);
				param.setDeptName(deptname);
				EhrBiz biz = new EhrBiz(activity.getKDApplication());
				KMessage<PunchClockVO> msg = biz.doAttendanceInformation(param);
				return msg;
			}
			
			@Override
			protected void onPostExecute(KMessage<PunchClockVO> msg) {
				
				// dealMessage accepts sid 1 or 2, but only sid 1 sets a permission level; sid 2
				// falls through to an empty config.
				if(dealMessage(msg)){
					//application只存入用户权限
					if(msg!=null && msg.getSid()==1){
						if(msg.getInfo() != null){
							PunchClockVO info = msg.getInfo();
							// Only the first entry of the returned data list is used.
							PunchClockVO.DataBean data = info.getData().get(0);
							// The show-attendance code depends on which configs are present: both
							// gives 1, only the KQ config gives 2, only the WQ config gives 3, and
							// neither gives 0.
							if(data.getAttConfigKQVO()!=null && data.getAttConfigWQVO() != null){
								//两个权限都有
								activity.getKDApplication().setShowAttendance(1);
							}else if(data.getAttConfigKQVO() !=null && data.getAttConfigWQVO() == null ){
								//只有考勤权限
								activity.getKDApplication().setShowAttendance(2);
							}else if(data.getAttConfigWQVO() !=null && data.getAttConfigKQVO() == null ){
								//只有外勤权限
								activity.getKDApplication().setShowAttendance(3);
							}else if(data.getAttConfigKQVO() ==null && data.getAttConfigWQVO() == null ){
								//两个权限都没有
								activity.getKDApplication().setShowAttendance(0);
							}
							// The whole config is stored for the punch-clock screen. Every failure
							// branch below stores an empty DataBean instead, so that screen always
							// finds a non-null config.
							activity.getKDApplication().setAttenConfig(data);
							
						}else{
							//msg!=null没有考勤权限
							activity.getKDApplication().setAttenConfig(new PunchClockVO.DataBean());
						}
					}else{
						activity.getKDApplication().setAttenConfig(new PunchClockVO.DataBean());
					}
				}else{
					//msg获取失败-
					activity.getKDApplication().setAttenConfig(new PunchClockVO.DataBean());
				}
				
				// Runs after every branch, so the punch-clock screen opens whether or not the
				// permissions were loaded.
				activity.startActivity(new Intent(activity,AttendanceCardingActivity.class));
			}
		}.execute();
		
	}
	
	//我的二维码
	public void goZxing() {
		clean();
		activity.startActivity(new Intent(activity, codeLoginActivity.class));
	}
	//移动通知
	public void goPushMesClass(){
		clean();
		activity.startActivity(new Intent(activity, PushMesClassActivity.class));
	}
	public void goWebview(String URL){
		clean();
		activity.startActivity(WebViewActivity.class, "url", URL);
	}
	
	//设置-消息推送
	public void goPushMesSetting(){
		clean();
		activity.startActivity(new Intent(activity, SettingPushMesActivity.class));
	}
	
	//解绑手机
	public void goUntyPhone(){
		clean();
		activity.startActivity(new Intent(activity, UntyPhoneActivity.class));
	}
	
	//无手机认证-修改手机号
	public void goBindCheckPhone(){
		clean();
		activity.startActivity(new Intent(activity, BindingCheckPhone.class));
	}
	
	/**
	 *根据跳转id 绑定固定方法实现 
	 */
	public void IntentActivity(View v,AppGrid item){
		// Branch order matters. The two level targets must match exactly, while the search-list
		// target only has to contain its prefix. Attendance web URLs are tested before the general
		// http case so they get the isEhr marker. Any target that no branch matches shows a
		// "coming soon" toast.
		if(item.getTarget().equals("LevelType::"))
			goLevel(v,item.getId(),item.getGridName());
		else if(item.getTarget().equals("ExtendLevelType::"))
			goExtentlevel(v,item.getId(),item.getGridName());
		else if(item.getTarget().contains("searchListType::"))
			goSearchListLevel(v,item.getTarget());
		else if("TARGET_NEWS".equals(item.getTarget()))
			goNews(v);
		else if("TARGET_EHR".equals(item.getTarget()))
			goEhr(v);
		else if ("TARGET_REPORT".equals(item.getTarget()))// 日报
			goReport(v);
		else if ("TARGET_PSMS".equals(item.getTarget()))// 项目管理
			goPsms(v);
		else if ("TARGET_FAQ".equals(item.getTarget()))// 常见问题
			goFaq(v);
		else if ("TARGET_MEETING".equals(item.getTarget()))// 会议
			goMeeting(v);
		else if ("TARGET_SETTINGS".equals(item.getTarget()))// 设置
			goSettings(v);
		else if (item.getTarget() !=null&&item.getTarget().startsWith("TARGET_BBS"))// BBS
			goBBS(item.getTarget());
		else if ("TARGET_ORDER_DINNER".equals(item.getTarget()))// 订餐
			orderDinner();
		else if ("TARGET_PSMS_TIMESHEET".equals(item.getTarget()))// PSMS
			goPpm();
		else if ("TARGET_PSMS_PROJECT".equals(item.getTarget()))//新项目管理
			goPsmsProject();
		else if ("TARGET_QUESTIONNAIRE".equals(item.getTarget()))//问卷调查
			goQuestion();
		else if (item.getTarget().toLowerCase().startsWith("http")
				&&(item.getTarget().toLowerCase().contains("/ehr/attendance")
						||item.getTarget().toLowerCase().contains("bear.company.example")))
			{
				// The isEhr extra marks the web page as the e-HR punch page so the web view can
				// treat it specially; the original URL is passed unchanged.
				Map<String, Object> intentUrl = new HashMap<String, Object>();
				intentUrl.put("isEhr", "/ehr/attendance");//标记为ehr打卡页面
				intentUrl.put("url", item.getTarget());  
				activity.startActivity(WebViewActivity.class, intentUrl);
			}
		else if (item.getTarget().toLowerCase().startsWith("http"))
			activity.startActivity(WebViewActivity.class, "url", item.getTarget());
		else if("TARGET_FORWARD".equals(item.getTarget()))
			activity.startActivityForResult(MainHomeGridManageActivity.class, 101);
		else if("TARGET_PSMS_CALENDAR".equals(item.getTarget()))//新日历项目
			goPsmsNew();
		else if("TARGET_ATTENDANCE".equals(item.getTarget()))//考勤打卡
			goAttendance();
		else if("TARGET_EHR_RECORD".equals(item.getTarget()))//E-Hr备案查询
			goApplicationListActivity();
		else if("TARGET_EHR_UNUSUAL".equals(item.getTarget()))//E-Hr我的异常
			goMyEhrExceptionActivity();
		else if("TARGET_EHR_PERFORMANCE".equals(item.getTarget()))//我的绩效
			goEhrTalkListActivity();
		else
			Toast.makeText(activity, "敬请期待", Toast.LENGTH_SHORT).show();
		}

	public void goSettings(View v){
		clean();
		activity.startActivity(SettingsActivity.class);
	}
	
	public void orderDinner() {
		clean();
		activity.startActivity(new Intent(activity, OrderDinnerActivity.class));
	}
   /*
    * 进项目管理
    */
	public void goPpm() {
		clean();
		activity.startActivity(new Intent(activity, PpmCalendarActivity.class));
	}
	
	/*
	 * 新项目管理
	 */
	public void goPsmsProject(){
		clean();
		activity.startActivity(new Intent(activity, PsmsProjectActivity.class));
	}
	/*
	 * 问卷调查
	 */
	public void goQuestion() {
		clean();
		activity.startActivity(new Intent(activity,QuestionnaireActivity.class));
	}
	
	/**
	 * 社区
	 */
	public void goBBS(final String target){
		clean();
		// When the BBS app package is installed, its launch intent is started directly. Otherwise
		// a dialog explains the first-use steps and offers a download.
		if(KInstallHelper.isPkgInstalled(activity, KConstants.BBS_APP_NAME)){
			//打开软件
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(KConstants.BBS_APP_NAME);
            activity.startActivity(intent);
		}else{
			//显示下载提示对话框
			KDialogHelper.showAlert(activity,"前往下载BBS",
					"注意事项:\n"
					+ "1.第一次进入BBS首先先下载BBS客户端\n"
					+ "2.第一次进入BBS时需要手动输入您的OA账号密码",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String[] targetUrls = target.split("::");
							if(targetUrls!=null && targetUrls.length>1&&targetUrls[1].startsWith("http")){
								Uri uri = Uri.parse(targetUrls[1]);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								activity.startActivity(intent);
							}
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * 发货通知
	 */
	public void goLogistics(View view){
		clean();
		// Picks the production OA base URL when SERVER_IP is the production constant and the test
		// base URL otherwise, then appends the same receipt-upload path.
		if(KConstants.SERVER_IP == KConstants.SERVER_IP_PRODUCT){
			activity.startActivity(WebViewActivity.class, "url", KConstants.SERVER_OA_PRODUCT + "sales/receipt/receipt.do?action=uploadReceiptForMobile");
		}else{
			activity.startActivity(WebViewActivity.class, "url", KConstants.SERVER_OA_TEST + "sales/receipt/receipt.do?action=uploadReceiptForMobile");
		}
	}
	

	
	
	/*
	 *  设置-版本更新
	 */
	public void dealUpdate(final KUpdate update){
		if(update != null){
			// Takes the last "/" segment of the URL as the file name. For example,
			// ".../app/oa.apk" gives apkName "oa.apk" and apkFile PATH_APK + "/oa.apk".
			String[] temp = update.getUrl().split("\\/");
			apkName = temp[temp.length-1];					
			apkFile = KConstants.PATH_APK + "/" + apkName;
			
			// With must == 1 the dialog gets no cancel button, and confirming it downloads in the
			// foreground through downloadAPK. Otherwise the user can cancel, and confirming hands
			// the URL to UpdateService to download in the background.
			if(update.getMust() == 1){
				KDialogHelper.showDialog(activity,
						activity.getString(R.string.lable_update_tips),
						update.getUpdateContent(),
						activity.getString(R.string.btn_update),
						new DialogInterface.OnClickListener() {
				
							//强制更新
							@Override
							public void onClick(DialogInterface ddialog, int which) {
								ddialog.dismiss();
								downloadAPK(update.getUrl());
							}
						},
						null,
						null,
						false);
			} else {
				KDialogHelper.showDialog(activity,
						activity.getString(R.string.lable_update_tips),
						update.getUpdateContent(),
						activity.getString(R.string.btn_update),
						new DialogInterface.OnClickListener() {
				
							@Override
							public void onClick(DialogInterface ddialog, int which) {
								ddialog.dismiss();
								// 非强制更新：后台下载（UpdateService），下载完成后安装
								activity.startService(new Intent(activity, UpdateService.class).putExtra("url", update.getUrl()));
							}
						},
						activity.getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
				
							@Override
							public void onClick(DialogInterface ddialog, int which) {
								ddialog.dismiss();
							}
						},
						true);
			}
			
		}

	}
	
	/**
	 * 版本更新
	 */
	private void downloadAPK(final String url){
		// Downloads the APK to apkFile and shows progress in pDialog. It installs the file only
		// when the download finishes without an error and the user has not cancelled it.
		AsyncTask<String, Integer, Boolean> dialog = new AsyncTask<String, Integer, Boolean>(){

			@Override
			protected void onPreExecute() {
				pDialog = new CommonProgressDialog(activity);
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.setMessage("正在为您更新...");
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setIndeterminate(false);
				// Cancelling is allowed only through the back key, not through a touch outside the
				// dialog; the cancel listener sets interceptFlag, which the download loop checks.
				pDialog.setCancelable(true);
				pDialog.setProgressNumberFormat("%dKB/%dKB");
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						interceptFlag = true;
						dialog.dismiss();
					}
				});
				pDialog.show();
				super.onPreExecute();
			}
		
			@Override
			protected Boolean doInBackground(String... params) {
				InputStream input = null;
				FileOutputStream fout = null;
				boolean result = false;
				// The flag is reset when the background work starts, after onPreExecute has built
				// the dialog, so a cancel left over from an earlier download does not stop this
				// one.
				interceptFlag = false;
				try {  
		            URL url = new URL(params[0]);  
		            HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
		            conn.connect();  
		            int total = conn.getContentLength();
		            input = conn.getInputStream();
		            File ApkFile = new File(apkFile);
		            fout = new FileOutputStream(ApkFile);
		            byte[] buffer = new byte[1024];
		            int current = 0;
		        	int progress=0;
		            do
	                {
	                    int iRead = input.read(buffer);
	                    current += iRead;
	                    // The percentage comes from bytes read over the content length. For
	                    // example, 1,024,000 of 2,048,000 bytes gives 50. On SDK above 10, the max
	                    // and current values are sent in KB (2000 and 1000) to match the
	                    // "%dKB/%dKB" format.
	                    progress =(int)(((float)current / total) * 100);// 更新进度
	                    if (Build.VERSION.SDK_INT > 10) {
	                    	publishProgress(total/1024,current/1024,progress);  
	                    } else {
	                    	publishProgress(total,current,progress);  
	                    }
	                    // read returns -1 at the end of the stream, which ends the loop. A cancel
	                    // also ends it, and both cases reach result = true.
	                    if (iRead <= 0)
	                    {
	                        break;
	                    }

	                    fout.write(buffer, 0, iRead);
	                } while (!interceptFlag);// 点击取消就停止下载.
	                result = true;
			}catch (Exception e) {
				Util4Log.e("=====CHECK UPDATE EXCEPTION=====", e);
				result = false;
			}finally{
				if (fout != null) {
					try {
						fout.close();
					} catch (Exception e) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}
		            
			return result;
			}
		
			@Override
			protected void onProgressUpdate(Integer... values) {
				// values[0] is the total, values[1] the amount read and values[2] the percentage,
				// which is shown as secondary progress.
				pDialog.setMax(values[0]);
				pDialog.setProgress(values[1]);
				pDialog.setSecondaryProgress(values[2]);
				super.onProgressUpdate(values);
			}
		
			@Override
			protected void onPostExecute(Boolean result) {

				pDialog.dismiss();
				// Because result is also true after a cancel, the interceptFlag check is what
				// stops a partial file from being installed; a cancelled download shows the
				// failure alert instead.
				if(result && !interceptFlag){
					installAPK(apkFile);
				}else{
					KDialogHelper.showAlert(activity, activity.getString(R.string.tips), activity.getString(R.string.service_downloadFailed));
				}
				super.onPostExecute(result);
			};
			
			
		};
		dialog.execute(url);
	}
	
	/**
	 * 安装APK
	 * @param apkfile
	 */
	public void installAPK(String apkfile){
		File apkfileFile = new File(apkfile);
		if(Build.VERSION.SDK_INT<24){
			Intent i = new Intent(Intent.ACTION_VIEW);  
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        i.setDataAndType(Uri.parse("file://"+apkfileFile.toString()), "application/vnd.android.package-archive");  
	        activity.startActivity(i);
		}
		else {
			if (apkfileFile.exists()) {
				openFile(apkfileFile);
			} else {
				Toast.makeText(activity, "文件路径不对", 0).show();
			}
		}
	}

	// 打开文件的函数
	public void openFile(File f) {
		// NEW_TASK lets the installer start from this context, and the read-permission grant lets
		// the installer open the content URI.
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
		Uri contentUri = FileProvider.getUriForFile(activity,
				"com.dallalix.kdmoa.fileprovider", // 与清单文件中的android:authorities的值保持一致
				f);
		i.setDataAndType(contentUri, "application/vnd.android.package-archive");
		try {
			activity.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void returnCookies(String newUrl)  {//获取cookies
		/**
		 * 往cookie里写入登陆信息
		 */
		try {
			// The account, the device id and an MD5 of the account joined with the session id are
			// each encrypted with Util4Des and URL-encoded into the fields below. If encoding
			// throws, the fields keep their previous values.
			account = URLEncoder.encode(Util4Des.encrypt(activity.getAccount(), "CHANGEME"),"UTF-8");
			dev = URLEncoder.encode(Util4Des.encrypt(activity.getUserGroup().getKedaUser().getDev().getDevId(), "CHANGEME"),"UTF-8");
			authentication = URLEncoder.encode(Util4Des.encrypt(Util4Md5.getMD5(activity.getAccount() + activity.getUserGroup().getKedaUser().getSessionId()), "CHANGEME"),"UTF-8");// 认证信息
		} catch (UnsupportedEncodingException e) {
		}
		String domainName=getDomainName(newUrl);
		System.out.println("domainName-->"+domainName);
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Each of the three cookies lasts 3600 seconds (one hour), is scoped to the domain
			// from getDomainName and covers every path. They are written against newUrl, so
			// getCookie on that URL returns them.
			cookieManager.setCookie(newUrl, "Account="+account+";Max-Age=3600;Domain="+domainName+";Path=/");
			cookieManager.setCookie(newUrl, "Dev="+dev+";Max-Age=3600;Domain="+domainName+";Path=/");
			cookieManager.setCookie(newUrl, "Authentication="+authentication+";Max-Age=3600;Domain="+domainName+";Path=/");
			// From API 21 the CookieManager flush persists the cookies; older versions need
			// CookieSyncManager to be created and synced.
			if (Build.VERSION.SDK_INT >= 21) {
				cookieManager.flush();
			} else {
				CookieSyncManager.createInstance(activity);
				CookieSyncManager.getInstance().sync();
			}
		} catch (Exception e) {
			Util4Log.handleLog(e);
		}
	}
	
	public String getDomainName(String url) {
		// Returns the host itself when it looks like an IPv4 address. Otherwise it returns the
		// last two labels with a leading dot, so the cookie covers sibling subdomains. For
		// example, "oa.example.com" gives ".example.com".
		String rslt="";
		try {
			URI u = new URI(url);
			rslt = u.getHost();
			//匹配是否是IP
			String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
			Pattern pat = Pattern.compile(rexp);
			Matcher mat = pat.matcher(rslt);//rslt为要判断的字符串
			// find() accepts a match anywhere in the host, so any host containing a dotted-quad
			// substring is treated as an IP address.
			boolean ipAddress= mat.find();
			//不是IP才加"."
			if (!ipAddress) {
				String[] data = rslt.split("\\.");
				rslt = "." + data[data.length - 2] + "." + data[data.length - 1];
			}
		} catch (Exception e) {
			Util4Log.handleLog(e);
			// On any failure, such as a URL without a host or a single-label host where index
			// length-2 is -1, the whole input URL is returned as the domain.
			rslt = url;
		}
		return rslt;
	}

    /**
     * These three are written by returnCookies and read only there, when it builds the cookie
     * strings.
     */
    private String account;// 账号
    private String dev;// 设备信息
    private String authentication;// 认证信息
	
	/**
	 * 检测 文件是否存在
	 * @param strFile
	 * @return boolean
	 */
	 public boolean fileIsExists(String strFile){
        // Returns false both when the file is missing and when the File check throws.
        try{
                File f=new File(strFile);
                if(!f.exists()){
                    return false;
                }
                
        }catch (Exception e) {
            return false;
        }
        return true;
    }
	 
	/**
	 * @param msg 检查返回结果，处理错误提示，返回成功标识
	 * @return
	 */
	public boolean dealMessage(KMessage<?> msg){
		// A null message shows the network-error toast. Sid 1 or 2 counts as success. Sid 3 fails
		// without a message, and any other sid fails and shows the server's desc as a toast.
		boolean flag = false;
		if(msg==null){
			Toast.makeText(activity, activity.getString(R.string.tips_net_error), Toast.LENGTH_SHORT).show();
		}else{
			int state = msg.getSid();
			if (state == 1 ||state == 2) {
				flag = true;
			} else if(state == 3){
				//放old
			}else {
				Toast.makeText(activity, msg.getDesc(), Toast.LENGTH_SHORT).show();
			}
		}
		return flag;
	}
}
