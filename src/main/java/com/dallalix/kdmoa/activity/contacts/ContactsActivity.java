/*
 * Shows a contact-directory screen with two tabs: a native keyword search backed by
 * getCommonBiz().queryContacts, and a web page of frequent contacts. Typing two or more characters
 * enables search. Result rows can dial, text, mail or save to the device address book, and
 * long-pressing certain fields copies their text. The last five distinct keywords that found
 * results are kept in his, which is loaded from shared preferences as JSON in onCreate and written
 * back in onPause. The users field and the results adapter must hold the same list, because row
 * binding reads users by position.
 */
package com.dallalix.kdmoa.activity.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.Identcall.GuidanceNotesActivity;
import com.dallalix.kdmoa.activity.common.CommonBaseActivity;
import com.dallalix.kdmoa.activity.permission.Permission;
import com.dallalix.kdmoa.activity.permission.PermissionResult;
import com.dallalix.kdmoa.bean.attendance.TabEntity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.webview.KJavaScriptInterface;
import com.dallalix.kdmoa.widget.KWebView;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id = R.layout.contacts_list)
public class ContactsActivity extends CommonBaseActivity implements View.OnLongClickListener {

	@InjectView
	private View statusBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isStatusBarCanSetColor(false);
		super.onCreate(savedInstanceState);
		// Large or bigger screens request only READ_CONTACTS; this swap must come before the
		// permission check below, which reads the field.
		if (isPad(this)) {
			REQUEST_PERMISSIONS = REQUEST_PERMISSIONS01;
		}
		Permission.checkPermisson(ContactsActivity.this, REQUEST_PERMISSIONS, new PermissionResult() {

			@Override
			public void success() {

			}

			@Override
			public void fail() {

			}
		});

