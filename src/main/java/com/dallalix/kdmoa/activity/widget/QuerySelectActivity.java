/*
 * An Android screen that searches a remote list page by page and lets the user pick one or more
 * rows, then returns them as JSON. Settings such as the URL, cookie, row layout, page size,
 * selection mode and an optional button come in as injected data. queryData posts keywords,
 * pagesize and pageindex in a background task, and its result callback turns the reply's rows into
 * maps appended to datas. Tapping a row toggles it in selected, which both adapters read. The ok
 * method hands selected back to the caller. The pageindex, datas and selected fields are shared by
 * the handlers, the task and both adapters.
 */
package com.dallalix.kdmoa.activity.widget;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Net;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.bean.bpm.BpmNodeButton;
import com.dallalix.kdmoa.bean.widget.LayoutRow;
import com.dallalix.kdmoa.bean.widget.LayoutRowHalf;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 查询选择
 */
@InjectLayout(id = R.layout.widget_query_select)
public class QuerySelectActivity extends KDBaseActivity implements
		PullListView.IXListViewListener {

	/**
	 * Sent as pagesize with every request; 20 is the field's initial value.
	 */
	@InjectData(key = "pagesize")
	private int pagesize=20;
	@InjectView(id = R.id.listview)
	PullListView listView;

	@InjectData(key = "layout")
	String layoutString;
	@InjectData(key = "cookie")
	String cookie;
	@InjectData(key = "url")
	String url;
	/**
	 * Parsed from layoutString in onCreate; both adapters loop over it when building row views, so
	 * it must be set before the list first draws.
	 */
	List<LayoutRow> layout;

	@InjectView(id = R.id.query)
	private View queryBtn;
	@InjectView
	EditText keywords;
	/**
	 * 0 means single selection: the first tapped row is returned at once, and the second icon and
	 * the selected-items frame are hidden.
	 */
	@InjectData(key="isMultiple")
	int isMultiple;
	@InjectView
	ImageView icon1, icon2;
	/**
	 * Optional; when present, icon1 opens its URL in WebViewActivity with request code 1.
	 */
	@InjectData(key = "btn")
	BpmNodeButton btn;

	@InjectView
	View alreadySelectedFrame;

	@InjectView
	TextView selectedNums;
	@InjectView
	View selectedNumsLabel;

	@InjectView(id = R.id.selUserListView)
	ListView selListView;

	// 全部数据，用于呈现到查询界面
	List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	// 选择的数据集合
	List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();

	// 当前页码，用于分页查询
	private int pageindex = 1;

	/**
	 * Row count reported by the server; load-more is turned off once datas holds exactly this many
	 * rows.
	 */
	private int total;

	BaseAdapter dataListAdapter = new DataListAdapter();
	// 用于选择了数据之后查看已选择的数据
	SelectedShowAdapter selectedAdapter = new SelectedShowAdapter();

	/**
	 * Restarts at page 1 and clears the rows at once, so old results vanish before the reply
	 * arrives; a progress dialog is shown.
	 */
	public void query(View v) {
		this.hiddenKeyboard(keywords);
		// 用户查询必须从第一页重头查起
		this.pageindex = 1;
		this.listView.canLoadMore(true);
		datas.clear();
		dataListAdapter.notifyDataSetChanged();
		this.queryData(true);
	}

	/**
	 * Unlike query, rows are kept until the reply comes, because page 1 is cleared in
	 * onPostExecute; no dialog is shown.
	 */
	@Override
	public void onRefresh() {
		// 刷新需要从第一页重头查
		this.pageindex = 1;
		this.listView.canLoadMore(true);
		queryData(false);
	}

	/**
	 * The page is advanced before the request; an empty reply steps it back, so a failed page 3
	 * leaves pageindex at 2 and the next load asks for 3 again.
	 */
	@Override
	public void onLoadMore() {
		this.pageindex += 1;
		queryData(false);
	}

	@Override
	public void onRefreshCancel() {
	}

	@Override
	public void onLoadMoreCancel() {

	}

	/**
	 * Names that match none of the branches, including null, give btn_more; calling equals on the
	 * literal keeps null from throwing.
	 */
	private int getResourceWithBtnIcon(String bpmIcon) {
		int drawableResId = R.drawable.btn_more;
		if ("edit".equals(bpmIcon)) {
			drawableResId = R.drawable.btn_edit;
		} else if ("new".equals(bpmIcon)) {
			drawableResId = R.drawable.btn_add;
		} else if ("list".equals(bpmIcon)) {
			drawableResId = R.drawable.btn_list;
		} else if ("history".equals(bpmIcon)) {
			drawableResId = R.drawable.btn_history;
		} else if ("submit".equals(bpmIcon)) {
			drawableResId = R.drawable.btn_submit;
		}
		return drawableResId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isMultiple == 0) {
			this.icon2.setVisibility(View.GONE);
			this.alreadySelectedFrame.setVisibility(View.GONE);
		}

		if (this.btn != null) {
			this.icon1.setImageResource(getResourceWithBtnIcon(btn.getIcon()));
			icon1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(WebViewActivity.class, 1, "url",
							btn.getUrl());
				}
			});
		} else {
			icon1.setVisibility(View.INVISIBLE);
		}

		// The result is an unchecked cast to a list of LayoutRow.
		this.layout = (List<LayoutRow>) Util4Json.toObject(layoutString,
				LayoutRow.class);
		listView.setAdapter(dataListAdapter);
		listView.setXListViewListener(this);
		listView.setFootFreshEnable(true);
		// selected starts empty, so the count label begins hidden.
		if (selected.size() == 0) {
			selectedNumsLabel.setVisibility(View.GONE);
		}

		// Blank keywords start no search; otherwise page 1 is requested and the reply replaces the
		// list. Returning false leaves the default editor action in place.
		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (keywords.getText().toString().trim().length() > 0) {
					pageindex = 1;
					queryData(true);
				}
				return false;
			}
		});

		queryBtn.setEnabled(true);
		queryData(true);
	}

	private void queryData(boolean progress) {

		if (progress) {
			this.showProgressDialog();
		}
		// The keyword is read on the UI thread before the task starts; pageindex, by contrast, is
		// read when the background step runs.
		final String keyword = keywords.getText().toString();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Map<String, Object> p = new HashMap<String, Object>();
				p.put("keywords", keyword);
				p.put("pagesize", pagesize);
				p.put("pageindex", pageindex);
				// A null or empty reply is handled as "no data" in onPostExecute.
				String data = Util4Net.httpPost(url, p, cookie);
				return data;
			}

			@Override
			protected void onPostExecute(String data) {
				System.out.println("result->" + data);
				dismissProgressDialog();
				// Both pull indicators are stopped on every outcome, success or failure.
				listView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
				listView.stopHeadRefresh();
				listView.stopFootRefresh();
				// Page 1 results replace the list, so refreshes and new searches do not append to
				// old rows.
				if (pageindex == 1) {
					datas.clear();
					dataListAdapter.notifyDataSetChanged();
				}

				if (data == null || data.length() <= 0) {
					if (pageindex > 1) {
						pageindex -= 1;
					}
					toast("没有数据");
					return;
				}

				try {
					JSONObject jObj = new JSONObject(data);
					// The reply must be an object with an integer total and a rows array; a
					// missing key throws, and the catch shows the parse error toast.
					total = jObj.getInt("total");

					if (total > 0) {
						JSONArray modelDatas = jObj.getJSONArray("rows");
						for (int i = 0; i < modelDatas.length(); i++) {
							JSONObject object = modelDatas.getJSONObject(i);
							Iterator<String> keys = object.keys();
							Map<String, Object> map = new HashMap<String, Object>();
							while (keys.hasNext()) {
								String key = keys.next();
								Object value = object.get(key);
								// JSON null is stored as a Java null, so bound text fields show
								// empty.
								if (object.isNull(key)) {
									map.put(key, null);
								} else {

									// Nested objects become maps and arrays are parsed through
									// Util4Json, so every row value is a plain Java object.
									if (value instanceof JSONObject) {
										map.put(key,
												Util4Json.toMap(value
														.toString()));
									} else if (value instanceof JSONArray) {
										map.put(key, Util4Json.toObject(
												value.toString(), Map.class));
									} else {
										map.put(key, value);
									}
								}
							}

							datas.add(map);
						}
					}
					dataListAdapter.notifyDataSetChanged();

					System.out.println("total:" + total + ",current:"
							+ datas.size());
					// The check uses exact equality; with total 45 and pagesize 20, pages 1 to 3
					// bring datas to 45, and load-more is turned off.
					if (total == datas.size()) {
						listView.canLoadMore(false);
					} else {
						listView.canLoadMore(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("数据解析错误");
				}
			}
		}.execute();
	}

	/********** 以下代码 已选择用户处理相关 ************/
	public void closeSelectedShow(View v) {
		// Hides the overlay that holds the selected-items list.
		findViewById(R.id.mask).setVisibility(View.GONE);
	}

	/**
	 * 显示已选择
	 * 
	 * @param v
	 */
	public void showSelectedUI(View v) {

		// The overlay opens only when something is selected, and the adapter is attached again
		// each time.
		if (selected.size() > 0) {
			selListView.setAdapter(selectedAdapter);
			findViewById(R.id.mask).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Result code 1 is returned with the selected maps serialized under "data"; an empty selection
	 * only shows a toast.
	 */
	public void ok(View v) {

		if (selected.size() == 0) {
			KDialogHelper.showToast(this, "未选择任何数据");
		} else {
			Intent it = new Intent();
			it.putExtra("data", Util4Json.toJson(selected));
			this.setResult(1, it);
			this.finish();
		}
	}

	/**
	 * Any request code is accepted; a RESULT_OK return clears the keyword and starts a header
	 * refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			keywords.setText(null);
			listView.startHeadFreash();
		}
	}

	/********** 以上代码 已选择用户处理相关 ************/

	// 查询界面数据呈现之用
	class DataListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are built from layout only when a new view is inflated; the holder maps each
		 * field name to its content TextView. If a field name repeats, only the last TextView is
		 * kept and filled.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.widget_query_select_item, null);

				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);

				LinearLayout rowsLayout = (LinearLayout) convertView
						.findViewById(R.id.rows);

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.selected);

				for (LayoutRow l : layout) {

					// 每一行
					View rowView = getLayoutInflater().inflate(
							R.layout.widget_query_select_one_row, null);
					// These are overwritten on each row pass, so they are only used to hide a
					// missing half within the same pass.
					viewHolder.left = rowView.findViewById(R.id.left);
					viewHolder.right = rowView.findViewById(R.id.right);
					rowsLayout.addView(rowView);

					LayoutRowHalf left = l.getLeft();
					if (left != null) {

						TextView label = (TextView) rowView
								.findViewById(R.id.leftLabel);
						label.setText(left.getLabel());

						TextView content = (TextView) rowView
								.findViewById(R.id.leftContent);

						viewHolder.textViews.put(left.getField(), content);
					} else {
						viewHolder.left.setVisibility(View.GONE);
					}

					LayoutRowHalf right = l.getRight();
					if (right != null) {

						TextView label = (TextView) rowView
								.findViewById(R.id.rightLabel);
						label.setText(right.getLabel());

						TextView content = (TextView) rowView
								.findViewById(R.id.rightContent);

						viewHolder.textViews.put(right.getField(), content);
					} else {
						viewHolder.right.setVisibility(View.GONE);
					}
				}

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on every bind because recycled views change position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// contains and remove use map equality, so two rows with identical content
					// count as one selection.
					if (selected.contains(datas.get(position))) {
						System.out.println("移除->"
								+ String.valueOf(datas.get(position)));
						selected.remove(datas.get(position));
					} else {
						System.out.println("新增->"
								+ String.valueOf(datas.get(position)));
						selected.add(datas.get(position));
						// In single-select mode the row is returned at once, and the count label
						// and refresh are skipped.
						if(isMultiple==0){
							ok(null);
							return;
						}

					}

					if (selected.size() > 0) {
						selectedNumsLabel.setVisibility(View.VISIBLE);
						selectedNums.setText("" + selected.size());
					} else {
						selectedNumsLabel.setVisibility(View.GONE);
					}

					notifyDataSetChanged();
				}
			});

			bindHolderValue(viewHolder, position);

			return convertView;
		}

		/**
		 * Fields missing from the row or null get empty text; other values are shown through
		 * string concatenation.
		 */
		private void bindHolderValue(ViewHolder viewHolder, int position) {
			Map<String, Object> datasItem = datas.get(position);
			for (String field : viewHolder.textViews.keySet()) {
				TextView texView = viewHolder.textViews.get(field);
				Object object = datasItem.get(field);
				if (object == null) {
					texView.setText(null);
				} else {
					texView.setText(object + "");
				}
			}

			viewHolder.icon.setVisibility(View.VISIBLE);
			// The marker shows whether this row's map is in selected, so a notifyDataSetChanged
			// call refreshes every marker.
			if (selected.contains(datas.get(position))) {
				viewHolder.icon.setImageResource(R.drawable.bpm_selected);
			} else {
				viewHolder.icon.setImageResource(R.drawable.bpm_selected_not);
			}
		}

		class ViewHolder {
			ImageView icon;
			View left, right;
			Map<String, TextView> textViews = new HashMap<String, TextView>();
		}
	}

	// 已选择数据界面呈现之用
	class SelectedShowAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {

			return selected.get(position);
		}

		@Override
		public int getCount() {
			return selected.size();
		}

		/**
		 * Uses the same item layout as the search list, but the icon is a delete button; missing
		 * halves are left visible here rather than hidden.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.widget_query_select_item, null);
				vHolder = new ViewHolder();
				convertView.setTag(vHolder);

				LinearLayout rowsLayout = (LinearLayout) convertView
						.findViewById(R.id.rows);
				vHolder.icon = (ImageView) convertView
						.findViewById(R.id.selected);
				vHolder.icon.setImageResource(R.drawable.faq_del);
				for (LayoutRow l : layout) {

					// 每一行
					View rowView = getLayoutInflater().inflate(
							R.layout.widget_query_select_one_row, null);
					rowsLayout.addView(rowView);

					LayoutRowHalf left = l.getLeft();
					if (left != null) {

						TextView label = (TextView) rowView
								.findViewById(R.id.leftLabel);
						label.setText(left.getLabel());

						TextView content = (TextView) rowView
								.findViewById(R.id.leftContent);

						vHolder.textViews.put(left.getField(), content);
					}

					LayoutRowHalf right = l.getRight();
					if (right != null) {

						TextView label = (TextView) rowView
								.findViewById(R.id.rightLabel);
						label.setText(right.getLabel());

						TextView content = (TextView) rowView
								.findViewById(R.id.rightContent);

						vHolder.textViews.put(right.getField(), content);
					}
				}
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// The icon's tag carries this row's map, so the click removes the right entry even
			// after the view is recycled.
			vHolder.icon.setTag(selected.get(position));
			vHolder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both adapters are refreshed so the search list's markers drop the removed
					// row too; the overlay closes once nothing is left.
					selected.remove(v.getTag());
					System.out.println("移除->" + v.getTag());
					selectedAdapter.notifyDataSetChanged();
					dataListAdapter.notifyDataSetChanged();
					if (selected.size() == 0) {
						closeSelectedShow(null);
					}

					if (selected.size() > 0) {
						selectedNumsLabel.setVisibility(View.VISIBLE);
						selectedNums.setText("" + selected.size());
					} else {
						selectedNumsLabel.setVisibility(View.GONE);
					}
				}
			});
			bindHolderValue(vHolder, position);

			return convertView;
		}

		/**
		 * Same binding as the search list, reading from selected, with no selection marker.
		 */
		private void bindHolderValue(ViewHolder vHolder, int position) {
			Map<String, Object> datasItem = selected.get(position);
			for (String field : vHolder.textViews.keySet()) {
				TextView texView = vHolder.textViews.get(field);
				Object object = datasItem.get(field);
				if (object == null) {
					texView.setText(null);
				} else {
					texView.setText(object + "");
				}
			}
		}

		class ViewHolder {
			ImageView icon;
			Map<String, TextView> textViews = new HashMap<String, TextView>();
		}
	}

}
