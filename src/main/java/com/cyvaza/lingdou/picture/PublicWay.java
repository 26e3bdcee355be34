/*
 * Static state shared across the app: a mutable list of activities and an int initialised to nine.
 */
package com.cyvaza.lingdou.picture;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	 public static List<Activity> activityList = new ArrayList<Activity>();
	 public static int num = 9;
}
