/*
 * Carries one shipping address as plain text fields: ids, recipient, phone, city-area, detailed
 * address and default flag, all passed through unchanged by setters and getters. Nothing here
 * validates the phone number or keeps cityId, province_id and cityArea consistent with each other.
 */
package com.cyvaza.lingdou.bean;

/**
 * One shipping address. All fields are strings and null until set; defaultAddress is "1" for
 * the default address.
 */
public class MyAddressBean {
	private String addressId;
	private String cityId;
	private String province_id;
	private String compellation;// 收件人
	/**
	 * Kept as entered text, with no format or length check.
	 */
	private String phoneNum;
	private String cityArea;// 城市-地区
	private String detailedAddress;
	/**
	 * Held as text; the bean does not enforce that only one address is marked as the default.
	 */
	private String defaultAddress;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCompellation() {
		return compellation;
	}

	public void setCompellation(String compellation) {
		this.compellation = compellation;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCityArea() {
		return cityArea;
	}

	public void setCityArea(String cityArea) {
		this.cityArea = cityArea;
	}

	public String getDetailedAddress() {
		return detailedAddress;
	}

	public void setDetailedAddress(String detailedAddress) {
		this.detailedAddress = detailedAddress;
	}

	public String getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(String defaultAddress) {
		this.defaultAddress = defaultAddress;
	}

}
