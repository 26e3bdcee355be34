/*
 * Holds one record of challenge id, reward image and name, time, and challenge and project type
 * names, each a String that is set and read without checks.
 */
package com.cyvaza.lingdou.bean;

public class MyGroupBean {
	private String challenge_id;
	private String rewardImage;
	/**
	 * Kept as text, with no date parsing or format check here, so it holds whatever format the
	 * caller stores.
	 */
	private String time;

	private String challengeTypeName;
	private String rewardName;
	private String projectTypeName;

	public String getChallenge_id() {
		return challenge_id;
	}

	public void setChallenge_id(String challenge_id) {
		this.challenge_id = challenge_id;
	}

	public String getRewardName() {
		return rewardName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public String getProjectTypeName() {
		return projectTypeName;
	}

	public void setProjectTypeName(String projectTypeName) {
		this.projectTypeName = projectTypeName;
	}

	public String getRewardImage() {
		return rewardImage;
	}

	public void setRewardImage(String rewardImage) {
		this.rewardImage = rewardImage;
	}

	public String getChallengeTypeName() {
		return challengeTypeName;
	}

	public void setChallengeTypeName(String challengeTypeName) {
		this.challengeTypeName = challengeTypeName;
	}

}
