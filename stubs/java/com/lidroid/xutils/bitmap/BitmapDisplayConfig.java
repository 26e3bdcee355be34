package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Stand-in for xUtils 2's BitmapDisplayConfig, written for this app: the pixel format and largest
 * size wanted for decoded pictures.
 */
public class BitmapDisplayConfig {

	private Bitmap.Config bitmapConfig;
	private BitmapSize bitmapMaxSize;

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}
}
