/*
 * Holds a baby profile as six text fields that are set and read through plain setters and getters
 * with no checks. Unlike in ChallengeDetailListViewBean, age here is a string, so arithmetic or
 * sorting on it needs parsing first.
 */
package com.cyvaza.lingdou.bean;

/**
 * Baby profile shown on a user's homepage. All fields are strings and null until set.
 */
public class MyBaByInfoBean {
	private String childName;
	private String age;
	private String sex;
	private String area;
	private String picture;
	private String userPraise;

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUserPraise() {
		return userPraise;
	}

	public void setUserPraise(String userPraise) {
		this.userPraise = userPraise;
	}

}
