/*
 * Mutable holder for one work's detail: text fields from threadId to threadTag, two int flags and
 * an image list. Setters store references unchanged, so setImageLists keeps the caller's own list,
 * later changes to that list show through getImageLists, and the getter hands that same list out
 * to anyone who asks.
 */
package com.cyvaza.lingdou.bean;

import java.util.List;

/**
 * Detail of one work. Strings are null until set, isReport and isPraise are ints that stay 0,
 * and imageLists stays null when there are no images. thredPraise keeps its spelling.
 */
public class ZPJSBean {
	private String threadId;
	private String threadName;
	private String threadTime;
	private String threadType;
	private String content;
	private String video;
	private String audioPath;
	private String videoImage;
	/**
	 * Counts such as thredPraise and threadComment are kept as text; a caller that changes them
	 * must parse and handle null or non-numeric values.
	 */
	private String thredPraise;
	private String threadComment;
	private String groupName;
	private String workType;
	private String groupId;
	private String nickname;
	private String userFace;
	private String userId;
	private String threadTag;
	/**
	 * Both flags read 0 until set, so an unset instance looks the same as one the server marked 0.
	 */
	private int isReport;
	private int isPraise;
	/**
	 * Null until set, so callers must check for null before iterating as well as for an empty
	 * list.
	 */
	private List<String> imageLists;

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getThreadTime() {
		return threadTime;
	}

	public void setThreadTime(String threadTime) {
		this.threadTime = threadTime;
	}

	public void setThreadType(String threadType) {
		this.threadType = threadType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getThredPraise() {
		return thredPraise;
	}

	public void setThredPraise(String thredPraise) {
		this.thredPraise = thredPraise;
	}

	public String getThreadComment() {
		return threadComment;
	}

	public void setThreadComment(String threadComment) {
		this.threadComment = threadComment;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getThreadTag() {
		return threadTag;
	}

	public void setThreadTag(String threadTag) {
		this.threadTag = threadTag;
	}

	public int getIsReport() {
		return isReport;
	}

	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	/**
	 * Returns the stored list itself, not a copy; changes made through it change this bean.
	 */
	public List<String> getImageLists() {
		return imageLists;
	}

	/**
	 * Stores the given reference; passing null returns the bean to its no-images state.
	 */
	public void setImageLists(List<String> imageLists) {
		this.imageLists = imageLists;
	}

}
