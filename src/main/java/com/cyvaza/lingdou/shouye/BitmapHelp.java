/*
 * Lazily creates one static FinalBitmap from the first context passed in and returns that same
 * instance on every later call.
 */
package com.cyvaza.lingdou.shouye;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import net.tsz.afinal.FinalBitmap;

public class BitmapHelp {
	private BitmapHelp(){}

	private static BitmapUtils bitmapUtils;

	private static FinalBitmap finalBitmap;

	public static FinalBitmap getFinalBitmap(Context appContext) {
		// Once the instance exists, later context arguments are ignored.
		if (finalBitmap == null) {
			finalBitmap = FinalBitmap.create(appContext);

		}
		return finalBitmap;
	}
}
