/*
 * Manages two external-storage folders for avatar work: a working image folder and the head-image
 * folder. initDir creates both, getSmallBitmap downsamples a photo to about 480x800 before use,
 * and save writes a bitmap as PNG into the head folder under a name the caller later uses to read
 * it back.
 */
package com.cyvaza.lingdou.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像相关文件：拍照/相册工作目录 dir_image，压缩后的头像存到 /LingDou/head_img/。
 */
public class FileUtil {

	/** 拍照输出等工作图片目录（调用方在后面拼 "/img_..."）。 */
	public static String dir_image = Environment.getExternalStorageDirectory()
			+ "/LingDou/image";

	/** 压缩头像的目录，和 RegisterSecondtActivity/PersonalInformation 的 SDPATH 一致。 */
	private static String dir_head = Environment.getExternalStorageDirectory()
			+ "/LingDou/head_img/";

	/**
	 * 建好图片目录。
	 */
	public static void initDir() {
		// mkdirs results are ignored, and existing folders are left as they are.
		new File(dir_image).mkdirs();
		new File(dir_head).mkdirs();
	}

	/**
	 * 按 480x800 以内缩小解码。
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Images already within 480x800 on both sides decode at full size.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Takes the smaller ratio so neither side falls far below its target. Example: 3000
			// wide by 4000 high gives heightRatio round(5.0) = 5 and widthRatio round(6.25) = 6,
			// so the sample size is 5.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 存为 /LingDou/head_img/ + fileName + ".png"（提交时从这里读回）。
	 */
	public static void save(Bitmap bm, String fileName) {
		try {
			File dir = new File(dir_head);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Opening the stream overwrites any earlier file with the same name.
			FileOutputStream out = new FileOutputStream(new File(dir, fileName
					+ ".png"));
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
