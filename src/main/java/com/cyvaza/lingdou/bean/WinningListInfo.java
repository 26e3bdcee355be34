/*
 * Mutable holder for one winner row; setters store their arguments unchanged and getters return
 * them without checks.
 */
package com.cyvaza.lingdou.bean;

/**
 * One winner of a challenge. age is an int that stays 0 until set; the strings stay null.
 */
public class WinningListInfo {
	private String userId;
	private String nickname;
	private String sex;
	private String birthday;
	/**
	 * An int, so an unset instance reads 0, which a display cannot tell apart from a real age of
	 * 0.
	 */
	private int age;
	private String area;
	/**
	 * userFace, videoImage and video are stored as text; nothing checks their format.
	 */
	private String userFace;
	private String videoImage;
	private String video;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

}
