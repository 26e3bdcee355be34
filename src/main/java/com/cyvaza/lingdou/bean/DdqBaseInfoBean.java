/*
 * Holds a group's summary Strings, an int join flag and two lists of WeekList and TopList items,
 * filled through setters and read through getters.
 */
package com.cyvaza.lingdou.bean;

import java.util.List;

public class DdqBaseInfoBean {
	private String groupName;// 动对群名称
	private String groupImage;// 群大图标
	private String groupNums;// 动对群人数
	private String groupMaster;// 群主名字
	/**
	 * An int flag that stays 0 until the setter runs.
	 */
	private int isGroup;// 是否加入动对群
	private List<WeekList> week_lists;// 动对周top的昵称图标和id
	private List<TopList> top_lists;// 周top标题

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupImage(String groupImage) {
		this.groupImage = groupImage;
	}

	public String getGroupImage() {
		return groupImage;
	}

	public void setGroupNums(String groupNums) {
		this.groupNums = groupNums;
	}

	public String getGroupNums() {
		return groupNums;
	}

	public void setGroupMaster(String groupMaster) {
		this.groupMaster = groupMaster;
	}

	public String getGroupMaster() {
		return groupMaster;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public int getIsGroup() {
		return isGroup;
	}

	/**
	 * The accessors are named week_list while the field is week_lists; the setter keeps the
	 * caller's list object, so later changes to it show through getWeek_list.
	 */
	public void setWeek_list(List<WeekList> week_list) {
		this.week_lists = week_list;
	}

	public List<WeekList> getWeek_list() {
		return week_lists;
	}

	public void setTop_list(List<TopList> top_list) {
		this.top_lists = top_list;
	}

	public List<TopList> getTop_list() {
		return top_lists;
	}
}
