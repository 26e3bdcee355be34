/*
 * Builds one banner ImageView per image url by inflating view_banner with no parent and handing
 * the view to ImageLoader, which fills it asynchronously.
 */
package com.cyvaza.lingdou.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.cyvaza.lingdou.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 生成轮播图用的ImageView，图片由ImageLoader按url异步加载。
 */
public class ViewFactory {

	/**
	 * 获取ImageView视图的同时加载显示url
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
