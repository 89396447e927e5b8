/*
 * Base for approval task screens that need a chosen list of users before submitting. selectUser
 * passes the current users to UserSelectActivity through the application's temporary transport and
 * waits for request code 1; onActivityResult parses the returned JSON into users and updateUser
 * shows their names comma-separated in usersView. submit rejects an empty list with a toast,
 * otherwise calls the subclass's getBpmApprovalVO, sets result 1 and finishes.
 */
package com.dallalix.kdmoa.activity.bpm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.widget.UserSelectActivity;
import com.dallalix.kdmoa.bean.bpm.BpmApprovalVO;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.List;

public abstract class BmpTaskBtnHandleBase extends BpmBaseActivity {

	List<KUser> users;
	TextView usersView;


	public List<KUser> getUsers() {
		return users;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up after super.onCreate, so the layout must already be set by then; onResume and
		// onActivityResult write to this view.
		usersView=(TextView) findViewById(R.id.usersView);
	} 
	
	public void selectUser(View view){
		// The clicked view's tag must hold an integer string; it is forwarded to the selection
		// screen as the "tag" extra.
		int tag=Integer.parseInt(view.getTag().toString());
		if(users!=null && users.size()>0){
			// An empty or missing list is sent as null rather than an empty list.
			getKDApplication().setTmpTransport(users);
		}else{
			getKDApplication().setTmpTransport(null);
		}
		startActivityForResult(UserSelectActivity.class, 1, "tag", tag);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is accepted, not RESULT_OK; the "data" extra is a JSON array of KUser
		// that replaces the whole list.
		if(requestCode==1 && resultCode == 1){
			users = (List<KUser>) Util4Json.toObject(data.getStringExtra("data"),  KUser.class);
			updateUser();
		}
	}

	@Override
	protected void onResume() {
		updateUser();
		super.onResume();
	}

	private void updateUser() {
		StringBuffer sb = new StringBuffer();
		// e.g. users named A, B, C give "A,B,C"; the comma is skipped after the last name, and a
		// null or empty list shows an empty string.
		if(users!=null && users.size()>0){
			for(int i=0;i<users.size();i++){
				KUser user = users.get(i);
				sb.append(user.getName());
				if(i<users.size()-1){
					sb.append(",");
				}
			}
		}
		usersView.setText(sb.toString());
	}
	
	public void submit(View view) {
		View v = findViewById(R.id.content);
		if(v!=null){
			// The view with id content is cast to EditText, so a subclass layout using that id
			// must make it an EditText.
			hiddenKeyboard((EditText) v);
		}
		if (users == null || users.size() == 0) {
			KDialogHelper.showToast(this, "人员不能为空");
		}else{
			// Its return value is not used here, so any effect comes from the subclass
			// implementation.
			getBpmApprovalVO();
			setResult(1);
			finish();
		}
	}
	
	public abstract BpmApprovalVO getBpmApprovalVO();
	
}
