/*
 * Holds the photo selection shared by the album, preview and posting screens as static state that
 * outlives any one activity, plus a downsampling decoder used when a selected image needs its
 * bitmap.
 */
package com.cyvaza.lingdou.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 当前选中的图片（发布页、相册页、预览页共用的静态状态）。
 * max 是发布页网格已经刷新到的张数。
 */
public class Bimp {
	/**
	 * AlbumActivity and GalleryActivity lower this to the list size after each removal.
	 */
	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * 按 2 的倍数缩小解码，直到宽高都不超过 1000 像素。
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		// Looks for the smallest power of two that brings both sides to 1000 or less. Example:
		// 3000x2000 fails at i=0 and at i=1 (1500 wide) and passes at i=2 (750x500), so
		// inSampleSize is 4.
		while (true) {
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(
						new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}
}
