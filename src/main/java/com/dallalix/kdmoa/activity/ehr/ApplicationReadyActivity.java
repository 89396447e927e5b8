/*
 * Looks up one application by PK and opens the screen named by a class name. The pk and class are
 * read from the query parameters of the launching intent's data URI, or from its extras when there
 * is no URI. Behind a progress dialog it fetches the user's whole application list. For the first
 * entry whose PK matches, it puts that entry in the temporary transport, starts the named class if
 * it is an Activity in this same package, and then finishes.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrApplicationVO;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.List;

public class ApplicationReadyActivity extends EhrBaseActivity {
	String pk=null;
	String className=null;
	private KAsyncTask<Void,Void,KMessage<List<EhrApplicationVO>>> task=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ehr_app_ready);	
		super.onCreate(savedInstanceState);
		if(getIntent().getData()!=null){
			pk=getIntent().getData().getQueryParameter("pk");
			className=getIntent().getData().getQueryParameter("class");
		}else{
			pk=getIntent().getStringExtra("pk");
			className=getIntent().getStringExtra("class");
		}
		loadFromNet();
	}
	
	private void loadFromNet(){
		showProgressDialog();
		task=new KAsyncTask<Void,Void,KMessage<List<EhrApplicationVO>>>(){
			
			@Override
			protected KMessage<List<EhrApplicationVO>> doInBackground(Void... params) {
				return getEhrBiz().queryApplyList(getEhrUser().getPk());
			}
			@Override
			protected void onPostExecute(KMessage<List<EhrApplicationVO>> msg) {
				if(isActivityFinished()){return;}
				dismissProgressDialog();
				if(dealMessage(msg)){
					// If no entry matches, the dialog closes and this activity stays open with
					// nothing shown.
					for(EhrApplicationVO app:msg.getInfo()){
						if(app.getApplicationPK().equals(pk)){
							getKDApplication().setTmpTransport(app);
							try {
								// An unknown class name is ignored, and the activity still
								// finishes below.
								Class<?> target = Class.forName(className);
								if (isApplicationActivity(target)) {
									startActivity(target);
								}
							} catch (ClassNotFoundException e) {
							}
							finish();
							break;
						}
					}
				}
			}
		}.execute();
	}

	private boolean isApplicationActivity(Class<?> target) {
		Package own = ApplicationReadyActivity.class.getPackage();
		Package pkg = target.getPackage();
		// The package names must match exactly, so a class in a parent package or a subpackage is
		// refused even if it is an Activity.
		return Activity.class.isAssignableFrom(target)
				&& own != null && pkg != null
				&& own.getName().equals(pkg.getName());
	}

	@Override
	public void finish() {
		if(task!=null&&!task.isCancelled()){
			task.cancel(true);
		}
		dismissProgressDialog();
		super.finish();
	}
}
