/*
 * Holds one participant entry as plain mutable fields that are set and read one by one, with no
 * validation. age, isSuccess and isReport are ints, while everything else, including order, is
 * text.
 */
package com.cyvaza.lingdou.bean;

/**
 * One participant of a challenge. age, isSuccess and isReport are ints that stay 0 until set;
 * the strings stay null.
 */
public class ChallengeDetailListViewBean {
	private String userchallengeId;
	private String video;
	private String videoImage;
	private String userId;
	private String nickname;
	private String userFace;
	private String birthday;
	private String sex;
	/**
	 * Because the default is 0, an unset age cannot be told apart from an age of 0. Callers
	 * converting from text must parse before calling setAge.
	 */
	private int age;
	private String area;
	private String time;
	private String status;
	/**
	 * Kept as text, so sorting on it compares strings, where "10" sorts before "9", unless it is
	 * parsed first.
	 */
	private String order;
	/**
	 * Read as an int, with the meaning of particular values left to the caller; an unset value
	 * reads as 0, the same as an explicit 0.
	 */
	private int isSuccess;
	private int isReport;

	public String getUserchallengeId() {
		return userchallengeId;
	}

	public void setUserchallengeId(String userchallengeId) {
		this.userchallengeId = userchallengeId;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int getIsReport() {
		return isReport;
	}

	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}

}
