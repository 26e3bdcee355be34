/*
 * Holds one comment together with the comment it answers as a single flat object, with the answer
 * fields describing the answered comment alongside the comment's own fields. All values are passed
 * in and out unchanged by plain setters and getters. The class does not override equals or
 * hashCode, so two instances with the same values count as equal only if they are the same object.
 */
package com.cyvaza.lingdou.bean;

/**
 * One comment and the comment it answers. Strings are null until set; answerId and
 * answerUserId are ints that stay 0.
 */
public class CommentInfo {
	private String commentId;
	private String userId;
	private String nickName;
	private String userFace;
	private String content;
	/**
	 * reply_id is text while answerId is an int, so comparing them needs a conversion on one side.
	 */
	private String reply_id;
	private String created;
	/**
	 * Floor numbers are kept as text, so numeric order needs parsing; as strings, "10" sorts
	 * before "9".
	 */
	private String floor;
	private String commentTime;
	private String answerName;
	private int answerId;
	private String answerContent;
	private int answerUserId;
	/**
	 * Set independently of commentTime; nothing here keeps the two times or the two floors
	 * consistent.
	 */
	private String answerTime;
	private String answerFloor;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public void setAnswerUserId(int answerUserId) {
		this.answerUserId = answerUserId;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getAnswerFloor() {
		return answerFloor;
	}

	public void setAnswerFloor(String answerFloor) {
		this.answerFloor = answerFloor;
	}

}
