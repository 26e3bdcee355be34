/*
 * Full-screen image viewer that pages through the url array from the intent, starting at the given
 * index. The adapter inflates one page per url and lets ImageLoader load it, showing a spinner
 * until a load callback hides it. The page-change listener and the call after setCurrentItem keep
 * the "n/total" indicator in step. urls feeds the adapter count, the page loading and the
 * indicator.
 */
package com.cyvaza.lingdou.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 全屏看图：extra "image_urls"（完整地址数组）可左右滑动，从 "image_index" 指定的那张开始，
 * 底部显示"当前/总数"。
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private String[] urls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Read before the adapter is set, since getCount returns urls.length.
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// Starts at the first image when no index is passed.
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		// These drawables replace the image for an empty uri or a failed load. Loaded images are
		// cached in memory and on disk, so returning to a page reloads it quickly.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisk(true).build();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter());
		indicator = (TextView) findViewById(R.id.indicator);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}

		});
		// onPageSelected fires only when the page changes, so for index 0 the indicator is set by
		// the next line alone.
		mPager.setCurrentItem(pagerPosition);
		setIndicator(mPager.getCurrentItem());
	}

	private void setIndicator(int position) {
		// position is zero-based, so the third of five images reads "3/5".
		indicator.setText((position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the page view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view added in instantiateItem, so removing it undoes that
			// add.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(
					R.layout.image_detail_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			// Declared final so the loading callbacks can reach it; they run after this method has
			// returned.
			final ProgressBar loading = (ProgressBar) page
					.findViewById(R.id.loading);

			ImageLoader.getInstance().displayImage(urls[position], imageView,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Hiding the spinner on failure leaves the icon_error image from
							// options on screen.
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});

			container.addView(page);
			return page;
		}
	}
}
