/*
 * Holds the details of one challenge as a flat, mutable set of fields that are filled through
 * setters and read through getters, with no checks or conversion. Every value except the rates
 * list is kept as text, so counts, rates and times must be parsed by whoever reads them. The rates
 * list is stored and returned by reference, so changes made on either side show in the bean.
 */
package com.cyvaza.lingdou.bean;

import java.util.List;

/**
 * Base information of one challenge. String fields are null until set, and mChallengeRates
 * stays null when the reply has no rates.
 */
public class ChallengeDetailBaseInfoBean {
	/**
	 * Identifier kept as text; nothing here enforces that it is set before use.
	 */
	private String challengeId;
	private String challengeName;
	private String sessions;
	private String userId;
	private String challengeAge;
	/**
	 * Count kept as text, so parse it before doing arithmetic and handle null when it is unset.
	 */
	private String numbers;
	private String videoImage;
	private String video;
	private String challengeTime;
	private String content;
	/**
	 * status, isOfficial, isJoin and mediaType are raw strings with no allowed values defined
	 * here, so compare them as strings.
	 */
	private String status;
	private String nickname;
	private String userFace;
	private String time;
	private String isOfficial;
	private String attentionId;
	private String isJoin;
	private String rewardType;
	private String reward;
	private String rewardImage;
	private String successNums;
	/**
	 * Kept as the text it was set with; this class computes no percentage or ratio from
	 * successNums or numbers.
	 */
	private String successRate;
	private String threadId;
	private String challengeSense;
	private String mediaType;
	/**
	 * Readers must null-check before iterating, since the bean never creates a list of its own.
	 */
	private List<ChallengeRate> mChallengeRates;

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

	public String getSessions() {
		return sessions;
	}

	public void setSessions(String sessions) {
		this.sessions = sessions;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChallengeAge() {
		return challengeAge;
	}

	public void setChallengeAge(String challengeAge) {
		this.challengeAge = challengeAge;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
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

	public String getChallengeTime() {
		return challengeTime;
	}

	public void setChallengeTime(String challengeTime) {
		this.challengeTime = challengeTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsOfficial() {
		return isOfficial;
	}

	public void setIsOfficial(String isOfficial) {
		this.isOfficial = isOfficial;
	}

	public String getAttentionId() {
		return attentionId;
	}

	public void setAttentionId(String attentionId) {
		this.attentionId = attentionId;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public String getRewardType() {
		return rewardType;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getRewardImage() {
		return rewardImage;
	}

	public void setRewardImage(String rewardImage) {
		this.rewardImage = rewardImage;
	}

	public String getSuccessNums() {
		return successNums;
	}

	public void setSuccessNums(String successNums) {
		this.successNums = successNums;
	}

	public String getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getChallengeSense() {
		return challengeSense;
	}

	public void setChallengeSense(String challengeSense) {
		this.challengeSense = challengeSense;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public List<ChallengeRate> getmChallengeRates() {
		// Returns the stored list itself, not a copy, so adding or removing elements through it
		// changes the bean.
		return mChallengeRates;
	}

	public void setmChallengeRates(List<ChallengeRate> mChallengeRates) {
		// Keeps the caller's list reference, so later changes by the caller also show through
		// getmChallengeRates.
		this.mChallengeRates = mChallengeRates;
	}

}
