/*
 * Detector contract: takes MotionEvents, reports to an OnGestureListener, and tells whether
 * scaling is under way.
 */
package com.cyvaza.lingdou.image;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);

	boolean onTouchEvent(MotionEvent event);

}
