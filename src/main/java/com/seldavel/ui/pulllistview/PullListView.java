package com.seldavel.ui.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A ListView with a pull-down refresh header (always row 0) and a load-more footer (last row).
 * Pull the header past its height and release to refresh; pull the footer up, or tap it, to load
 * more. Pushing a refreshing header back out of sight cancels the refresh, and starting one of the
 * two loads cancels the other; the listener hears each. The footer is off until
 * setFootFreshEnable(true).
 */
public class PullListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onRefreshCancel();

		void onLoadMoreCancel();
	}

	private static final float PULL_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 300;
	/** Pull-up distance in dp that loads more on release. */
	private static final int PULL_LOAD_MORE_DP = 50;

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	private IXListViewListener listener;
	private PullListViewHeader headerView;
	private PullListViewFooter footerView;
	private Scroller scroller;
	private int scrollBack;
	private float lastY = -1;
	private int pullLoadMoreDelta;

	private boolean pullRefreshEnable = true;
	private boolean pullRefreshing = false;
	private boolean footFreshEnable = false;
	private boolean footRefreshing = false;
	private boolean footerAdded = false;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DP * context.getResources().getDisplayMetrics().density);
		headerView = new PullListViewHeader(context);
		addHeaderView(headerView, null, false);
		footerView = new PullListViewFooter(context);
		footerView.setContentVisible(false);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canStartLoadMore()) {
					startLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && !pullRefreshing) {
			headerView.setVisibleHeight(0);
		}
	}

	/** Shows the footer and allows loading more, or hides it. */
	public void setFootFreshEnable(boolean enable) {
		footFreshEnable = enable;
		footerView.setContentVisible(enable);
		if (!enable) {
			footerView.setBottomMargin(0);
		}
	}

	/** Whether there is more to load: the footer says 查看更多 or 没有更多了. */
	public void canLoadMore(boolean canLoad) {
		if (canLoad) {
			if (footerView.getState() == PullListViewFooter.STATE_NOMORE) {
				footerView.setState(PullListViewFooter.STATE_NORMAL);
			}
		} else {
			footerView.setState(PullListViewFooter.STATE_NOMORE);
		}
	}

	public PullListViewFooter getFooterView() {
		return footerView;
	}

	public void setRefreshTime(String time) {
		headerView.setTime(time);
	}

	/** Shows the header in its refreshing state and calls onRefresh, as a pull would. */
	public void startHeadFreash() {
		if (pullRefreshing) {
			return;
		}
		headerView.setVisibleHeight(headerView.getContentHeight());
		setSelection(0);
		startRefresh();
	}

	public void stopHeadRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			headerView.setState(PullListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopFootRefresh() {
		if (footRefreshing) {
			footRefreshing = false;
			if (footerView.getState() == PullListViewFooter.STATE_LOADING) {
				footerView.setState(PullListViewFooter.STATE_NORMAL);
			}
			resetFooterHeight();
		}
	}

	private void startRefresh() {
		if (footRefreshing) {
			cancelLoadMore();
		}
		pullRefreshing = true;
		headerView.setState(PullListViewHeader.STATE_REFRESHING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (pullRefreshing) {
			cancelRefresh();
		}
		footRefreshing = true;
		footerView.setState(PullListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void cancelRefresh() {
		pullRefreshing = false;
		headerView.setState(PullListViewHeader.STATE_NORMAL);
		resetHeaderHeight();
		if (listener != null) {
			listener.onRefreshCancel();
		}
	}

	private void cancelLoadMore() {
		footRefreshing = false;
		if (footerView.getState() == PullListViewFooter.STATE_LOADING) {
			footerView.setState(PullListViewFooter.STATE_NORMAL);
		}
		resetFooterHeight();
		if (listener != null) {
			listener.onLoadMoreCancel();
		}
	}

	private boolean canStartLoadMore() {
		return footFreshEnable && !footRefreshing && footerView.getState() != PullListViewFooter.STATE_NOMORE;
	}

	private void updateHeaderHeight(float delta) {
		int height = Math.max(0, (int) delta + headerView.getVisibleHeight());
		headerView.setVisibleHeight(height);
		if (pullRefreshing) {
			if (height == 0) {
				cancelRefresh();
			}
		} else {
			headerView.setState(height > headerView.getContentHeight()
					? PullListViewHeader.STATE_READY : PullListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		int margin = Math.max(0, footerView.getBottomMargin() + (int) delta);
		footerView.setBottomMargin(margin);
		footerView.setState(margin > pullLoadMoreDelta ? PullListViewFooter.STATE_READY : PullListViewFooter.STATE_NORMAL);
		setSelection(getCount() - 1);
	}

	private void resetHeaderHeight() {
		int height = headerView.getVisibleHeight();
		int finalHeight = pullRefreshing ? headerView.getContentHeight() : 0;
		// A refreshing header pushed partly out of sight stays where it was left.
		if (height == 0 || (pullRefreshing && height <= finalHeight)) {
			return;
		}
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void resetFooterHeight() {
		int margin = footerView.getBottomMargin();
		if (margin > 0) {
			if (scrollBack == SCROLL_BACK_HEADER && !scroller.isFinished()) {
				headerView.setVisibleHeight(scroller.getFinalY());
			}
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (pullRefreshEnable || pullRefreshing)
					&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / PULL_RATIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && canStartLoadMore()
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / PULL_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnable && !pullRefreshing
						&& headerView.getVisibleHeight() > headerView.getContentHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (canStartLoadMore() && footerView.getBottomMargin() > pullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				headerView.setVisibleHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
