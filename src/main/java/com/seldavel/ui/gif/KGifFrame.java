/*
 * One node of a singly linked chain of frames, holding a bitmap, its delay and the next frame,
 * which starts as null.
 */
package com.seldavel.ui.gif;

import android.graphics.Bitmap;

public class KGifFrame {
	
	public KGifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
		nextFrame = null;
	}
	public Bitmap image;
	public int delay;
	public KGifFrame nextFrame;

}
