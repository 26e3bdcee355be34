/*
 * Process-wide state for the app, held mostly in static fields: the network flag, the last
 * location fix, and session values such as uid and token. onCreate stores this instance for
 * getInstance, registers a location listener on a new LocationClient, and creates a geofence
 * client and a vibrator. It also sets up the ImageLoader singleton with memory and disk caching.
 */
package com.cyvaza.lingdou;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	public Vibrator mVibrator;

	/**
	 * Starts false and changes only through setNetConnected; read through isNetConnected.
	 */
	private static boolean isNetConnected = false;
	public static boolean isRun = false;
	public static boolean isDown;
	public boolean isRun_game;
	public boolean isDown_game;
	public boolean isRun_ddq;
	public boolean isDown_ddq;

	// 经纬度
	public static double lng = 0;
	/**
	 * Stays 0 until MyLocationListener receives its first fix.
	 */
	public static double lat = 0;
	public static String address;
	public static String adddescrition;

	public static String uid = "";
	public static String token = "";
	public static String relationStatus = "";
	public static int result = 0;

	public static AssetManager mgr;

	public static boolean isNetConnected() {
		return isNetConnected;
	}

	/**
	 * 设置网络是否可用
	 */
	public static void setNetConnected(boolean v) {
		isNetConnected = v;
	}

	public static MyApplication mDemoApp;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment has run.
		mDemoApp = this;
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		Log.i("XXX", "地图回调方法");
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		// Vibrator
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				VIBRATOR_SERVICE);

		// The same small drawable stands in for both an empty URI and a failed load.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mr_zptz_small)
				.showImageOnFail(R.drawable.mr_zptz_small).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The disk cache is capped at 50 MB and at 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).discCacheSize(50 * 1024 * 1024)// 50M
				.discCacheFileCount(100)// 缓存文件的数量
				.writeDebugLogs()// 日志开关
				.build();
		ImageLoader.getInstance().init(config);

	}


	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		// 接收异步返回的定位结果，参数是BDLocation类型参数
		public void onReceiveLocation(BDLocation location) {

			// Each callback overwrites the shared statics, so readers see only the latest fix.
			lng = location.getLongitude();
			lat = location.getLatitude();
		}
	}

	public static MyApplication getInstance() {
		return mDemoApp;
	}
}
