/*
 * Shows one image news item full screen, with its text below. The item comes from the
 * application's temporary transport. When that is empty, the item is rebuilt from the url and cnt
 * keys, read from the saved state or, on a fresh start, from the intent extras.
 * onSaveInstanceState writes those same keys, so a recreated activity can rebuild the item.
 */
package com.dallalix.kdmoa.activity.news;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.seldavel.ui.gestrueimage.GestureImageView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.CommonBaseActivity;
import com.dallalix.kdmoa.bean.news.News;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

public class ImageNewsWatchActivity extends CommonBaseActivity {

	private GestureImageView image;
	private TextView content;
	News news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_image_item_detail);
		super.onCreate(savedInstanceState);

		initViews();
		news = (News) getKDApplication().getTmpTransport();
		if (news == null) {
			if (savedInstanceState == null) savedInstanceState = getIntent().getExtras(); // a fresh start: the caller's intent
			news = new News();
			news.setTitlePic(savedInstanceState.getString("url"));
			news.setResume(savedInstanceState.getString("cnt"));
		}

		ImageLoaderUtils.displayImage(news.getTitlePic(), image,
				R.drawable.bg_news_image, true);
		content.setText(news.getResume());
	}

	public void initViews() {
		content = (TextView) findViewById(R.id.content);
		image = (GestureImageView) findViewById(R.id.image);
	}
	
	protected void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones onCreate reads when the temporary transport is empty.
		outState.putString("url", news.getTitlePic());
		outState.putString("cnt", news.getResume());
	}
}
