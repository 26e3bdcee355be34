package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb, written for this app: the signed-in account of a platform,
 * a fixed fake one ("<platform name>-user").
 */
public class PlatformDb {

	private final String userId;

	PlatformDb(String platformName) {
		userId = platformName + "-user";
	}

	public String getUserId() {
		return userId;
	}
}
