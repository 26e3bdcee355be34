/*
 * Carries one challenge entry's id, image, name, uid, count and type through plain getters and
 * setters, with no checks.
 */
package com.cyvaza.lingdou.bean;

public class MoreChallengeRightInfo {
	private String challengeId;
	private String image;
	private String challengeName;
	private String uid;
	/**
	 * A String, unlike the int challengeType, so the count arrives as text and needs parsing
	 * before arithmetic.
	 */
	private String numbers;
	private int challengeType;

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getChallengeName() {
		return challengeName;
	}

	public void setChallengeName(String challengeName) {
		this.challengeName = challengeName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public int getChallengeType() {
		return challengeType;
	}

	public void setChallengeType(int challengeType) {
		this.challengeType = challengeType;
	}

}
