/*
 * Loads list images off the UI thread with three lookups in order: a process-wide memory LruCache,
 * a file in cacheDir on external storage, and an HTTP download that also fills that file. Work
 * runs on a shared pool of three threads. Any bitmap found or downloaded goes into the memory
 * cache, and the callback is posted to the activity's UI thread only on success, so a failure
 * produces no callback.
 */
package com.cyvaza.lingdou.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图片异步下载：先查内存缓存，再查 SD 卡上 cacheDir 里的文件，最后从网络取并存到该目录。
 * 取到后在 UI 线程回调 OnImageDownload（调用方按 url tag 找回对应的 ImageView）。
 */
public class ImageDownloader {

	/**
	 * Shared by every instance; the limit and sizeOf are both in bytes, with the limit at one
	 * eighth of the maximum heap.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public void imageDownload(final String url, final ImageView imageView,
			final String cacheDir, final Activity activity,
			final OnImageDownload download) {
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = memoryCache.get(url);
				if (bitmap == null) {
					// cacheDir is appended straight after the storage path, so it needs a leading
					// slash; the file name is the text after the URL's last slash, so URLs ending
					// in the same name share one file.
					File file = new File(Environment.getExternalStorageDirectory()
							+ cacheDir, url.substring(url.lastIndexOf("/") + 1));
					if (file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getPath());
					}
					// Also reached when the cached file exists but does not decode; the download
					// then overwrites it.
					if (bitmap == null) {
						bitmap = downloadToFile(url, file);
					}
					if (bitmap != null) {
						memoryCache.put(url, bitmap);
					}
				}
				if (bitmap != null) {
					final Bitmap result = bitmap;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							download.onDownloadSucc(result, url, imageView);
						}
					});
				}
			}
		});
	}

	/**
	 * 下载图片字节，能解码就写进缓存文件，返回位图；失败返回 null。
	 */
	private Bitmap downloadToFile(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Only status 200 counts; any other code returns null without reading the body.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				is.close();
				conn.disconnect();
			}
			// The whole response is buffered so the same bytes can be both decoded and written to
			// the cache file.
			byte[] data = bos.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that do not decode as an image are never saved.
			if (bitmap != null) {
				saveFile(data, file);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写缓存文件；SD 卡不可写时只是不缓存。
	 */
	private void saveFile(byte[] data, File file) {
		try {
			// Creates the cache folder on first use.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
