package com.seldavel.ui.elastic;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Elastic over-pull: when the touched view can scroll no further in the drag direction, its content
 * (the first child, or the view itself) follows the finger at half speed and springs back on release.
 */
public class ElasticTouchListener implements View.OnTouchListener {

	private static final float RATIO = 0.5f;
	private static final int BACK_DURATION = 300;

	private float lastY;
	private boolean pulling;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View content = v;
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
			content = ((ViewGroup) v).getChildAt(0);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			pulling = false;
			content.animate().cancel();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - lastY;
			lastY = event.getRawY();
			float offset = content.getTranslationY();
			// Pull on while the view is at its edge, or while an over-pull is being undone.
			boolean atEdge = dy > 0 ? !v.canScrollVertically(-1) : !v.canScrollVertically(1);
			if (offset != 0 || atEdge) {
				float next = offset + dy * RATIO;
				// Undoing an over-pull stops at zero instead of crossing to the other edge.
				if (offset != 0 && Math.signum(next) != Math.signum(offset)) {
					next = 0;
				}
				content.setTranslationY(next);
				pulling = next != 0;
				return pulling;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (content.getTranslationY() != 0) {
				content.animate().translationY(0).setDuration(BACK_DURATION).start();
			}
			boolean consumed = pulling;
			pulling = false;
			return consumed;
		default:
			break;
		}
		return false;
	}
}
