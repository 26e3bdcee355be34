/*
 * Callback that receives a downloaded bitmap together with its URL and its target ImageView.
 */
package com.cyvaza.lingdou.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bm, String imageUrl, ImageView image);
}
