package com.cyvaza.lingdou.bean;

/**
 * One hot circle of the home page. All fields are strings and null until set.
 */
public class RMDouDouQuanBean {
	private String groupId;
	private String title;
	private String imgPath;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

}
