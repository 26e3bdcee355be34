/*
 * Draws the ImageView content as usual into an offscreen layer, then clears everything outside the
 * largest centred circle, giving a round image with an anti-aliased edge.
 */
package com.cyvaza.lingdou.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片照常按 scaleType 画，再把内切圆以外的部分擦掉。
 */
public class CircularImage extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Inverse fill makes the circle path cover everything outside the circle.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Skips drawing when there is no image or the view has no size yet.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		// The offscreen layer makes the CLEAR paint erase only this view's pixels, leaving what
		// lies beneath the view intact when the layer is composited.
		int saveCount = canvas.saveLayer(0, 0, width, height, null,
				Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		maskPath.reset();
		maskPath.addCircle(width / 2f, height / 2f,
				Math.min(width, height) / 2f, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saveCount);
	}
}