		// From API 19 the placeholder view is sized to the application's status-bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			statusBar.getLayoutParams().height = getKDApplication().getStatusBarHeight();
		}

		// The stored JSON string array becomes the history list; a missing key yields null, so an
		// empty list is used instead.
		his = (List) Util4Json.toObject(getSharedPreferences().getString("his", null), String.class);
		if (his == null) {
			his = new ArrayList<String>();
		}

		hislist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a history entry refills the box and runs the search at once, skipping
				// the two-character check applied to keyboard input.
				keywords.setText(his.get(position));
				query(null);
			}
		});
		// The adapter wraps the his list itself, so history changes must mutate that list in place
		// rather than replace it, or the list view will not see them.
		hislist.setAdapter(hisAdapter = new FastListAdapter(this, this.his, R.layout.contacts_his_item, String.class) {
			@Override
			public void bingHolder(View convertView, int position, List<View> viewHolder) {
				((TextView) convertView).setText(his.get(position));
			}
		});

		list.setAdapter(adapter = new MyContactsAdapter(this, R.layout.contacts_list_item, KUser.class));
		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The trimmed text must exceed one character, so a single letter plus a space
				// enables the button but does not search from the keyboard.
				if (keywords.getText().toString().trim().length() > 1) {
					query(null);
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		// 输入框只有1个字符时查询按钮不可用，多于等于两个字符才能使查询按钮可用
		keywords.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 1) {
					queryBtn.setEnabled(true);
				} else {
					queryBtn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Clearing the box returns from results to the history panel.
				if (s.length() == 0) {
					hisFrame.setVisibility((View.VISIBLE));
					list.setVisibility(View.GONE);
					hisAdapter.notifyDataSetChanged();
				}
			}
		});

		queryBtn.setEnabled(false);

		// Tab entities must be built before setTabData receives them.
		for (int i = 0; i < mTitles.length; i++) {
			mTabEntities.add(new TabEntity(mTitles[i]));
		}
		initWebview();
		webView.loadUrl(url);
		show_tab.setTabData(mTabEntities);
		show_tab.setOnTabSelectListener(new OnTabSelectListener() {

			@Override
			public void onTabSelect(int position) {
				// Position 0 is the search panel and 1 is the web view; each swap happens only
				// when the target is hidden, so selecting the tab already shown changes nothing.
				if (position == 0) {
					if (search_contacts_liner.getVisibility() == View.GONE) {
						search_contacts_liner.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
					}
				} else if (position == 1) {
					if (webView.getVisibility() == View.GONE) {
						webView.setVisibility(View.VISIBLE);
						search_contacts_liner.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onTabReselect(int position) {
			}
		});
	}

	private String[] mTitles = { "联系人查询", "常用联系人" };

	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();

	/**
	 * Permission set used on large screens in place of the full phone set below.
	 */
	private String[] REQUEST_PERMISSIONS01 = { Manifest.permission.READ_CONTACTS };

	private String[] REQUEST_PERMISSIONS = { Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.SEND_SMS };

	private MyContactsAdapter adapter;

	private List<String> his;

	private FastListAdapter hisAdapter;

	@InjectView
	private EditText keywords;
	@InjectView
	private View hisFrame;
	@InjectView
	private ListView hislist;
	@InjectView
	private ListView list;
	@InjectView(id = R.id.show_tab)
	private CommonTabLayout show_tab;

	@InjectView(id = R.id.iden_call)
	private TextView idenCall;
	@InjectView(id = R.id.query)
	private View queryBtn;
	@InjectView(id = R.id.search_contacts_liner)
	LinearLayout search_contacts_liner;
	@InjectView(id = R.id.contacts_webview)
	KWebView webView;
	KJavaScriptInterface javaScriptInterface;
	String url = KConstants.SERVER_OA_PRODUCT + "portal/Contacts.do";

	/**
	 * Result of the latest successful query; MyContactsAdapter also reads it during binding.
	 */
	private List<KUser> users;

	/**
	 * The page loads with caching off, JavaScript and DOM storage on, file access allowed and zoom
	 * enabled, with wide pages fitted to the screen.
	 */
	private void initWebview() {
		webView.setActivity(this);
		webView.showProgress(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

	}

	/**
	 * Compares the screen-size bits of screenLayout against SCREENLAYOUT_SIZE_LARGE, so both large
	 * and xlarge count.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		keywords.setFocusable(true);
		keywords.setFocusableInTouchMode(true);
	}

	/**
	 * Clears the list in place so hisAdapter, which holds the same list, refreshes; the empty list
	 * is saved at the next onPause.
	 */
	public void cleanHistory(View v) {
		his.clear();
		hisAdapter.notifyDataSetChanged();
	}

	/**
	 * The number comes from the tag set in MyContactsAdapter. An empty or null tag does nothing,
	 * and a longer string keeps only its first 11 characters, so a 15-character tag dials its
	 * first 11.
	 */
	public void tel(View view) {
		String num = (String) view.getTag();
		if (TextUtils.isEmpty(num)) {
			return;
		}

		if (num.length() > 11) {
			num = num.substring(0, 11);
		}

		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + num));
		startActivity(phoneIntent);
	}

	/**
	 * Same tag handling as tel, then opens a messaging app addressed to the number.
	 */
	public void sms(View view) {
		String num = (String) view.getTag();
		if (TextUtils.isEmpty(num)) {
			return;
		}

		if (num.length() > 11) {
			num = num.substring(0, 11);
		}

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
		startActivity(intent);
	}

	/**
	 * The tag holds the row's email address; a chooser lets the user pick the mail app.
	 */
	public void mail(View view) {
		String mailAdress = (String) view.getTag();

		Intent it = new Intent(Intent.ACTION_SEND);
		String[] receiver = { mailAdress };
		it.putExtra(Intent.EXTRA_EMAIL, receiver);
		it.setType("text/plain");
		startActivity(Intent.createChooser(it, "选择邮件客户端"));
	}

	/**
	 * Writes the row's KUser into the device address book on a background task, showing a progress
	 * dialog meanwhile.
	 */
	public void save(final View view) {

		KAsyncTask<View, Void, Boolean> task = new KAsyncTask<View, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Boolean doInBackground(View... params) {

				try {
					KUser user = (KUser) params[0].getTag();
					String name = user.getName() + user.getCode();
					String phone = user.getMobilePhone();
					String email = user.getEmail();

					ContentValues values = new ContentValues();
					// An empty raw contact is inserted first; its id links the name, phone and
					// email data rows that follow.
					Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);
					long rawContactId = ContentUris.parseId(rawContactUri);
					// values is reused, so it is cleared between inserts to keep columns from
					// carrying into the next row.
					values.clear();

					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Phone.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
					// The given name is the name followed directly by the code, e.g. name "Ann"
					// with code "007" becomes "Ann007".
					values.put(StructuredName.GIVEN_NAME, name);
					getContentResolver().insert(Data.CONTENT_URI, values);
					values.clear();

					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values.put(Phone.NUMBER, phone);
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);
					getContentResolver().insert(Data.CONTENT_URI, values);
					values.clear();

					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Phone.MIMETYPE, Email.CONTENT_ITEM_TYPE);
					values.put(Email.DATA, email);
					values.put(Email.TYPE, Email.TYPE_WORK);
					getContentResolver().insert(Data.CONTENT_URI, values);

				} catch (Exception e) {
					Util4Log.handleLog(e);
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// Skipped when the activity is finishing, so no dialog or toast touches a closed
				// window.
				if (!isActivityFinished()) {

					dismissProgressDialog();
					if (result) {
						KDialogHelper.showToast(self(), "已保存到手机通讯录。");
					} else {
						KDialogHelper.showToast(self(), "保存到手机通讯录失败。");
					}
				}
			}

		};

		task.execute(view);

	}

	public void idenCall(View view) {
		startActivity(GuidanceNotesActivity.class);
	}

	/**
	 * Runs a keyword search on a background task; the view argument is unused, so callers pass
	 * null.
	 */
	public void query(View view) {
		hiddenKeyboard(keywords);

		KAsyncTask<Void, Void, KMessage<List<KUser>>> task = new KAsyncTask<Void, Void, KMessage<List<KUser>>>() {

			@Override
			protected void onPreExecute() {
				// Cancelling the progress dialog cancels the task and shows a cancel notice.
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						KDialogHelper.showToast(self(), getString(R.string.query_cancle));
					}
				});
				showProgressDialog();
			}

			@Override
			protected KMessage<List<KUser>> doInBackground(Void... params) {
				String key = keywords.getText().toString();

				return getCommonBiz().queryContacts(key);
			}

			@Override
			protected void onPostExecute(KMessage<List<KUser>> result) {
				if (!isActivityFinished()) {
					dismissProgressDialog();

					// dealMessage decides whether the reply counts as a success; only then are
					// results taken.
					if (dealMessage(result)) {
						users = result.getInfo();

						// Only queries with hits enter history and switch to the results list; an
						// empty result shows a toast and keeps the current panel.
						if (users.size() > 0) {
							updateHistioyList(keywords.getText().toString());
							hisFrame.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						} else {
							KDialogHelper.showToast(self(), "未找到该联系人");
						}
						// The adapter gets the same list that users now refers to, keeping both in
						// step for binding.
						adapter.setDatas(users);
						adapter.notifyDataSetChanged();

					}
				}
			}

		};

		task.execute();

	}

	/**
	 * Moves the keyword to the front, dropping an earlier copy, then trims to five entries; e.g.
	 * [a,b,c,d,e] with "c" gives [c,a,b,d,e], and with "f" gives [f,a,b,c,d].
	 */
	private void updateHistioyList(String newWord) {
		for (int i = 0; i < his.size(); i++) {
			String tmp = his.get(i);
			if (tmp.equals(newWord)) {
				his.remove(i);
				break;
			}
		}

		his.add(0, newWord);

		while (his.size() > 5) {
			his.remove(his.size() - 1);
		}
	}

	/**
	 * Row adapter; binding reads the activity's users list rather than the adapter's own data.
	 */
	private class MyContactsAdapter extends FastListAdapter {

		public MyContactsAdapter(Context context, int layoutId, Class<KUser> dataType) {
			super(context, layoutId, dataType);
		}

		@Override
		public void bingHolder(View convertView, int position, List<View> viewHolder) {
			super.bingHolder(convertView, position, viewHolder);
			// users and the adapter data must match in size, or this lookup goes out of range.
			KUser user = users.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView mcode = (TextView) self().getView(convertView, R.id.mcode);
			View tel = self().getView(convertView, R.id.tel);
			View sms = self().getView(convertView, R.id.sms);
			View mail = self().getView(convertView, R.id.mail);
			View save = self().getView(convertView, R.id.save);

			name.setText(user.getName());
			mcode.setText(user.getCode());

			// With no mobile number, dialing and texting fall back to the company phone. The tags
			// sit two levels above each icon, and tel, sms, mail and save read their number,
			// address or KUser from there.
			if (TextUtils.isEmpty(user.getMobilePhone())) {
				((View) tel.getParent().getParent()).setTag(user.getCompanyPhone());
				((View) sms.getParent().getParent()).setTag(user.getCompanyPhone());
			} else {
				((View) tel.getParent().getParent()).setTag(user.getMobilePhone());
				((View) sms.getParent().getParent()).setTag(user.getMobilePhone());
			}
			((View) mail.getParent().getParent()).setTag(user.getEmail());
			((View) save.getParent().getParent()).setTag(user);

			// Empty fields hide their view so blank lines do not show.
			if (null == user.getMobilePhone() || user.getMobilePhone().equals("")) {
				hiddenView(convertView.findViewById(R.id.mobile));
			} else {
				showView(convertView.findViewById(R.id.mobile));
			}

			if (null == user.getCompanyPhone() || user.getCompanyPhone().equals("")) {
				hiddenView(convertView.findViewById(R.id.inner));
			} else {
				showView(convertView.findViewById(R.id.inner));
			}

			// Only the dept, inner, mobile and email views get the copy-on-long-press listener.
			for (View view : viewHolder) {
				if (view.getId() != R.id.dept && view.getId() != R.id.inner && view.getId() != R.id.mobile && view.getId() != R.id.email) {
					continue;
				}
				view.setOnLongClickListener(ContactsActivity.this);
			}
		}
	}

	@Override
	protected void onPause() {
		// History is saved on every pause, so entries added by query survive a restart.
		getSharedPreferences().edit().putString("his", Util4Json.toJson(his)).commit();
		super.onPause();
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		// The cast assumes a TextView, which holds for the four views registered in the adapter.
		String text = ((TextView) v).getText().toString();

		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The trimmed text is copied, while the toast names the field and shows the untrimmed
		// text.
		cmb.setText(text.trim());

		switch (id) {
		case R.id.dept:
			KDialogHelper.showToast(ContactsActivity.this, "部门[" + text + "]已复制到剪切板");
			break;
		case R.id.inner:
			KDialogHelper.showToast(ContactsActivity.this, "分机号[" + text + "]已复制到剪切板");
			break;
		case R.id.mobile:
			KDialogHelper.showToast(ContactsActivity.this, "手机号[" + text + "]已复制到剪切板");
			break;
		case R.id.email:
			KDialogHelper.showToast(ContactsActivity.this, "邮箱地址[" + text + "]已复制到剪切板");
			break;
		}

		// Returning false leaves the long click unconsumed.
		return false;
	}

}
