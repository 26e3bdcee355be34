/*
 * Carries one banner picture's image path, linked thread id and image type as text, passed through
 * unchanged by setters and getters with no checks or defaults.
 */
package com.cyvaza.lingdou.bean;

/**
 * One banner picture. All fields are strings and null until set.
 */
public class LunBoPictureInfo {
	private String title;
	private String imgPath;
	private String threadId;
	private String imageType;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

}
