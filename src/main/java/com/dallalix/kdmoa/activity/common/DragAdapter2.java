/*
 * Adapter for a drag-sortable grid of AppGrid items. It builds cell views, reorders the list on
 * exchange, and adds or removes items. During drag and delete it hides chosen cells by making
 * their contents invisible. Drag code sets flags (holdPosition with isChanged, isVisible,
 * remove_position, isItemShow) that getView reads on the next redraw. isListChanged stays true
 * after any change until setListChanged clears it. setData must come before getView, addItem,
 * exchange or remove, because mGrids is null until then.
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

public class DragAdapter2  extends BaseAdapter {
	protected List<AppGrid> mGrids;
    private final Context context;
	/**
	 * Drop target of the last exchange; it is hidden once on the next redraw unless isItemShow is
	 * set.
	 */
	private int holdPosition;
	private boolean isItemShow = false;
	private boolean isChanged = false;
	private boolean isListChanged = false;
	boolean isVisible = true;
	/**
	 * Position marked for deletion; -1 means none.
	 */
	public int remove_position = -1;

	public DragAdapter2(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return (mGrids == null ? 0 : mGrids.size());
	}

	@Override
	public AppGrid getItem(int position) {
		if(mGrids != null && mGrids.size() != 0){
			return mGrids.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is never reused.
			View view = LayoutInflater.from(context).inflate(R.layout.item_main_home_manage, null);
			final ImageView ivGridIcon = (ImageView) view.findViewById(R.id.iv_grid_icon);
			final TextView tvGridName = (TextView) view.findViewById(R.id.tv_grid_name);
			final ImageView ivNewGrid = (ImageView) view.findViewById(R.id.iv_new_grid);
			final AppGrid appGrid = mGrids.get(position);
			// Clearing sticky first means dealGrid always draws these cells at full opacity with
			// the remove label shown.
			appGrid.setSticky(false);
			dealGrid(appGrid, ivNewGrid, ivGridIcon, tvGridName);
			if (isChanged && (position == holdPosition) && !isItemShow) {
				handleViewHolderVisible(ivGridIcon, tvGridName, ivNewGrid, false);//用户看不见实际隐藏的item
				// Reset after one use, so the dropped cell reappears on the following redraw.
				isChanged = false;
			}
 			// With isVisible false, the last cell is hidden during the drag.
 			if(!isVisible && position == (mGrids.size() -1)){
				handleViewHolderVisible(ivGridIcon, tvGridName, ivNewGrid, false);//选择隐藏的item
			}
			if(remove_position == position){
				handleViewHolderVisible(ivGridIcon, tvGridName, ivNewGrid, false);//删除后panel上item的效果
			}
		return view;
	}

	/** 添加频道列表 */
	public void addItem(AppGrid appGrid) {
		// A null item is still appended, just without the selection mark.
		if(appGrid != null){
			appGrid.setUserSelect(true);
		}
		mGrids.add(appGrid);
		isListChanged = true;
		notifyDataSetChanged();
	}

	/** 拖动变更频道排序 */
	public void exchange(int dragPostion, int dropPostion) {
		// Insert then remove, with indexes adjusted for the shift. With [A,B,C,D], dragging 1 to 3
		// adds B at 4 and removes index 1, giving [A,C,D,B]. Dragging 3 to 1 adds D at 1 and
		// removes index 4, giving [A,D,B,C].
		holdPosition = dropPostion;
		AppGrid dragItem = getItem(dragPostion);

		if (dragPostion < dropPostion) {
			mGrids.add(dropPostion + 1, dragItem);
			mGrids.remove(dragPostion);
		} else {
			mGrids.add(dropPostion, dragItem);
			mGrids.remove(dragPostion + 1);
		}
		isChanged = true;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/** 获取频道列表 */
	public List<AppGrid> getChannnelLst() {
		return mGrids;
	}

	/** 设置删除的position */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** 删除频道列表 */
	public void remove() {
		// setRemove must have set a valid position first; with the default -1 the list removal
		// fails.
		mGrids.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/** 设置频道列表 */
	public void setData(final List<AppGrid> grids) {
		// Keeps the caller's list itself, so later edits here change that list; no redraw is
		// triggered.
		this.mGrids=grids;
	}

	/** 设置GridView初始位置的item是否可见 */
	public boolean isVisible() {
		return isVisible;
	}

	/** item数据是否变化 */
	public boolean isListChanged() {
		return isListChanged;
	}

	public void setListChanged(boolean isListChanged) {
		this.isListChanged = isListChanged;
	}

	/** 拖拽结束设置GridView初始位置的item是否可见 */
	public void setVisible(boolean visible) {
		this.isVisible = visible;
	}

	/** uodateView时gridView对应的item的动画效果 */
	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	/** 更改指定位置的view的显示属性 */
	protected void handleViewHolderVisible(ImageView ivGridIcon, TextView tvGridName,
										   ImageView ivNewGrid, boolean visible) {
		if (visible) {
			ivNewGrid.setVisibility(View.VISIBLE);
			ivGridIcon.setVisibility(View.VISIBLE);
			tvGridName.setVisibility(View.VISIBLE);
		}else {
			ivNewGrid.setVisibility(View.INVISIBLE);
			ivGridIcon.setVisibility(View.INVISIBLE);
			tvGridName.setVisibility(View.INVISIBLE);
		}
	}

    protected void dealGrid(final AppGrid grid, final ImageView label, final ImageView image, final TextView text){
        text.setText(grid.getGridName());
		label.setImageResource(R.drawable.ic_item_remove);
		// Sticky cells are drawn half transparent without the remove label.
		if(grid.isSticky()){
			text.setAlpha(0.5f);
			image.setAlpha(0.5f);
			label.setVisibility(View.INVISIBLE);
		}else{
			text.setAlpha(1.0f);
			image.setAlpha(1.0f);
			label.setVisibility(View.VISIBLE);
		}
        GridImageShow.gridImageShow(image, grid);
    }
}
