/*
 * Lets the user pick and order home-screen grid entries. The upper KDragGrid holds the selected
 * entries and the lower NoScrollGrid holds the rest. Tapping an entry in either grid moves it to
 * the other with a flying-snapshot animation. initData loads the stored list, sets the one
 * edit/forward entry aside and splits the rest by its user-select flag between the two adapters. A
 * move appends the entry to the destination adapter, animates a snapshot, and then removes the
 * entry from the source after a short delay. On leaving, saveDataFinal renumbers and persists
 * every entry and returns result code 101 when anything changed.
 */
package com.dallalix.kdmoa.activity.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KSharedPreferenceTool;
import com.dallalix.kdmoa.widget.KDragGrid;
import com.dallalix.kdmoa.widget.NoScrollGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainHomeGridManageActivity extends KDBaseActivity {

	// 用户已选择的宫格信息
	private KDragGrid userManagedGrid;
	// 用户未选择的宫格信息
	private NoScrollGrid unSelectedGrid;
	// 用于拖拽展示的适配器
	private DragAdapter2 mDragAdapter;
	// 禁止拖拽展示适配器
	private UserUnSelectedAdapter mUnSelectedAdapter;
	
	/**
	 * Both lists stay null if no stored list could be read. When saving, managedGrids is replaced
	 * by the drag adapter's list and then grows to hold every entry.
	 */
	private List<AppGrid> managedGrids;
	private List<AppGrid> unSelectedGrids;
	
	private SharedPreferences sp;
	/**
	 * Never shown in either grid. saveLocalData puts it back right after the selected entries, so
	 * its position is fixed whatever the user does.
	 */
	private AppGrid tempAppGrid; // 编辑按钮
	
	/**
	 * Set by every tap-move. Drag reordering inside the upper grid is detected separately through
	 * isListChanged in saveDataFinal.
	 */
	private boolean dataChanged = false;

	private long lastClickTime;
	/**
	 * True while a move animation runs. onItemClick ignores taps during that time, so two
	 * snapshots never fly at once.
	 */
	private boolean isMove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_main_home_grid_manage);
		initUI();
		initData();
	}
	
	@Override
	public void onBackPressed() {
		saveDataFinal();
		super.onBackPressed();
	}
	
	@Override
	public void goBack(View v) {
		saveDataFinal();
		super.goBack(v);
	}

	/**
	 * Runs on both exits (system back and the title-bar back) before the activity finishes, so the
	 * caller receives result 101 only when at least one tap-move or drag reorder happened.
	 */
	private void saveDataFinal() {
		if (mDragAdapter != null && mDragAdapter.isListChanged())
			dataChanged = true;
		if (dataChanged) {
			saveData();
			setResult(101, new Intent());
		}
	}

	/**
	 * 初始化视图和部分数据
	 */ 
	private void initUI() {
		userManagedGrid = (KDragGrid) findViewById(R.id.id_managed_grid);
		unSelectedGrid = (NoScrollGrid) findViewById(R.id.id_unselect_grid);
		userManagedGrid.setFocusable(false);
		unSelectedGrid.setFocusable(false);
		mDragAdapter = new DragAdapter2(this);
		userManagedGrid.setAdapter(mDragAdapter);
		userManagedGrid.setOnItemClickListener(new OnKItemClickListener());
		mUnSelectedAdapter = new UserUnSelectedAdapter(this);
		unSelectedGrid.setAdapter(mUnSelectedAdapter);
		unSelectedGrid.setOnItemClickListener(new OnKItemClickListener());
	}

	private class OnKItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			// isFastClick returns false, not true, for a tap within 800 ms of the previous one, so
			// this branch is the rejected case.
			if (!isFastClick()) {
				Toast.makeText(MainHomeGridManageActivity.this, "不要频繁操作，慢慢来", Toast.LENGTH_SHORT).show();
			} else if (!isMove){
				switch (parent.getId()) {
					case R.id.id_managed_grid:
						final AppGrid grid = managedGrids.get(position);
						// Sticky entries can't leave the selected grid. The early return also
						// skips the preference write below.
						if (grid.isSticky())
							return;
						final ImageView moveImageView = getView(view); 
						if (moveImageView != null) {
							final AppGrid channel = ((DragAdapter2) parent.getAdapter()).getItem(position);
							final View newTextView = view.findViewById(R.id.item_drag_containner);
							final int[] startLocation = new int[2];
							newTextView.getLocationInWindow(startLocation);
							// The entry is appended to the unselected adapter with visibility
							// switched off first. It is switched back on in moveAnim's end
							// callback, after the snapshot lands.
							mUnSelectedAdapter.setVisible(false);
							mUnSelectedAdapter.addItem(channel, false);
							dataChanged = true;
							
							// The 50 ms delay lets the lower grid lay out the appended entry, so
							// that its last visible child can serve as the animation's end point.
							// Any failure there is only logged.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										int[] endLocation = new int[2];
										//  定义移动到的终点坐标
										unSelectedGrid.getChildAt(unSelectedGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
										moveAnim(moveImageView, startLocation, endLocation, channel, userManagedGrid);
										mDragAdapter.setRemove(position);
									} catch (Exception localException) {
										localException.printStackTrace();
									}
								}
							}, 50L);
						}
						// Written for every accepted tap on this grid, including when no snapshot
						// was made.
						sp.edit().putBoolean("IsOrderByGrid", false).commit();
						break;
					case R.id.id_unselect_grid:
						final ImageView moveImageView2 = getView(view);
						if (moveImageView2 != null) {
							final View newTextView2 = view.findViewById(R.id.item_drag_containner);
							final int[] startLocation2 = new int[2];
							newTextView2.getLocationInWindow(startLocation2);
							final AppGrid channel2 = mUnSelectedAdapter.getItem(position);
							mDragAdapter.setVisible(false);
							// 添加到最后一个
							mDragAdapter.addItem(channel2);
							dataChanged = true;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										int[] endLocation = new int[2];
										// 定义移动到的终点坐标
										userManagedGrid.getChildAt(userManagedGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
										moveAnim(moveImageView2, startLocation2, endLocation, channel2, unSelectedGrid);
										mUnSelectedAdapter.setRemove(position);
									} catch (Exception localException) {
										localException.printStackTrace();
									}
								}
							}, 50L);
						}
						sp.edit().putBoolean("IsOrderByGrid", false).commit();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Returns false when fewer than 800 ms passed since the last call, and updates the time even
	 * on a rejected call. Example: calls at 0, 500 and 1400 ms give false at 500 (500 < 800) and
	 * true at 1400 (900 ≥ 800).
	 */
	public boolean isFastClick() {
		boolean flag = true;
		long curClickTime = System.currentTimeMillis();
		if (curClickTime - lastClickTime < 800)
			flag = false;
		lastClickTime = curClickTime;
		return flag;
	}

	private void initData() {
		sp = getSharedPreferences();
		// The stored "system" string is decrypted before it is parsed. If the result is empty,
		// nothing is loaded and both grids stay without data.
		String source = Util4Des.decrypt(KSharedPreferenceTool.getStringData(getApplicationContext(), "system"), "CHANGEME");
		if (!TextUtils.isEmpty(source)) {
			List<AppGrid> appGrids = (List<AppGrid>) Util4Json.toObject(source, KConstants.BASE_BEAN_PACKAGE);
			managedGrids = new ArrayList<AppGrid>();
			unSelectedGrids = new ArrayList<AppGrid>();
			// If the list holds a forward entry, it is taken out of the list. Otherwise a default
			// edit entry is built, so tempAppGrid is never null after a successful load.
			tempAppGrid = SystemManager.getInstance().findForwardGrid(appGrids);
			if (tempAppGrid == null) {
				tempAppGrid = new AppGrid();
				tempAppGrid.setGridName("编辑");
				tempAppGrid.setIconSrc("ICON_FORWARD");
				tempAppGrid.setTarget("TARGET_FORWARD");
			} else {
				appGrids.remove(tempAppGrid);
			}
			for (AppGrid grid : appGrids) {
				if (grid.isUserSelect())
					managedGrids.add(grid);
				else
					unSelectedGrids.add(grid);
			}
			mDragAdapter.setData(managedGrids);
			mUnSelectedAdapter.setData(unSelectedGrids);
		}
	}

	/**
	 * 点击ITEM移动动画
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveChannel
	 * @param clickGridView
	 */
	private void moveAnim(final View moveView, int[] startLocation, int[] endLocation, final AppGrid moveChannel, final GridView clickGridView) {
		// Puts a bitmap snapshot on an overlay in the decor view and translates it from the tapped
		// cell to the destination's last cell over 300 ms. When it ends, it shows the destination
		// entry and then removes the source entry.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
		moveAnimation.setDuration(300L);// 动画时间
		// 创建动画集合
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// With fillAfter false the snapshot does not stay at the end point. It is removed from the
		// overlay in onAnimationEnd anyway.
		moveAnimationSet.setFillAfter(false);
		// 动画效果执行
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		// 动画监听事件
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// A KDragGrid source means the entry left the selected grid. So the lower grid is
				// revealed and the upper adapter drops the entry; the else branch does the
				// reverse.
				if (clickGridView instanceof KDragGrid) {
					mUnSelectedAdapter.setVisible(true);
					mUnSelectedAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mDragAdapter.remove();
						}
					}, 50L);
				} else {
					mDragAdapter.setVisible(true);
					mDragAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mUnSelectedAdapter.remove();
						}
					}, 50L);
				}
				isMove = false;
			}
		});
	}

	/**
	 * 创建移动的ITEM对应的VIEW
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return view
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动VIEW容器
	 * @return
	 */
	private ViewGroup getMoveViewGroup() {
		// Adds a new full-size LinearLayout to the window's decor view and returns it. getMoveView
		// then positions the snapshot inside it by margins.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	private ImageView getView(View view) {
		// The old drawing cache is destroyed first so the snapshot reflects the current look. The
		// bitmap is copied before caching is turned off, so the ImageView keeps valid pixels.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	private void saveData() {
		saveLocalData();
	}

	private void saveLocalData() {
		// Sequence numbers run through the selected entries, then the edit entry, then the
		// unselected ones. Example: 3 selected and 2 unselected give 0, 1, 2, then 3 for the edit
		// entry, then 4 and 5.
		int seq = 0;
		managedGrids = mDragAdapter.getChannnelLst();
		for(AppGrid grid : managedGrids) {
			grid.setSeq(seq);
			grid.setUserSelect(true);
			seq++;
		}
		tempAppGrid.setUserSelect(true);
		tempAppGrid.setSeq(seq);
		managedGrids.add(tempAppGrid);
		seq++;
		for(AppGrid grid : unSelectedGrids) {
			grid.setSeq(seq);
			grid.setUserSelect(false);
			seq++;
		}
		managedGrids.addAll(unSelectedGrids);
		// Sorted by AppGrid's natural ordering before the whole combined list is saved through
		// SystemManager.
		Collections.sort(managedGrids);
		SystemManager.getInstance().saveData(getApplicationContext(), managedGrids);
	}
}
