/*
 * Mutable holder for one reward's delivery details. Unlike beans that default to null, every field
 * here starts as an empty string, so a reader can call equals or length on any getter result until
 * some setter stores null over it.
 */
package com.cyvaza.lingdou.bean;

/**
 * Detail of one physical reward. Every field starts as "" because the screens read fields
 * that the reply for their status does not fill.
 */
public class MySwRewardDetailInfo {
	private String picture = "";
	private String reward_name = "";
	/**
	 * addressId is stored next to the address text; nothing here keeps the two consistent.
	 */
	private String addressId = "";
	private String area = "";
	private String address = "";
	private String name = "";
	private String mobile = "";
	/**
	 * The field accepts any string and "" stays until set, so code that maps it to a label needs a
	 * case for values outside the three listed.
	 */
	private String deliveryTime = "";// "0" 不限, "1" 工作日, "2" 休息日
	/**
	 * Both times are unparsed text; no format or order between them is enforced.
	 */
	private String receiveTime = "";
	private String receiptTime = "";

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getReward_name() {
		return reward_name;
	}

	public void setReward_name(String reward_name) {
		this.reward_name = reward_name;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getReceiptTime() {
		return receiptTime;
	}

	public void setReceiptTime(String receiptTime) {
		this.receiptTime = receiptTime;
	}

}
