/*
 * Draws the image as a disc filling the view's largest centred circle, with up to two border rings
 * inside that edge. onDraw strokes the outer ring, then the inner one, each taking
 * mBorderThickness off the radius left for the image, then paints the image through a scaled and
 * centred BitmapShader. super.onDraw is never called, so the view's scaleType has no effect.
 */
package com.cyvaza.lingdou.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvaza.lingdou.R;

/**
 * 圆形图片，可带内外两圈边框（roundedimageview 的 border_thickness、
 * border_inside_color、border_outside_color；颜色不设就没有那一圈）。
 * 图片居中裁成正方形后缩放填满边框以内的圆。
 */
public class RoundImageView extends ImageView {

	/**
	 * Ring width in pixels, shared by both rings; 0 by default.
	 */
	private int mBorderThickness = 0;
	/**
	 * A color of 0, which is also the default, means that ring is not drawn.
	 */
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		// A stroke straddles its path, which is why onDraw draws each ring half a thickness inside
		// the current radius.
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;

		boolean hasInside = mBorderInsideColor != 0;
		boolean hasOutside = mBorderOutsideColor != 0;
		float imageRadius = radius;
		if (hasOutside) {
			mBorderPaint.setColor(mBorderOutsideColor);
			// Example: a 200x100 view with thickness 4 has radius 50; the outer ring is stroked at
			// 48, covering 46 to 50, leaving 46; the inner ring at 44 covers 42 to 46, leaving 42
			// for the image.
			canvas.drawCircle(cx, cy, imageRadius - mBorderThickness / 2f,
					mBorderPaint);
			imageRadius -= mBorderThickness;
		}
		if (hasInside) {
			mBorderPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, imageRadius - mBorderThickness / 2f,
					mBorderPaint);
			imageRadius -= mBorderThickness;
		}
		// Rings at least as thick as the radius leave no room for the image, so nothing more is
		// drawn.
		if (imageRadius <= 0) {
			return;
		}

		Bitmap bitmap = getBitmap(drawable, width, height);
		// Scales the shorter bitmap side to the image circle's diameter. Continuing the example
		// with a 400x300 bitmap: the scale is 84 / 300 = 0.28, giving 112x84, which is moved by
		// (44, 8) so its centre sits on the view's centre.
		float scale = imageRadius * 2
				/ Math.min(bitmap.getWidth(), bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy
				- bitmap.getHeight() * scale / 2f);
		// CLAMP fills any area outside the bitmap with its edge pixels.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
	}

	/**
	 * BitmapDrawable 直接取位图，其他 drawable 画到一张位图上。
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a plain color, are rendered at the view's
		// size; this path allocates a new bitmap on every draw.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth()
				: width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable
				.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		return bitmap;
	}
}
