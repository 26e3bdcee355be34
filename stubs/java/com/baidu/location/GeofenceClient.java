package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's GeofenceClient, written for this app: no geofences; the
 * app only creates one.
 */
public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
