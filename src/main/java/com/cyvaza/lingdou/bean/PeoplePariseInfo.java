/*
 * Mutable holder for one share page: each setter stores its argument as given and each getter
 * returns it, with no checks or copies.
 */
package com.cyvaza.lingdou.bean;

/**
 * Share page data of a challenge. Strings are null until set; isSelf is an int, 1 when the
 * page belongs to the user.
 */
public class PeoplePariseInfo {
	private String title;
	private String content;
	private String logo;
	private String url;
	/**
	 * codeImg, url and logo are kept as text; nothing here checks that they are well formed.
	 */
	private String codeImg;
	private String inviteCode;
	/**
	 * An int, so an unset instance reads 0 rather than null; a caller testing for 1 treats an
	 * unset object as not the user's own page.
	 */
	private int isSelf;
	private String nickname;
	private String projectName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCodeImg() {
		return codeImg;
	}

	public void setCodeImg(String codeImg) {
		this.codeImg = codeImg;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

}
