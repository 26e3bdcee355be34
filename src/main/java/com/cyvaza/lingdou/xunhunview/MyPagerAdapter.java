/*
 * Abstract base for the real adapter that InfiniteLoopViewPagerAdapter wraps; it makes subclasses
 * implement the four page methods that the wrapper calls.
 */
package com.cyvaza.lingdou.xunhunview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环轮播里被包装的真实适配器：页面在ViewGroup中创建和移除，位置总是0到getCount()-1。
 */
public abstract class MyPagerAdapter extends PagerAdapter {

	@Override
	public abstract int getCount();

	@Override
	public abstract boolean isViewFromObject(View view, Object object);

	@Override
	public abstract Object instantiateItem(ViewGroup container, int position);

	@Override
	public abstract void destroyItem(ViewGroup container, int position,
			Object object);

}
