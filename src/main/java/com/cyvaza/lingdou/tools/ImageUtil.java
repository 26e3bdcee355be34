/*
 * Image helpers for choosing an avatar: one-time Universal-Image-Loader setup, turning a gallery
 * result Uri into a file path, and power-of-two downsampling to a target edge length.
 */
package com.cyvaza.lingdou.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 头像选图用的图片工具：ImageLoader 初始化、相册 Uri 转文件路径、按边长缩小解码。
 */
public class ImageUtil {

	/**
	 * 初始化 Universal-Image-Loader（已初始化过时 UIL 会忽略这次）。
	 */
	public static void initImageLoader(Context context) {
		// Uses the application context, and loader threads run below normal priority so they yield
		// to the UI thread.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext()).threadPriority(
				Thread.NORM_PRIORITY - 2).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 相册返回的 Uri 对应的图片文件路径。
	 */
	public static String getAlbumImagePath(Context context, Uri uri) {
		// A file Uri already carries the path; any other Uri is resolved through the media store
		// DATA column, giving null when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 缩小解码，使长边不小于 size 的最小 2 的倍数采样；解不出返回 null。
	 */
	public static Bitmap getResizedBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Example: a 4000x3000 image with size 1000 moves to 2 (2000) and 4 (1000), then stops
		// because 500 is below 1000, so it decodes at 1000x750. If the bounds pass fails, the loop
		// never runs and the full decode returns null.
		while (longSide / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
