/*
 * Lists CRM contacts for the customer and business ids passed in, or takes a manually typed
 * contact, and returns the choice to the caller as JSON. Pull-to-refresh and load-more set the
 * page in cond and start a background query, whose result replaces or extends contacts. Tapping a
 * row adds that contact to contactsSelected and finishes at once through ok. In manual mode, ok
 * checks the typed fields and packs them into one contact name. The chosen contacts go back with
 * result code 1 under "data", and the mode goes back under "type".
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.crm.CrmContactVO;
import com.dallalix.kdmoa.bean.crm.QueryPageCond;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@InjectLayout(id = R.layout.crm_connector_select)
@SuppressWarnings("unchecked")
public class ConnectorSelectActivity extends DailySaleBaseActivity implements PullListView.IXListViewListener {

	/**
	 * Page size: a response shorter than this is treated as the last page, and onLoadMore uses it
	 * to work out the next page number.
	 */
	private static final int REQUEST_COUNT = 30;
	
	/**
	 * Copied into cond as the customer id on the background thread before every query.
	 */
	@InjectData(key = "cusId")
	String			cusId;

	@InjectData(key = "busId")
	String			busId;

	@InjectView
	View typeSelect, typeAdd;

	@InjectView
	TextView		name, email, phone;

	@InjectView(id=R.id.list)
	private PullListView				listView;

	@InjectView
	private TextView		selectedUsers;

	@InjectView(id = R.id.typePerson)
	private TextView				typePerson;
	@InjectView(id = R.id.typeDept)
	private TextView	typeSearch;
	
	@InjectView
	ListView selUserListView;
	
	private FastListAdapter	adapter;
	
	/**
	 * type==1;系统搜索联系人
	 * 
	 * type==2;手动添加联系人
	 */
	private int			type					= 1;

	/**
	 * Backing list of the pull list adapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	private List<CrmContactVO>	contacts			= new ArrayList<CrmContactVO>();

	/**
	 * Shared by the result list (row markers), the selected-users adapter, the summary text and
	 * the result intent.
	 */
	private List<CrmContactVO>	contactsSelected	= new ArrayList<CrmContactVO>();

	/**
	 * Reused across queries: refresh and load-more set the page and account, and the task sets the
	 * ids.
	 */
	QueryPageCond cond = new QueryPageCond();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen opens in search mode, matching the initial type of 1.
		typeSelect.setVisibility(View.VISIBLE);
		typeAdd.setVisibility(View.GONE);

		typeSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only acts when switching from manual mode, so tapping the active tab does
				// nothing.
				if (type == 2) {
					typeSearch.setEnabled(false);
					typeSearch.setTextColor(getResources().getColor(R.color.white));
					typePerson.setEnabled(true);
					typePerson.setTextColor(getResources().getColor(R.color.blue));
					type = 1;
					typeSelect.setVisibility(View.VISIBLE);
					typeAdd.setVisibility(View.GONE);
				}
			}
		});

		typePerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					typeSearch.setEnabled(true);
					typeSearch.setTextColor(getResources().getColor(R.color.blue));
					typePerson.setEnabled(false);
					typePerson.setTextColor(getResources().getColor(R.color.white));
					type = 2;
					typeSelect.setVisibility(View.GONE);
					typeAdd.setVisibility(View.VISIBLE);
				}
			}
		});

		// The adapter field must be set here because showUserSelectedUI and the delete handler
		// call it later.
		selUserListView.setAdapter(userSelectedAdapter = new UserSelectedAdapter());

		listView.setAdapter(adapter = new FastListAdapter(ConnectorSelectActivity.this, contacts, R.layout.crm_connector_select_item, CrmContactVO.class) {
			@Override
			public void bingHolder(View convertView, final int position, List<View> viewHolder) {
				super.bingHolder(convertView, position, viewHolder);
				final View selected = convertView.findViewById(R.id.selectImage);

				final CrmContactVO ccv = contacts.get(position);

				// Rows are recycled, so the selection marker is set or cleared on every bind.
				if (contactsSelected.contains(ccv)) {
					selected.setVisibility(View.VISIBLE);
				} else {
					selected.setVisibility(View.INVISIBLE);
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Selecting a contact returns at once, since ok runs with type 1 and a now
						// non-empty selection.
						contactsSelected.add(ccv);
						ok(null);
					}
				});
			}
		});
		
		listView.setXListViewListener(this);
		listView.startHeadFreash();
	}

	/**
	 * Joins the selected names with commas, for example "Li,Wang", and shows them in
	 * selectedUsers; an empty selection gives an empty string.
	 */
	private void updateSelectedView() {
		{// 设置被选择的用户
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < contactsSelected.size(); i++) {
				CrmContactVO user = contactsSelected.get(i);
				sb.append(user.getConName());
				if (i < contactsSelected.size() - 1) {
					sb.append(",");
				}

			}
			selectedUsers.setText(sb.toString());
		}
	}
	
	public void ok(View view) {
		// Only search mode needs a prior selection; manual mode goes on to check the typed fields.
		if (type == 1 && contactsSelected.size() == 0) {
			KDialogHelper.showToast(self(), "还未选择任何联系人");
		} else {
			if (type == 2) {// 手动输入联系人
				if (name.getText().toString().equals("")) {
					KDialogHelper.showToast(self(), "姓名不能为空");
					return;
				} else {
					// Plus and bar are the separators in the packed name built below, so they are
					// refused in every field.
					if (name.getText().toString().contains("+") || name.getText().toString().contains("|")) {
						KDialogHelper.showToast(self(), "姓名存在非法字符");
						return;
					}
				}

				if (email.getText().toString().contains("+") || email.getText().toString().contains("|")) {
					KDialogHelper.showToast(self(), "邮箱存在非法字符");
					return;
				}

				if (phone.getText().toString().contains("+") || phone.getText().toString().contains("|")) {
					KDialogHelper.showToast(self(), "电话存在非法字符");
					return;
				}
				
				CrmContactVO ccv = new CrmContactVO();
				ccv.setConName("+" + name.getText() + "|" + email.getText() + "|" + phone.getText());
				contactsSelected.add(ccv);
			}

			Intent data = new Intent();
			data.putExtra("type", type);
			data.putExtra("data", Util4Json.toJson(contactsSelected));
			// Result code 1 plus the type extra let the caller tell a search pick from a manual
			// entry.
			setResult(1, data);
			finish();
		}
	}

	/**
	 * Click handler that starts the same header refresh used on creation.
	 */
	public void query(View v) {
		listView.startHeadFreash();
	}
	
	KAsyncTask<Void, Void, KMessage<List<CrmContactVO>>> task;
	/**
	 * isFootLoad picks between appending a page and replacing the list; the task is kept in a
	 * field so the cancel callbacks can stop it.
	 */
	public void query(final boolean showProgressDialog, final boolean isFootLoad) {
		this.task = new KAsyncTask<Void, Void, KMessage<List<CrmContactVO>>>() {
			@Override
			protected void onPreExecute() {
				if (showProgressDialog) {
					showProgressDialog();
				}
			};

			@Override
			protected KMessage<List<CrmContactVO>> doInBackground(Void... params) {
				Util4Log.d("AsyncTask", "Net doInBackground");
				cond.setBusiId(busId);
				cond.setCustId(cusId);
				return getDailySaleBiz().doQueryCrmContacts(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<CrmContactVO>> msg) {
				// Indicators are stopped and the dialog is dismissed before the finished check, so
				// they are reset even when the result is then ignored.
				listView.stopHeadRefresh();
				listView.stopFootRefresh();
				listView.setFootFreshEnable(true);
				listView.canLoadMore(false);
				dismissProgressDialog();
				if (isActivityFinished()) {
					return;
				}

				if (msg != null) {
					// A sid of 2 empties the list on a refresh but keeps the loaded rows on a
					// footer load, and in both cases turns off further loading.
					if (msg.getSid() == 2) {
						if (contacts != null && !isFootLoad)
							contacts.clear();
						listView.canLoadMore(false);
					} else {
						List<CrmContactVO> netRst = msg.getInfo();
						if (netRst != null) {
							if (isFootLoad) {
								contacts.addAll(netRst);
							} else {
								contacts.clear();
								contacts.addAll(msg.getInfo());
							}
							// For example, 30 rows keep load-more on, while 12 rows turn footer
							// refresh off.
							if (netRst.size() < REQUEST_COUNT) {
								listView.setFootFreshEnable(false);
							} else {
								listView.setFootFreshEnable(true);
								listView.canLoadMore(true);
							}
						}
					}
				}
				// Runs even when msg is null, so the list redraws from whatever contacts now
				// holds.
				adapter.notifyDataSetChanged();
			};
		}.execute();
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from page 1.
		cond.setCurrentPage(1);
		cond.setUserAccount(getAccount());
		query(false, false);
		listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));

	};

	@Override
	public void onLoadMore() {
		// For example, 60 loaded rows request page 3, and 45 rows request page 2.
		cond.setCurrentPage( (contacts.size() / REQUEST_COUNT) + 1);
		cond.setUserAccount(getAccount());
		query(false, true);
	};

	@Override
	public void onRefreshCancel() {
		// The header and footer cancel callbacks both stop the one running task.
		if(task!=null && !task.isCancelled()){
			task.cancel(true);
		}
	}

	@Override
	public void onLoadMoreCancel() {
		if(task!=null && !task.isCancelled()){
			task.cancel(true);
		}
	}
	
	/**
	 * Shows the mask overlay with the selected-contacts list, or a toast when nothing is selected.
	 */
	public void showUserSelectedUI(View view) {
		if (contactsSelected.size() == 0) {
			KDialogHelper.showToast(this, "未选择任何联系人");
		} else {
			findViewById(R.id.mask).setVisibility(View.VISIBLE);
			userSelectedAdapter.notifyDataSetChanged();
		}
	}

	public void closeSelectedUserShow(View view) {
		findViewById(R.id.mask).setVisibility(View.GONE);
	}

	UserSelectedAdapter userSelectedAdapter;

	/**
	 * Lists contactsSelected inside the mask overlay, showing each one as "name（department）" with
	 * a delete button.
	 */
	class UserSelectedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactsSelected.size();
		}

		@Override
		public Object getItem(int position) {
			return contactsSelected.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.faq_ask_ats_item, null);
				convertView.setTag(holder);

				holder.del = (ImageView) convertView.findViewById(R.id.del);
				holder.name = (TextView) convertView.findViewById(R.id.name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(contactsSelected.get(position).getConName() + "（" +contactsSelected.get(position).getConDept() + "）");
			// Deletion matches by name, so when two selected contacts share a name, the first one
			// in the list is removed.
			holder.del.setTag(contactsSelected.get(position).getConName());

			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String account = v.getTag().toString();
					for (int i = 0; i < contactsSelected.size(); i++) {
						if (account.equals(contactsSelected.get(i).getConName())) {
							contactsSelected.remove(i);
							break;
						}
					}

					// Both lists and the summary text are refreshed, and the overlay closes once
					// the last contact is removed.
					adapter.notifyDataSetChanged();
					userSelectedAdapter.notifyDataSetChanged();
					updateSelectedView();

					if (contactsSelected.size() == 0) {
						closeSelectedUserShow(null);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView del;
			TextView name;
		}
	}
}
