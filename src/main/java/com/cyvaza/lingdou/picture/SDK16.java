/*
 * Wraps View.postOnAnimation, which needs API level 16.
 */
package com.cyvaza.lingdou.picture;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
