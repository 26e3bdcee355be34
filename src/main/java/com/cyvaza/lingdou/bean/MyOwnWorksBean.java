/*
 * Holds one work entry for display: author, title, time, praise and comment values, text content,
 * image list, video and audio paths, and thread id, type and tag, all set and read directly. It
 * also keeps a seek bar progress value on each instance, so a list that reuses row views can
 * restore each entry's seek bar position from its own bean.
 */
package com.cyvaza.lingdou.bean;

import java.util.List;

public class MyOwnWorksBean {
	private String userId;
	private String nickname;
	private String work_QuanZi;
	private String work_Title;
	private String work_Time;
	private String work_Praise;
	private String work_Comment;
	private String content, videoImage, videoPath, audioPath, work_Type;
	/**
	 * isaudio is text, not a boolean, and this class fixes no set of values for it.
	 */
	private String work_threadId, work_threadType, isaudio;
	/**
	 * The setter keeps the caller's list object, and the field is null until set, so readers must
	 * handle null as well as an empty list.
	 */
	private List<String> imageLists;
	private String threadTag;
	/**
	 * A String rather than a boolean; whatever fills the bean decides which values mean praised.
	 */
	private String isPraise;
	
	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public int getSeekbarprogess() {
		return seekbarprogess;
	}

	public void setSeekbarprogess(int seekbarprogess) {
		this.seekbarprogess = seekbarprogess;
	}

	/**
	 * Declared below its accessors, but it is still set to 0 when each instance is constructed,
	 * because field initialisers run at construction whatever their place among the methods.
	 */
	private int seekbarprogess=0;

	public String getIsaudio() {
		return isaudio;
	}

	public void setIsaudio(String isaudio) {
		this.isaudio = isaudio;
	}

	public String getWork_Type() {
		return work_Type;
	}

	public void setWork_Type(String work_Type) {
		this.work_Type = work_Type;
	}

	public List<String> getImageLists() {
		return imageLists;
	}

	public void setImageLists(List<String> imageLists) {
		this.imageLists = imageLists;
	}

	public String getThreadTag() {
		return threadTag;
	}

	public void setThreadTag(String threadTag) {
		this.threadTag = threadTag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getWork_threadId() {
		return work_threadId;
	}

	public void setWork_threadId(String work_threadId) {
		this.work_threadId = work_threadId;
	}

	public String getWork_threadType() {
		return work_threadType;
	}

	public void setWork_threadType(String work_threadType) {
		this.work_threadType = work_threadType;
	}

	public String getWork_QuanZi() {
		return work_QuanZi;
	}

	public void setWork_QuanZi(String work_QuanZi) {
		this.work_QuanZi = work_QuanZi;
	}

	public String getWork_Title() {
		return work_Title;
	}

	public void setWork_Title(String work_Title) {
		this.work_Title = work_Title;
	}

	public String getWork_Time() {
		return work_Time;
	}

	public void setWork_Time(String work_Time) {
		this.work_Time = work_Time;
	}

	public String getWork_Praise() {
		return work_Praise;
	}

	public void setWork_Praise(String work_Praise) {
		this.work_Praise = work_Praise;
	}

	public String getWork_Comment() {
		return work_Comment;
	}

	public void setWork_Comment(String work_Comment) {
		this.work_Comment = work_Comment;
	}
}
