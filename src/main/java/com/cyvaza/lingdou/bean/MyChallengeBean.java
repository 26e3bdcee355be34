/*
 * Plain mutable holder with no logic: each setter stores its argument unchanged and each getter
 * returns the stored reference, so nulls, empty strings and unparsed text pass straight through.
 * There is no validation, no equals or hashCode and no synchronization, so callers that share one
 * instance between threads must order access themselves.
 */
package com.cyvaza.lingdou.bean;

/**
 * One of the user's challenges. All fields are strings and null until set; chllengeImage and
 * isJone keep their spelling in the accessors.
 */
public class MyChallengeBean {
	/**
	 * Kept as text; nothing here checks its format or uniqueness.
	 */
	private String challengeId;
	private String challengeName;
	private String challengeType;
	private String challengeAge;
	private String chllengeImage;
	private String time;
	/**
	 * numbers is a String, so a caller that needs a count must parse it and handle null or
	 * non-numeric text itself.
	 */
	private String numbers;
	private String challengeStatus;
	/**
	 * Kept as text rather than boolean; whatever the caller sets, null included, comes back as is.
	 */
	private String isJone;

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public String getChallengeName() {
		return challengeName;
	}

	public void setChallengeName(String challengeName) {
		this.challengeName = challengeName;
	}

	public String getChallengeType() {
		return challengeType;
	}

	public void setChallengeType(String challengeType) {
		this.challengeType = challengeType;
	}

	public String getChallengeAge() {
		return challengeAge;
	}

	public void setChallengeAge(String challengeAge) {
		this.challengeAge = challengeAge;
	}

	public String getChllengeImage() {
		return chllengeImage;
	}

	public void setChllengeImage(String chllengeImage) {
		this.chllengeImage = chllengeImage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getChallengeStatus() {
		return challengeStatus;
	}

	public void setChallengeStatus(String challengeStatus) {
		this.challengeStatus = challengeStatus;
	}

	public String getIsJone() {
		return isJone;
	}

	public void setIsJone(String isJone) {
		this.isJone = isJone;
	}

}
