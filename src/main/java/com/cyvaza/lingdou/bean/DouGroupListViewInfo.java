/*
 * Holds one row of a circle list as plain mutable fields that are set and read one at a time with
 * no checks, all of them text except the image list. Counts such as threadPraise and threadComment
 * stay strings, so changing one means parsing it, updating it and setting the text back. The image
 * list is stored and returned by reference.
 */
package com.cyvaza.lingdou.bean;

import java.util.List;

/**
 * One work or post row of a circle list. String fields are null until set, except isPraise,
 * which starts as "0" (not praised) because some lists never set it. imageLists stays null when
 * there are no images.
 */
public class DouGroupListViewInfo {
	private String threadName;
	private String threadId;
	/**
	 * threadType and workType are raw strings; this class defines no allowed values for them.
	 */
	private String threadType;
	private String videoImage;
	private String videoPath;
	private String audioPath;
	private String content;
	/**
	 * Counts are held as text, so a null or non-numeric value must be handled before parsing it as
	 * an integer.
	 */
	private String threadPraise;
	private String threadComment;
	private String threadTime;
	private String glory;
	private String nickname;
	private String userId;
	private String workType;
	/**
	 * Only setIsPraise changes this value, and passing null replaces the "0" default with null.
	 */
	private String isPraise = "0";
	private String threadTag;
	private String groupName;
	/**
	 * Kept as text with no fixed set of values here, so compare it as a string.
	 */
	private String isaudio;
	/**
	 * Readers must null-check before iterating, since the bean never allocates its own list.
	 */
	private List<String> imageLists;

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getThreadType() {
		return threadType;
	}

	public void setThreadType(String threadType) {
		this.threadType = threadType;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThreadPraise() {
		return threadPraise;
	}

	public void setThreadPraise(String threadPraise) {
		this.threadPraise = threadPraise;
	}

	public String getThreadComment() {
		return threadComment;
	}

	public void setThreadComment(String threadComment) {
		this.threadComment = threadComment;
	}

	public String getThreadTime() {
		return threadTime;
	}

	public void setThreadTime(String threadTime) {
		this.threadTime = threadTime;
	}

	public void setGlory(String glory) {
		this.glory = glory;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getThreadTag() {
		return threadTag;
	}

	public void setThreadTag(String threadTag) {
		this.threadTag = threadTag;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getIsaudio() {
		return isaudio;
	}

	public void setIsaudio(String isaudio) {
		this.isaudio = isaudio;
	}

	public List<String> getImageLists() {
		// Returns the stored list, not a copy, so edits made through it change this bean.
		return imageLists;
	}

	public void setImageLists(List<String> imageLists) {
		// Keeps the caller's reference, so later edits to that list show here too.
		this.imageLists = imageLists;
	}

}
