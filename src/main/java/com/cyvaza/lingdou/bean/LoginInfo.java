/*
 * Carries the user id, access token and relation status from a login reply as text, stored and
 * returned unchanged by plain setters and getters, with no check that any of them is set.
 */
package com.cyvaza.lingdou.bean;

/**
 * Login reply. All fields are strings and null until set.
 */
public class LoginInfo {
	private String userId;
	private String access_token;
	private String relationStatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRelationStatus() {
		return relationStatus;
	}

	public void setRelationStatus(String relationStatus) {
		this.relationStatus = relationStatus;
	}

}
