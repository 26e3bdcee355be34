package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener, written for this app: receives
 * location fixes from LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
