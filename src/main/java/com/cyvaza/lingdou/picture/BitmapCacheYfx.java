/*
 * Memory cache for Volley's ImageLoader, keyed by request URL, that evicts the least recently used
 * bitmaps once their total size passes 10 MB.
 */
package com.cyvaza.lingdou.picture;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley ImageLoader 的内存缓存：按字节数计的 LruCache，占 10M。
 */
public class BitmapCacheYfx implements ImageCache {

	private LruCache<String, Bitmap> mCache;

	public BitmapCacheYfx() {
		int maxSize = 10 * 1024 * 1024;
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in bytes, to match the byte-based limit; a 500x500 ARGB_8888 bitmap counts
				// 2000 * 500 = 1,000,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
