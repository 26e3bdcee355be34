package com.lidroid.xutils;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalBitmap;

/**
 * Stand-in for xUtils 2's BitmapUtils, written for this app: shows an http URL or a local file path
 * through universal-image-loader, with the configured failure image. An ImageView gets the picture
 * as its image, any other view as its background.
 */
public class BitmapUtils {

	private int loadFailedImage;

	public BitmapUtils(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public void display(View container, String uri) {
		FinalBitmap.show(container, uri, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(loadFailedImage).showImageOnFail(loadFailedImage)
				.cacheInMemory(true).cacheOnDisk(true).build());
	}
}
