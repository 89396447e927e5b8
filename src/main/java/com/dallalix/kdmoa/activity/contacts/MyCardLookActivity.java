package com.dallalix.kdmoa.activity.contacts;

import android.os.Bundle;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.widget.KWebView;

/**
 * 名片预览: shows the card page at extra "url" in a KWebView, with the login cookies set.
 */
@InjectLayout(id = R.layout.contacts_mycard_look)
public class MyCardLookActivity extends KDBaseActivity {

	@InjectData(key = "url")
	private String url;

	@InjectView
	private KWebView cardWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardWebView.setActivity(this);
		cardWebView.showProgress(true);
		cardWebView.getSettings().setJavaScriptEnabled(true);
		cardWebView.synCookies(this, url);
		cardWebView.loadUrl(url);
	}
}
