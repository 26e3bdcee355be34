package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Stand-in for afinal's FinalBitmap, written for this app: one shared instance that shows an http
 * URL or a local file path through universal-image-loader, with the configured loading and failure
 * images. An ImageView gets the picture as its image, any other view as its background.
 */
public class FinalBitmap {

	private static FinalBitmap mFinalBitmap;

	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context ctx) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(ctx.getApplicationContext()));
		}
		if (mFinalBitmap == null) {
			mFinalBitmap = new FinalBitmap();
		}
		return mFinalBitmap;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(View imageView, String uri) {
		show(imageView, uri, new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage).showImageForEmptyUri(loadfailImage)
				.showImageOnFail(loadfailImage).cacheInMemory(true).cacheOnDisk(true).build());
	}

	/**
	 * Shows an http URL or a local file path in an ImageView, or as another view's background, through
	 * universal-image-loader (xUtils' BitmapUtils stand-in shows its images here too).
	 */
	public static void show(View imageView, String uri, DisplayImageOptions options) {
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		if (imageView instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) imageView, options);
		} else {
			ImageLoader.getInstance().displayImage(uri, new BackgroundAware(imageView), options);
		}
	}

	/** Puts the loaded picture into a view's background. */
	private static class BackgroundAware extends ViewAware {

		BackgroundAware(View view) {
			super(view);
		}

		@Override
		protected void setImageDrawableInto(Drawable drawable, View view) {
			view.setBackground(drawable);
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
