/*
 * Shows the current selection from Bimp.tempSelectBitmap in a ViewPager and lets the user drop
 * images from it. The adapter reads the shared list directly, so a delete in onClick removes the
 * item at the current page index, keeps Bimp.max no larger than the list, and then rebuilds every
 * page or closes the screen once the list is empty. Leaving by back or finish returns RESULT_OK so
 * the caller refreshes from Bimp.
 */
package com.cyvaza.lingdou.picture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvaza.lingdou.R;

/**
 * 预览已选图片：ViewPager 左右翻看 Bimp.tempSelectBitmap，从第 ID 张开始；
 * 删除当前这张，删完了就返回。完成按钮显示 已选/上限 并返回。
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

	private ViewPager gallery01;
	private Button send_button;
	private GalleryPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.gallery_del).setOnClickListener(this);
		send_button = (Button) findViewById(R.id.send_button);
		send_button.setOnClickListener(this);
		gallery01 = (ViewPager) findViewById(R.id.gallery01);
		adapter = new GalleryPagerAdapter();
		gallery01.setAdapter(adapter);
		// Start page comes from the caller; AlbumActivity passes 0.
		gallery01.setCurrentItem(getIntent().getIntExtra("ID", 0));
		isShowOkBt();
	}

	/**
	 * Label is the finish string followed by selected count over limit, e.g. (3/9).
	 */
	private void isShowOkBt() {
		send_button.setText(getString(R.string.finish) + "("
				+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.send_button:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.gallery_del:
			// The page index equals the list index because the adapter maps each position straight
			// to tempSelectBitmap.
			Bimp.tempSelectBitmap.remove(gallery01.getCurrentItem());
			// 发布页按 Bimp.max 追到张数为止，max 不能比张数大
			if (Bimp.max > Bimp.tempSelectBitmap.size()) {
				Bimp.max = Bimp.tempSelectBitmap.size();
			}
			// With nothing left there is no page to show, so the screen closes.
			if (Bimp.tempSelectBitmap.size() == 0) {
				setResult(RESULT_OK);
				finish();
			} else {
				// With getItemPosition returning POSITION_NONE this rebuilds all pages, and the
				// label picks up the new count.
				adapter.notifyDataSetChanged();
				isShowOkBt();
			}
			break;
		default:
			break;
		}
	}

	private class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		/**
		 * 删除后所有页都重建，避免显示删掉的那张。
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// getBitmap decodes lazily and keeps the result in the ImageItem, so returning to a
			// page reuses it.
			imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position)
					.getBitmap());
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
