package com.seldavel.ui.pulllistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.ui.R;

/**
 * The load-more footer of {@link PullListView} (layout pulllistview_footer). The pull-up distance
 * shows as the content's bottom margin.
 */
public class PullListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_NOMORE = 3;

	private View content;
	private View progressBar;
	private TextView hint;
	private int state = STATE_NORMAL;

	public PullListViewFooter(Context context) {
		super(context);
		View root = LayoutInflater.from(context).inflate(R.layout.pulllistview_footer, this, false);
		addView(root);
		content = root.findViewById(R.id.listview_footer_content);
		progressBar = root.findViewById(R.id.listview_footer_progressbar);
		hint = (TextView) root.findViewById(R.id.listview_footer_hint_textview);
	}

	/** 0 normal, 1 ready (release to load), 2 loading, 3 nothing more to load. */
	public void setState(int state) {
		this.state = state;
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		hint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		if (state == STATE_READY) {
			hint.setText(R.string.listview_footer_hint_ready);
		} else if (state == STATE_NOMORE) {
			hint.setText(R.string.listview_footer_no_more);
		} else {
			hint.setText(R.string.listview_footer_hint_normal);
		}
	}

	public int getState() {
		return state;
	}

	public void setBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LinearLayout.LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	/** Shows or hides the footer content; hidden, the footer takes no height. */
	public void setContentVisible(boolean visible) {
		content.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
