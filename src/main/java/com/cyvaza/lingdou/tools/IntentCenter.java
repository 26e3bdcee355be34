/*
 * Builds the two system intents used to choose an avatar: a camera capture that writes to a given
 * Uri, and a pick from the external image store.
 */
package com.cyvaza.lingdou.tools;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选头像用的系统界面：拍照、相册。
 */
public class IntentCenter {

	/**
	 * 拍照，照片写到 output。
	 */
	public static Intent getCameraIntent(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return intent;
	}

	/**
	 * 从相册选一张图，结果 data.getData() 是图片的 Uri。
	 */
	public static Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		return intent;
	}
}
