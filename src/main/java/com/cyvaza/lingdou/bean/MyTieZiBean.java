/*
 * Holds one thread entry whose fields carry the tz_ prefix: title, time, comment, text content,
 * image list, video and audio paths, work type, thread id, type and tag, and author nickname and
 * id. Its fields match MyOwnWorksBean's apart from the two praise fields, and like it, it keeps a
 * seek bar progress value on each instance.
 */
package com.cyvaza.lingdou.bean;

import java.util.List;

public class MyTieZiBean {
	private String tz_QuanZi;
	private String tz_Title;
	private String tz_Time;
	private String tz_Comment;
	private String tz_content, tz_videoImage, tz_videoPath, tz_audioPath, tz_workType;
	/**
	 * The setter keeps the caller's list, and the field is null until set, so readers should
	 * handle both null and an empty list.
	 */
	private List<String> tz_imageLists;
	private String tz_threadTag;
	private String tz_threadId, tz_threadType;
	/**
	 * isaudio holds text, not a boolean, and this class gives it no fixed values.
	 */
	private  String tz_nickname,tz_userId,isaudio;
	/**
	 * Starts at 0 for each new instance and changes only through setSeekbarprogess, so a row's
	 * seek bar can be restored from its own bean.
	 */
	private int seekbarprogess=0;
	
	public int getSeekbarprogess() {
		return seekbarprogess;
	}

	public void setSeekbarprogess(int seekbarprogess) {
		this.seekbarprogess = seekbarprogess;
	}

	public String getIsaudio() {
		return isaudio;
	}

	public void setIsaudio(String isaudio) {
		this.isaudio = isaudio;
	}

	public String getTz_workType() {
		return tz_workType;
	}

	public void setTz_workType(String tz_workType) {
		this.tz_workType = tz_workType;
	}

	public String getTz_threadTag() {
		return tz_threadTag;
	}

	public void setTz_threadTag(String tz_threadTag) {
		this.tz_threadTag = tz_threadTag;
	}

	public String getTz_content() {
		return tz_content;
	}

	public void setTz_content(String tz_content) {
		this.tz_content = tz_content;
	}

	public List<String> getTz_imageLists() {
		return tz_imageLists;
	}

	public void setTz_imageLists(List<String> tz_imageLists) {
		this.tz_imageLists = tz_imageLists;
	}

	public String getTz_videoImage() {
		return tz_videoImage;
	}

	public void setTz_videoImage(String tz_videoImage) {
		this.tz_videoImage = tz_videoImage;
	}

	public String getTz_videoPath() {
		return tz_videoPath;
	}

	public void setTz_videoPath(String tz_videoPath) {
		this.tz_videoPath = tz_videoPath;
	}

	public String getTz_audioPath() {
		return tz_audioPath;
	}

	public void setTz_audioPath(String tz_audioPath) {
		this.tz_audioPath = tz_audioPath;
	}

	public String getTz_nickname() {
		return tz_nickname;
	}

	public void setTz_nickname(String tz_nickname) {
		this.tz_nickname = tz_nickname;
	}

	public String getTz_userId() {
		return tz_userId;
	}

	public void setTz_userId(String tz_userId) {
		this.tz_userId = tz_userId;
	}

	public String getTz_QuanZi() {
		return tz_QuanZi;
	}

	public void setTz_QuanZi(String tz_QuanZi) {
		this.tz_QuanZi = tz_QuanZi;
	}

	public String getTz_Title() {
		return tz_Title;
	}

	public void setTz_Title(String tz_Title) {
		this.tz_Title = tz_Title;
	}

	public String getTz_Time() {
		return tz_Time;
	}

	public void setTz_Time(String tz_Time) {
		this.tz_Time = tz_Time;
	}

	public String getTz_Comment() {
		return tz_Comment;
	}

	public void setTz_Comment(String tz_Comment) {
		this.tz_Comment = tz_Comment;
	}

	public String getTz_threadId() {
		return tz_threadId;
	}

	public void setTz_threadId(String tz_threadId) {
		this.tz_threadId = tz_threadId;
	}

	public String getTz_threadType() {
		return tz_threadType;
	}

	public void setTz_threadType(String tz_threadType) {
		this.tz_threadType = tz_threadType;
	}
}
