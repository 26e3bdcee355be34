/*
 * Mutable holder for one message row that mixes server fields with local state. Keeping the type
 * mark on the same object lets a list show and collect checked rows without a separate selection
 * list. Setters store values unchanged, so flags such as isRead and type are compared as strings
 * by callers.
 */
package com.cyvaza.lingdou.bean;

/**
 * One station message. All fields are strings and null until set; the reward fields are set
 * only for messageType "2". type is the local batch-delete mark, "1" when checked.
 */
public class StationInfo {
	private String msg_id;
	private String messageType;
	private String title;
	private String systemNotification;
	/**
	 * isRead is text and null until set, so comparisons should be written to tolerate null.
	 */
	private String isRead;
	private String time;
	/**
	 * Local state, not server data: a freshly created instance holds null here, which is not "1",
	 * so it starts unchecked; rows rebuilt from a new reply lose earlier checks.
	 */
	private String type;
	private String picture;
	/**
	 * From here to addressId the reward fields stay null for other message types, so readers must
	 * check messageType first or handle null.
	 */
	private String rewardStatus;
	private String rewardType;
	private String userrewardId;
	private String rewardName;
	private String rewardTime;
	private String addressId;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSystemNotification() {
		return systemNotification;
	}

	public void setSystemNotification(String systemNotification) {
		this.systemNotification = systemNotification;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getRewardStatus() {
		return rewardStatus;
	}

	public void setRewardStatus(String rewardStatus) {
		this.rewardStatus = rewardStatus;
	}

	public String getRewardType() {
		return rewardType;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public String getUserrewardId() {
		return userrewardId;
	}

	public void setUserrewardId(String userrewardId) {
		this.userrewardId = userrewardId;
	}

	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public String getRewardTime() {
		return rewardTime;
	}

	public void setRewardTime(String rewardTime) {
		this.rewardTime = rewardTime;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

}
