/*
 * Holds the external-storage folder for post images and saves bitmaps there as PNG files, creating
 * the folder when needed.
 */
package com.cyvaza.lingdou.picture;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 作品/帖子图片和视频截图的存放目录 /LingDou/Photo_ddq/。
 */
public class FileUtils {

	/**
	 * Computed once when the class loads; it ends with a slash.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/LingDou/Photo_ddq/";

	/**
	 * 以 PNG 存为 SDPATH + picName + ".png"，读的地方按这个路径拼回去。
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(SDPATH, picName + ".png");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality argument has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相机照片目录（不存在就建）。
	 */
	public static File getAlbumDir() {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
