/*
 * Holds one challenge entry's id, type number and type name, name, image path, video, time, count,
 * check date and media type, read and written through plain accessors with no checks.
 */
package com.cyvaza.lingdou.bean;

public class ShouYeChallengeBean {
	private String challengeId;
	/**
	 * An int that defaults to 0 and is kept apart from challengetypeName; nothing here keeps the
	 * number and the name in step.
	 */
	private int challengeType;
	private String challengeName;
	private String imgPath;
	private String video;
	private String time;
	/**
	 * The count is held as text, so it needs parsing before arithmetic.
	 */
	private String challengeNums;
	private String checkedate;
	private String challengetypeName;

	/**
	 * A String; whatever fills the bean decides which values select a media kind.
	 */
	private String mediaType;

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeName(String challengeName) {
		this.challengeName = challengeName;
	}

	public String getChallengeName() {
		return challengeName;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideo() {
		return video;
	}

	public void setChallengeNums(String challengeNums) {
		this.challengeNums = challengeNums;
	}

	public String getChallengeNums() {
		return challengeNums;
	}

	public void setCheckedate(String checkedate) {
		this.checkedate = checkedate;
	}

	public String getCheckedate() {
		return checkedate;
	}

	public void setChallengetypeName(String challengetypeName) {
		this.challengetypeName = challengetypeName;
	}

	public String getChallengetypeName() {
		return challengetypeName;
	}

	public void setChallengeType(int challengeType) {
		this.challengeType = challengeType;
	}

	public int getChallengeType() {
		return challengeType;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}
}
