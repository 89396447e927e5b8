package com.dallalix.kdmoa.common;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows remote images through Universal-Image-Loader (initialised in KDApplication).
 */
public class ImageLoaderUtils {

	/**
	 * @param defaultRes shown while loading, for an empty url and on failure; 0 or less for none
	 * @param cache      keep the image in the memory and disk caches
	 */
	public static void displayImage(String url, ImageView imageView, int defaultRes, boolean cache) {
		ImageLoader.getInstance().displayImage(url, imageView,
				getCustomOption(defaultRes, cache, null, ImageScaleType.IN_SAMPLE_POWER_OF_2));
	}

	/**
	 * @param defaultRes image for loading, empty url and failure; 0 or less for none
	 * @param cache      keep the image in the memory and disk caches
	 * @param displayer  how the bitmap is put into the view; null for the plain default
	 * @param scaleType  decoding scale
	 */
	public static DisplayImageOptions getCustomOption(int defaultRes, boolean cache,
			BitmapDisplayer displayer, ImageScaleType scaleType) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(cache)
				.cacheOnDisk(cache)
				.considerExifParams(true)
				.imageScaleType(scaleType);
		if (defaultRes > 0) {
			builder.showImageOnLoading(defaultRes)
					.showImageForEmptyUri(defaultRes)
					.showImageOnFail(defaultRes);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		return builder.build();
	}
}
