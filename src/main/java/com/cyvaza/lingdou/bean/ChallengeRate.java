package com.cyvaza.lingdou.bean;

/**
 * Success rate of one area. All fields are strings and null until set; rate is integer text.
 */
public class ChallengeRate {
	private String count;
	private String area;
	private String rate;

	public void setCount(String count) {
		this.count = count;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

}
