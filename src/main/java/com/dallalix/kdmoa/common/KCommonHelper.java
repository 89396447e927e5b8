package com.dallalix.kdmoa.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 通用的一些工具方法，都是过短，细碎的方法
 *
 */
public class KCommonHelper {

	/**
	 * 获取屏幕大小
	 * @param context
	 * @return
	 */
	public static int[] getScreenSize(Context context) {
		int[] sizes = new int[2];
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		sizes[0]= metrics.widthPixels;
		sizes[1]= metrics.heightPixels;
		return sizes;
	}

	/**
	 * 检测屏幕密度
	 *
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context) {
		return  context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 把布局转换成Bitmap
	 * @param view
	 * @param width
	 * @param height
	 * @param x on left
	 * @param y on top
	 * @return
	 */
	public static Bitmap view2Bitmap(View view, int width, int height, int x, int y) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		view.measure(widthSpec, heightSpec);
		view.layout(x, y, x + width, y + height);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}


}
