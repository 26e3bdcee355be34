/*
 * Holds one item of DdqBaseInfoBean's week_lists: image, name and user id as Strings, each null
 * until its setter runs.
 */
package com.cyvaza.lingdou.bean;

public class WeekList {
	private String weekImage;// 图标
	private String weekName;// 昵称
	private String userId;// 用户id

	public String getWeekImage() {
		return weekImage;
	}

	public void setWeekImage(String weekImage) {
		this.weekImage = weekImage;
	}

	public String getWeekName() {
		return weekName;
	}

	public void setWeekName(String weekName) {
		this.weekName = weekName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
