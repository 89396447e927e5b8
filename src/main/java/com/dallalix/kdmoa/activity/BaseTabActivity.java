package com.dallalix.kdmoa.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dallalix.kdmoa.R;
import com.seldavel.ui.StatusBarUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host of a screen with bottom tabs. Each tab is an activity run inside this one (ActivityGroup
 * and its LocalActivityManager); its window is shown in the layout's view with id
 * {@code @android:id/tabcontent} while its RadioButton is checked. Session and gesture-lock
 * handling go through a KDDelegate, as in KDBaseActivity.
 * Subclasses call setContentView before super.onCreate, then setupIntent.
 */
@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends ActivityGroup {

	private KDDelegate delegate;

	private boolean titleBarColor = true;

	private final List<Intent> intents = new ArrayList<Intent>();
	private final List<RadioButton> radios = new ArrayList<RadioButton>();
	private int currentTab = -1;

	/**
	 * false keeps the default status-bar colour off; call it before super.onCreate.
	 */
	public void setTitleBarColor(boolean titleBarColor) {
		this.titleBarColor = titleBarColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		delegate = new KDDelegate(this);
		delegate.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTranslucent(this);
		if (titleBarColor) {
			StatusBarUtil.setColorWithColorResourceId(this, R.color.blue_dark);
		}
	}

	/**
	 * Binds each tab's activity to its RadioButton, in the map's order. Checking a button shows
	 * its activity and unchecks the others. The button already checked, else the first, is shown
	 * at once.
	 */
	public void setupIntent(LinkedHashMap<Intent, RadioButton> map) {
		intents.clear();
		radios.clear();
		int checked = 0;
		for (Map.Entry<Intent, RadioButton> entry : map.entrySet()) {
			final int index = radios.size();
			RadioButton radio = entry.getValue();
			intents.add(entry.getKey());
			radios.add(radio);
			if (radio.isChecked()) {
				checked = index;
			}
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						showTab(index);
					}
				}
			});
		}
		if (!radios.isEmpty()) {
			radios.get(checked).setChecked(true);
			showTab(checked);
		}
	}

	private void showTab(int index) {
		for (int i = 0; i < radios.size(); i++) {
			if (i != index && radios.get(i).isChecked()) {
				radios.get(i).setChecked(false);
			}
		}
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		// the same id gives back the activity started before, in its state
		Window window = getLocalActivityManager().startActivity("tab" + index, intents.get(index));
		ViewGroup container = (ViewGroup) findViewById(android.R.id.tabcontent);
		container.removeAllViews();
		container.addView(window.getDecorView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onStart() {
		delegate.onStart();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		delegate.onRestart();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		delegate.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		delegate.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		delegate.onStop();
		super.onStop();
	}

	@Override
	public void finish() {
		delegate.onFinish();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
	}
}
