/*
 * Shows a swipeable gallery of news pictures passed in the intent as picture_list, starting at
 * current_pos. initData fills pictureList and currentPosition once per creation. initView runs at
 * creation and again after each configuration change, and rebuilds the pager, counter and title
 * labels over that same list. Page changes update currentPosition and fade the counter and caption
 * in or out, while showDragLayout, kept across restarts, decides whether the sliding panel and its
 * drag view are shown.
 */
package com.dallalix.kdmoa.activity.news;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.bean.news.GalleryPictureInfo;
import com.dallalix.kdmoa.common.CacheUtils;
import com.dallalix.kdmoa.common.EncodeUtils;
import com.dallalix.kdmoa.common.ImageLoaderUtils;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.common.NormalImageLoadingListener;
import com.dallalix.kdmoa.widget.PhotoViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 新闻详情图片列表
 */
public class KDGalleryDetailActivity extends KDBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private PhotoViewPager mViewPager;
	private TextView id_btn_save;
	private TextView id_title;
	private TextView id_tv_title;

	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * 当前页面位置
	 */
	private int currentPosition;
	private List<GalleryPictureInfo> pictureList = new ArrayList<GalleryPictureInfo>();

	/**
	 * 图片标题布局
	 */
	private SlidingUpPanelLayout slidingUpPanelLayout;
	private View dragView;
	/**
	 * 是否展示拖动布局
	 */
	private boolean showDragLayout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_gallery_detail);

		// On restore, the drag flag comes back and pictureList is read again from the intent.
		if (savedInstanceState != null) {
			showDragLayout = savedInstanceState.getBoolean("show_drag_layout",
					true);
			initData();
		} else {
			initData();
		}
		initView();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		// The layout is set again and every view reference is looked up anew; pictureList and
		// currentPosition are kept, so the pager comes back at the same page.
		setContentView(R.layout.ac_gallery_detail);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("show_drag_layout", showDragLayout);
	}

	private void initView() {
		mViewPager = (PhotoViewPager) findViewById(R.id.gallery_pager);
		id_btn_save = (TextView) findViewById(R.id.id_btn_save);
		id_btn_save.setVisibility(View.GONE);
		id_title = (TextView) findViewById(R.id.id_title);

		dragView = findViewById(R.id.dragView);
		slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		id_tv_title = (TextView) findViewById(R.id.id_tv_title);

		GalleryPagerAdapter adapter = new GalleryPagerAdapter(this);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		slidingUpPanelLayout.setSlidingEnabled(showDragLayout);

		// Called without animation, so the drag view takes its starting state at once.
		displayOrHideLayout(false);
		// An empty list, as after initData has called finish, skips pager setup so initRemark
		// never indexes into it.
		if (!pictureList.isEmpty()) {

			// 初始化viewpager
			initViewPager(currentPosition);
		}
	}

	private void initData() {
		@SuppressWarnings("unchecked")
		List<GalleryPictureInfo> list = (List<GalleryPictureInfo>) getIntent()
				.getSerializableExtra("picture_list");

		int currentPos = getIntent().getIntExtra("current_pos", -1);
		// A missing current_pos arrives as -1 and falls back to the first picture.
		currentPosition = currentPos == -1 ? 0 : currentPos;
		// The intent's list is copied into the field that the adapter reads; a null or empty list
		// shows a toast and finishes.
		if (list != null && !list.isEmpty()) {
			pictureList.clear();
			for (GalleryPictureInfo info : list) {
				pictureList.add(info);
			}
		} else {
			KDialogHelper.showToast(this, "新闻图片不存在...");
			finish();
		}

	}

	/**
	 * 显示拖动布局或者隐藏
	 * 
	 * @param doAnim
	 *            是否有动画效果
	 */
	private void displayOrHideLayout(boolean doAnim) {

		// showView and hideView act only from the opposite visible state, so calling this again
		// with the same flag changes nothing.
		if (showDragLayout) {
			showView(dragView, doAnim);
		} else {
			hideView(dragView, doAnim);
		}
		slidingUpPanelLayout.setSlidingEnabled(showDragLayout);
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.id_btn_save:

			if (pictureList != null) {
				if (!pictureList.isEmpty()) {
					String url = pictureList.get(currentPosition).getUrl();

					if (!TextUtils.isEmpty(url)) {

						// The file name is the part before the last dot run through EncodeUtils,
						// plus the extension with any query cut off. Example: a/b.jpg?w=2 gives
						// the name a/b and the suffix .jpg?w=2, which is trimmed to .jpg.
						String name = url.substring(0, url.lastIndexOf("."));
						String suffix = url.substring(url.lastIndexOf("."));

						if (suffix.indexOf("?") > 0) {
							suffix = suffix.substring(0, suffix.indexOf("?"));
						}
						name = EncodeUtils.encode(name) + suffix;
						File targetDir = CacheUtils
								.getPictureDownloadDir(this);
						File cacheFile = new File(targetDir, name);
						// Only checks for the file in the download directory: if it exists, a
						// toast shows its path, and otherwise a downloading message is shown.
						if (cacheFile.exists()) {
							KDialogHelper.showToast(this, "已保存至"
									+ cacheFile.getAbsolutePath());
						} else {
							KDialogHelper.showToast(this, "图片下载中...");
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	class GalleryPagerAdapter extends PagerAdapter {

		private Context mContext;

		public GalleryPagerAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// One page per picture; the adapter reads the activity's list directly, so it must be
			// notified when that list changes, as initViewPager does.
			return pictureList.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {

			View rootView = View.inflate(mContext,
					R.layout.gallery_detail_view, null);

			final PhotoView photoView = (PhotoView) rootView
					.findViewById(R.id.photo_view);

			final ProgressBar progressBar = (ProgressBar) rootView
					.findViewById(R.id.photo_progress_bar);

			GalleryPictureInfo picture = pictureList.get(position);
			String url = picture.getUrl();
			// An empty url gets a centered placeholder and no loader call.
			if (TextUtils.isEmpty(url)) {
				// 空图片显示默认图片
				photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				photoView.setImageResource(R.drawable.faq_add_image);
			} else {
				initItem(photoView, progressBar, picture);
			}

			// The inflated page itself is the key object, matching the identity check in
			// isViewFromObject and the cast in destroyItem.
			container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return rootView;
		}

		private void initItem(final PhotoView photoView,
				final ProgressBar progressBar, GalleryPictureInfo picture) {
			// The progress bar is shown while loading and is hidden on both completion and
			// failure; ImageScaleType.NONE asks the loader not to scale the bitmap.
			progressBar.setVisibility(View.VISIBLE);
			String url = picture.getUrl();
			ImageLoader.getInstance().displayImage(url, photoView,
					ImageLoaderUtils.getCustomOption(0, true, null,
							ImageScaleType.NONE),
					new NormalImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							((PhotoView) view).setImageBitmap(loadedImage);
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);

						}
					});

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// currentPosition is updated before initRemark reads it.
		currentPosition = position;
		initRemark();
	}

	private void initViewPager(int position) {
		// currentPosition and the labels are set here rather than left to onPageSelected, which a
		// fresh pager may not fire for its first page.
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.setCurrentItem(position);
		currentPosition = position;
		initRemark();
	}

	private void initRemark() {
		GalleryPictureInfo picture = pictureList.get(currentPosition);
		// The counter is one-based: position 2 of 5 pictures reads 3/5.
		id_title.setText((currentPosition + 1) + "/" + pictureList.size());
		alphaAnimation(id_title, View.VISIBLE);
		// An empty caption is cleared and faded out; any other caption is set and faded in.
		if (TextUtils.isEmpty(picture.getTitle())) {
			id_tv_title.setText("");
			alphaAnimation(id_tv_title, View.INVISIBLE);
		} else {
			id_tv_title.setText(picture.getTitle());
			alphaAnimation(id_tv_title, View.VISIBLE);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void showView(View view, boolean doAnim) {
		// Only an INVISIBLE view is shown; VISIBLE and GONE views are left as they are.
		if (view == null || view.getVisibility() != View.INVISIBLE) {
			return;
		}
		if (!doAnim) {
			view.setVisibility(View.VISIBLE);
		} else {
			alphaAnimation(view, View.VISIBLE);
		}
	}

	private void hideView(View view, boolean doAnim) {
		// Only a VISIBLE view is hidden, so a GONE view stays GONE.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (!doAnim) {
			view.setVisibility(View.INVISIBLE);
		} else {
			alphaAnimation(view, View.INVISIBLE);
		}
	}

	/**
	 * 显示或者隐藏动画效果
	 * 
	 * @param view
	 * @param visibility
	 *            显示或者隐藏
	 */
	private void alphaAnimation(final View view, final int visibility) {
		if (view == null) {
			return;
		}
		Animation alpAnimation = null;
		// Fades from 0 to full alpha to show, or from full to 0 for any other visibility, over 300
		// ms.
		if (visibility == View.VISIBLE) {
			alpAnimation = new AlphaAnimation(0, 1.0f);
		} else {
			alpAnimation = new AlphaAnimation(1.0f, 0);
		}
		alpAnimation.setDuration(300);
		view.startAnimation(alpAnimation);
		alpAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// Visibility changes only when the fade ends, so a view being hidden stays drawn
				// until it has faded out.
				view.setVisibility(visibility);
			}
		});

	}
}
