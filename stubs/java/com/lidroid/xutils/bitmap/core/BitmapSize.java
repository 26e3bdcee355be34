package com.lidroid.xutils.bitmap.core;

/**
 * Stand-in for xUtils 2's BitmapSize, written for this app: a width and height in pixels, as
 * BitmapCommonUtils.getScreenSize returns them.
 */
public class BitmapSize {

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
