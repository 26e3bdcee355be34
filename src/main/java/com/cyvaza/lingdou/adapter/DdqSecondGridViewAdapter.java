/*
 * Shows a grid of images: each relative path is joined to the image base URL and loaded by
 * FinalBitmap. Tapping a cell opens ImagePagerActivity with the full URL list and the tapped
 * index. getCount caps the grid at three cells when the hosting activity's simple class name is
 * one of three group-list screens, but the pager still receives every image. checkURL is a
 * standalone helper that probes a URL over HTTP.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.image.ImagePagerActivity;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.SConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * 图片网格适配器
 */
public class DdqSecondGridViewAdapter extends BaseAdapter {
	private Activity context;
	private List<String> list;
	private List<String> list_xs;
	private MyGridView gridview;
	private ImageDownloader mDownloader;
	private FinalBitmap fit;

	public DdqSecondGridViewAdapter(Activity context, List<String> list, MyGridView gridview) {
		this.context = context;
		LayoutInflater.from(context);
		this.list = list;
		this.gridview = gridview;
	}

	public int getCount() {

		if (list != null) {
			// The cap depends on the activity's class name, so renaming those activities removes
			// it. For example, five paths give 3 cells in those screens and 5 elsewhere, and a
			// null list gives 0.
			if (context.getClass().getSimpleName().equals("DouGroupAllActivity")||context.getClass().getSimpleName().equals("DouGroupEssenceActivity") || context.getClass().getSimpleName().equals("DouGroupNewActivity")) {
				if (list.size() == 1) {
					return 1;
				} else if (list.size() == 2) {
					return 2;
				} else {
					return Math.min(list.size(), 3);
				}
			} else {
				return list.size();
			}
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Recycled cells are reused here, so each call resets the cell's image and its click
		// listener.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_ddqlistview_info, null);
			holder.gridview_item_ddqinfo_img = (ImageView) convertView.findViewById(R.id.gridview_item_ddqinfo_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			String url = SConfig.BASE_URL_IMG + list.get(position);
			fit = FinalBitmap.create(context);// 初始化FinalBitmap模块
			fit.display(holder.gridview_item_ddqinfo_img, url);
			holder.gridview_item_ddqinfo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The array covers the whole list, not only the cells shown: with five paths
					// in a three-cell grid, tapping the third cell opens the pager at index 2 with
					// all five URLs.
					int size = list.size();
					String[] arr_list = new String[list.size()];
					for (int i = 0; i < size; i++) {
						arr_list[i] = SConfig.BASE_URL_IMG + list.get(i);
						Log.i("图片集合", i + ":" + arr_list[i]);
						}
					Intent intent = new Intent(context, ImagePagerActivity.class);
					// 图片集合
					intent.putExtra("image_urls", arr_list);
					// 当前第几张图
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				}
			});

		} else {
			holder.gridview_item_ddqinfo_img.setImageResource(R.drawable.head_portrait);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView gridview_item_ddqinfo_img;
	}

	/**
	 * 检测接口是否可以访问
	 * 
	 * @param url
	 *            : 接口连接地址
	 * @return True: 接口可以访问 / false:接口不可以访问
	 * */
	public static boolean checkURL(String url) {
		boolean value = false;
		try {
			// Makes a blocking HTTP request on the calling thread; only status 200 gives true, and
			// any other status, such as 404 or 500, gives false.
			URL tempURL = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) tempURL.openConnection();
			try {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			} finally {
				// The connection is closed in finally, so it is released both after the true
				// return and before falling through to false.
				connection.disconnect();
			}
			value = false;
		} catch (MalformedURLException e) {
			// A malformed URL or an I/O failure prints the stack trace and returns false.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

}
