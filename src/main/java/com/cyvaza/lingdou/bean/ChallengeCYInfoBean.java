/*
 * Holds one challenge record as plain get/set pairs, mostly Strings, with isOfficial and isJoin
 * kept as int flags; nothing is checked or converted on the way in or out. The class is
 * Serializable without declaring serialVersionUID, so Java computes one from the class shape, and
 * adding, removing or retyping a field makes older serialized copies fail to deserialize.
 */
package com.cyvaza.lingdou.bean;

import java.io.Serializable;

public class ChallengeCYInfoBean implements Serializable {
	private String challengeId;
	private String projectName;
	private String challengeImg;
	private String challengetypeName;
	private String number;
	/**
	 * Kept as a String here, so any numeric comparison needs parsing by the caller.
	 */
	private String age;
	private String userId;
	private String status;
	private String challengeTime;
	/**
	 * Defaults to 0 until set; whatever fills the bean decides what other values mean.
	 */
	private int isOfficial;
	private String rewardType;
	private int isJoin;

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getChallengeImg() {
		return challengeImg;
	}

	public void setChallengeImg(String challengeImg) {
		this.challengeImg = challengeImg;
	}

	public String getChallengetypeName() {
		return challengetypeName;
	}

	public void setChallengetypeName(String challengetypeName) {
		this.challengetypeName = challengetypeName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChallengeTime() {
		return challengeTime;
	}

	public void setChallengeTime(String challengeTime) {
		this.challengeTime = challengeTime;
	}

	public int getIsOfficial() {
		return isOfficial;
	}

	public void setIsOfficial(int isOfficial) {
		this.isOfficial = isOfficial;
	}

	public String getRewardType() {
		return rewardType;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

	
}
