/*
 * A TextView that centres its left drawable and its text together: it lays the content out from
 * the left, then shifts the canvas right by half the unused width.
 */
package com.cyvaza.lingdou.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左边图标和文字作为一个整体水平居中的 TextView。
 */
public class DrawableCenterTextViewLeft extends TextView {

	public DrawableCenterTextViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 从左边排，再在 onDraw 里整体平移到中间
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The whole text is measured as one line, and only the left drawable is counted.
		float bodyWidth = getPaint().measureText(getText().toString());
		Drawable drawableLeft = getCompoundDrawables()[0];
		if (drawableLeft != null) {
			bodyWidth += drawableLeft.getBounds().width()
					+ getCompoundDrawablePadding();
		}
		float space = getWidth() - getPaddingLeft() - getPaddingRight();
		canvas.save();
		// Example: width 300 with 10 px padding on each side leaves 280; text 100 plus icon 40
		// plus padding 8 gives 148, so the shift is 66. Content wider than the space is not
		// shifted.
		canvas.translate(Math.max(0, (space - bodyWidth) / 2), 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
