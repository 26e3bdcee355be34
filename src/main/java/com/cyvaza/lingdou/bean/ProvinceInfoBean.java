package com.cyvaza.lingdou.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One province of the region list with its cities. Serializable, because the list is passed
 * between screens as an Intent extra, so cityInfos must hold a serializable list.
 */
public class ProvinceInfoBean implements Serializable {
	private String provinceId;
	private String provinceName;
	private List<CityInfo> cityInfos;

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityInfos(List<CityInfo> cityInfos) {
		this.cityInfos = cityInfos;
	}

}
