/*
 * Lets the user pick photos from the device's media store for the posting screen. loadImages fills
 * dataList once in onCreate; the grid adapter draws each item as a downsampled thumbnail, with a
 * check mark when its path is in the shared Bimp.tempSelectBitmap. Taps go through toggle, which
 * adds or removes the item, keeps Bimp.max no larger than the list, and refreshes the grid and the
 * button label. Back and finish both return RESULT_OK, since the choice already lives in Bimp.
 */
package com.cyvaza.lingdou.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出手机里的全部图片（MediaStore），点一张选中/取消，选中的直接放进
 * Bimp.tempSelectBitmap，最多 PublicWay.num 张。预览打开 GalleryActivity，完成返回发布页。
 */
public class AlbumActivity extends Activity implements View.OnClickListener {

	private GridView myGrid;
	private TextView myText;
	private Button preview, ok_button;
	/**
	 * Every image found by loadImages, newest first; a grid position is an index into this list.
	 */
	private List<ImageItem> dataList = new ArrayList<ImageItem>();
	private AlbumGridViewAdapter gridAdapter;
	/**
	 * A quarter of the screen width in pixels; used as the cell height and as the target size for
	 * thumbnail decoding.
	 */
	private int itemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		findViewById(R.id.back).setOnClickListener(this);
		preview = (Button) findViewById(R.id.preview);
		preview.setOnClickListener(this);
		ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		myText = (TextView) findViewById(R.id.myText);
		myGrid = (GridView) findViewById(R.id.myGrid);
		itemWidth = getResources().getDisplayMetrics().widthPixels / 4;

		// The list is filled before the adapter is attached, and nothing notifies the adapter of
		// later additions.
		loadImages();
		gridAdapter = new AlbumGridViewAdapter(this);
		myGrid.setAdapter(gridAdapter);
		// With no images, or a null cursor, the grid is empty and myText shows instead.
		myGrid.setEmptyView(myText);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toggle(dataList.get(position));
			}
		});
		isShowOkBt();
	}

	/**
	 * 预览页里删过图，回来刷新勾选和按钮。
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		gridAdapter.notifyDataSetChanged();
		isShowOkBt();
	}

	/**
	 * 按添加时间倒序读出全部图片的 id 和路径。
	 */
	private void loadImages() {
		// The column order here fixes the indexes read below: 0 is the id and 1 is the file path.
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Rows without a path are skipped, so every item in dataList has a non-null path,
			// which selectedIndex relies on.
			if (cursor.getString(1) == null) {
				continue;
			}
			ImageItem item = new ImageItem();
			item.setImageId(cursor.getString(0));
			item.setImagePath(cursor.getString(1));
			dataList.add(item);
		}
		cursor.close();
	}

	/**
	 * 已选中的位置（按原图路径比），没选中为 -1。
	 */
	private int selectedIndex(ImageItem item) {
		// A linear scan by path, so an item counts as selected even when the entry in Bimp is a
		// different ImageItem object with the same file.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (item.getImagePath().equals(
					Bimp.tempSelectBitmap.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	private void toggle(ImageItem item) {
		int index = selectedIndex(item);
		if (index >= 0) {
			Bimp.tempSelectBitmap.remove(index);
			// 发布页按 Bimp.max 追到张数为止，max 不能比张数大
			if (Bimp.max > Bimp.tempSelectBitmap.size()) {
				Bimp.max = Bimp.tempSelectBitmap.size();
			}
		} else if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
			Toast.makeText(this, R.string.only_choose_num, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			// Selection order follows tap order, and that order is the page order in
			// GalleryActivity.
			Bimp.tempSelectBitmap.add(item);
		}
		gridAdapter.notifyDataSetChanged();
		isShowOkBt();
	}

	/**
	 * 完成按钮显示 已选/上限，没选图时预览不可点。
	 */
	private void isShowOkBt() {
		ok_button.setText(getString(R.string.finish) + "("
				+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
		preview.setEnabled(Bimp.tempSelectBitmap.size() > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		// Back and finish behave the same way: the selection stored in Bimp is kept either way.
		case R.id.ok_button:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.preview:
			Intent intent = new Intent(this, GalleryActivity.class);
			// Preview always opens on the first selected image.
			intent.putExtra("ID", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 按格子宽度缩小解码的缩略图。
	 */
	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving still keeps both sides at least
		// itemWidth. Example: a 4000x3000 photo with itemWidth 270 passes at 2000x1500, 1000x750
		// and 500x375, then stops because 250 is below 270, so inSampleSize is 8 and the thumbnail
		// decodes at 500x375.
		while (options.outWidth / (inSampleSize * 2) >= itemWidth
				&& options.outHeight / (inSampleSize * 2) >= itemWidth) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private class AlbumGridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AlbumGridViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.plugin_camera_select_imageview, parent, false);
				// Every cell is itemWidth pixels tall, whatever the image's aspect ratio.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
				holder = new ViewHolder();
				holder.image_view = (ImageView) convertView
						.findViewById(R.id.image_view);
				holder.choosedbt = convertView.findViewById(R.id.choosedbt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageItem item = dataList.get(position);
			// The thumbnail is decoded on the UI thread each time a cell is bound; nothing caches
			// it.
			holder.image_view.setImageBitmap(decodeThumbnail(item
					.getImagePath()));
			// The check mark is driven by the Bimp selection, not by ImageItem.isSelected.
			holder.choosedbt
					.setVisibility(selectedIndex(item) >= 0 ? View.VISIBLE
							: View.GONE);
			return convertView;
		}

		private class ViewHolder {
			ImageView image_view;
			View choosedbt;
		}
	}
}
