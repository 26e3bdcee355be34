/*
 * Holds one physical reward record of reward name, image path, time, challenge id, type and name,
 * status and user reward id, with plain accessors.
 */
package com.cyvaza.lingdou.bean;

public class MyPhysicalRewardsBean {
	/**
	 * These eight String fields share one declaration, and each is null until its setter runs, so
	 * display code must allow for missing values.
	 */
	private String reward_name, imgPath, reward_time, challenge_id,
			challengetype_name, challenge_name, status,userrewardId;
	

	public String getUserrewardId() {
		return userrewardId;
	}

	public void setUserrewardId(String userrewardId) {
		this.userrewardId = userrewardId;
	}

	public String getChallenge_id() {
		return challenge_id;
	}

	public void setChallenge_id(String challenge_id) {
		this.challenge_id = challenge_id;
	}

	public String getReward_name() {
		return reward_name;
	}

	public void setReward_name(String reward_name) {
		this.reward_name = reward_name;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getReward_time() {
		return reward_time;
	}

	public void setReward_time(String reward_time) {
		this.reward_time = reward_time;
	}

	public String getChallengetype_name() {
		return challengetype_name;
	}

	public void setChallengetype_name(String challengetype_name) {
		this.challengetype_name = challengetype_name;
	}

	public String getChallenge_name() {
		return challenge_name;
	}

	public void setChallenge_name(String challenge_name) {
		this.challenge_name = challenge_name;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Stored exactly as given; no set of allowed status values is enforced here.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
