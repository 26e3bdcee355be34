package com.cyvaza.lingdou;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

/**
 * Under Robolectric on SDK 35, starting an activity through LocalActivityManager (the challenge tab,
 * a group's page) asks the SDK sandbox whether the intent is its own, which Robolectric's package
 * manager can't answer. No intent of this app is: this shadow says so. Named in robolectric.properties.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
