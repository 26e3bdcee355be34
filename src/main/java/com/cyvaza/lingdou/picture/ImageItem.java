/*
 * Data holder for one gallery image: media id, paths, a selection flag and a lazily decoded
 * bitmap.
 */
package com.cyvaza.lingdou.picture;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 一张待选/已选图片：相册里的 id、缩略图路径、原图路径、已解码的位图和选中状态。
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	/**
	 * Can be filled directly through setBitmap, in which case getBitmap does no decoding.
	 */
	public Bitmap bitmap;
	public boolean isSelected = false;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * 没有现成位图时按原图路径解码一张缩小的图并留下。
	 */
	public Bitmap getBitmap() {
		// Decodes through Bimp.revitionImageSize and keeps the result; whenever the field is still
		// null, including after a failed decode, the next call tries again.
		if (bitmap == null) {
			try {
				bitmap = Bimp.revitionImageSize(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
