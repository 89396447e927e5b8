/*
 * Adapter for a grid of AppGrid tiles, each inflated from item_main_home_manage with an icon, a
 * name and an add badge held in a ViewHolder. setData supplies the list; addItem and remove change
 * it and set isListChanged. Removal takes two steps: setRemove marks a position whose cell is
 * drawn invisible, then remove deletes that entry and resets the mark to -1. setVisible(false)
 * hides the last cell in the same way.
 */
package com.dallalix.kdmoa.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.TwoLevelAdapter.GridImageShow;
import com.dallalix.kdmoa.bean.common.AppGrid;

import java.util.List;

/**
 * @import 磁贴管理underselectedAdapter
 */
public class UserUnSelectedAdapter extends BaseAdapter {

	protected List<AppGrid> mGrids;

	protected Context mContext;

	/**
	 * -1 means no position is marked; any other value makes getView draw that cell invisible until
	 * remove runs.
	 */
	public int remove_position = -1;

	/**
	 * Set by addItem and remove and never cleared here.
	 */
	protected boolean isListChanged = false;

	/**
	 * When false, getView hides the cell of the last item.
	 */
	boolean isVisible = true;

	public UserUnSelectedAdapter(Context ctx) {
		super();
		mContext = ctx;
	}

	public void setData(List<AppGrid> grids) {
		mGrids = grids;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a position before setData.
		return mGrids == null ? 0 : mGrids.size();
	}

	@Override
	public AppGrid getItem(int position) {
		return mGrids == null ? null : mGrids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View view = createView(convertView);

		ViewHolder viewHolder = (ViewHolder) view
				.getTag();
		AppGrid grid = mGrids.get(position);

		// Visibility is reset first because a recycled view may still be hidden from an earlier
		// marked or last position.
		handleViewHolderVisible(viewHolder, true);

		dealGrid(grid, viewHolder.ivNewGrid, viewHolder.ivGridIcon,
				viewHolder.tvGridName);

		// For example, with 5 items and setVisible(false), position 4 is drawn invisible but keeps
		// its slot.
		if (!isVisible && position == mGrids.size() - 1) {
			handleViewHolderVisible(viewHolder, false);
		}

		if (remove_position == position) {
			handleViewHolderVisible(viewHolder, false);
		}
		return view;
	}

	protected View createView(View convertView) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_main_home_manage, null);
			viewHolder.ivGridIcon = (ImageView) convertView
					.findViewById(R.id.iv_grid_icon);
			viewHolder.tvGridName = (TextView) convertView
					.findViewById(R.id.tv_grid_name);
			viewHolder.ivNewGrid = (ImageView) convertView
					.findViewById(R.id.iv_new_grid);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}

	protected void handleViewHolderVisible(
			ViewHolder viewHolder, boolean visible) {
		if (visible) {
			viewHolder.ivNewGrid
					.setVisibility(View.VISIBLE);
			viewHolder.ivGridIcon
					.setVisibility(View.VISIBLE);
			viewHolder.tvGridName
					.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so a hidden cell keeps its size in the grid.
			viewHolder.ivNewGrid
					.setVisibility(View.INVISIBLE);
			viewHolder.ivGridIcon
					.setVisibility(View.INVISIBLE);
			viewHolder.tvGridName
					.setVisibility(View.INVISIBLE);
		}
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	/**
	 * A null channel is still appended; only a non-null one gets its userSelect flag set from
	 * isUser.
	 */
	public void addItem(AppGrid channel, boolean isUser) {
		if (channel != null) {
			if (isUser) {
				channel.setUserSelect(true);
			} else {
				channel.setUserSelect(false);
			}
		}
		// mGrids must already have been given by setData as a list that accepts add.
		mGrids.add(channel);
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/**
	 * Needs a prior setRemove with a valid index; with the mark at -1, List.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void remove() {
		mGrids.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView ivGridIcon;
		ImageView ivNewGrid;
		TextView tvGridName;
	}

	protected void dealGrid(AppGrid grid, ImageView label,
			ImageView image, TextView text) {
		text.setText(grid.getGridName());
		// The badge is always the add icon; the tile image is drawn by GridImageShow from the
		// grid.
		label.setImageResource(R.drawable.ic_item_add);
		GridImageShow.gridImageShow(image, grid);
	}

}
