package com.seldavel.ui.pulllistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldavel.ui.R;

/**
 * The pull-down header of {@link PullListView} (layout pulllistview_header). Its visible height
 * follows the pull; the state sets the arrow, spinner and hint.
 */
public class PullListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private static final int ROTATE_DURATION = 180;

	private View container;
	private View content;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView hint;
	private TextView time;
	private int state = STATE_NORMAL;

	public PullListViewHeader(Context context) {
		super(context);
		container = LayoutInflater.from(context).inflate(R.layout.pulllistview_header, this, false);
		addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		content = container.findViewById(R.id.listview_header_content);
		arrow = (ImageView) container.findViewById(R.id.listview_header_arrow);
		progressBar = (ProgressBar) container.findViewById(R.id.listview_header_progressbar);
		hint = (TextView) container.findViewById(R.id.listview_header_hint_textview);
		time = (TextView) container.findViewById(R.id.listview_header_time);
	}

	public void setState(int state) {
		if (state == this.state) {
			return;
		}
		if (state == STATE_REFRESHING) {
			arrow.animate().cancel();
			arrow.setRotation(0);
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			hint.setText(R.string.listview_header_hint_loading);
		} else {
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			arrow.animate().rotation(state == STATE_READY ? 180 : 0).setDuration(ROTATE_DURATION).start();
			hint.setText(state == STATE_READY ? R.string.listview_header_hint_ready : R.string.listview_header_hint_normal);
		}
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height = Math.max(height, 0);
		container.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return container.getLayoutParams().height;
	}

	/** Full height of the header content, the pull needed to refresh. */
	public int getContentHeight() {
		return content.getLayoutParams().height;
	}

	public void setTime(String text) {
		time.setText(text);
	}
}
