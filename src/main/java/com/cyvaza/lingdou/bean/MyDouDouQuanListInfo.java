package com.cyvaza.lingdou.bean;

/**
 * One circle (豆豆圈) row. All fields are strings as received and null until set; groupNums
 * is decimal text and isAdd is "1" (joined) or "0".
 */
public class MyDouDouQuanListInfo {
	private String groupId;
	private String groupName;
	private String groupImg;
	private String groupNums;
	private String groupThemeNums;
	private String isAdd;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupImg() {
		return groupImg;
	}

	public void setGroupImg(String groupImg) {
		this.groupImg = groupImg;
	}

	public String getGroupNums() {
		return groupNums;
	}

	public void setGroupNums(String groupNums) {
		this.groupNums = groupNums;
	}

	public String getGroupThemeNums() {
		return groupThemeNums;
	}

	public void setGroupThemeNums(String groupThemeNums) {
		this.groupThemeNums = groupThemeNums;
	}

	public String getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(String isAdd) {
		this.isAdd = isAdd;
	}

}
