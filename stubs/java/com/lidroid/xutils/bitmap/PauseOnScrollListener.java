package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for xUtils 2's PauseOnScrollListener, written for this app: pauses image loading while
 * a list scrolls or flings, through universal-image-loader's listener (BitmapUtils loads with it).
 */
public class PauseOnScrollListener extends
		com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
