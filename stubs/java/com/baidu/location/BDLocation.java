package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation, written for this app: one location fix.
 */
public class BDLocation {

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
