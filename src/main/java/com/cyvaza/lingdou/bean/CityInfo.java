package com.cyvaza.lingdou.bean;

import java.io.Serializable;

/**
 * One city/area of a province. Serializable, because lists of it are passed between screens as
 * an Intent extra.
 */
public class CityInfo implements Serializable {
	private String cityId;
	private String cityName;
	private String provinceId;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

}
