/*
 * Wraps another PagerAdapter so that the pager sees a thousand copies of its pages, and passes
 * each position to it reduced modulo the real count. A live count per real position lets several
 * looped positions share one real page, and the wrapped adapter is asked to remove a page only
 * when no looped position still uses it.
 */
package com.cyvaza.lingdou.xunhunview;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装一个真实适配器，页数放大为真实页数的很多倍，调用真实适配器时位置先对真实页数取余。
 * 图片少时相邻的几个位置会共用同一个真实页面，只有该真实页面不再被任何位置使用时才让真实适配器移除它。
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {

	/**
	 * 页数为真实页数乘以该倍数（不用Integer.MAX_VALUE，避免页宽乘页码溢出）
	 */
	static final int LOOP_MULTIPLE = 1000;

	private PagerAdapter adapter;
	// 每个真实位置当前被多少个循环位置使用
	private SparseIntArray liveCount = new SparseIntArray();

	public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		// 只有一页时不循环
		if (getRealCount() <= 1) {
			// One page, or none, is shown as it is, without looping.
			return getRealCount();
		}
		return getRealCount() * LOOP_MULTIPLE;
	}

	/**
	 * 真实页数
	 */
	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int realPosition = position % getRealCount();
		// Example with 2 images: positions 1001 and 1003 both map to 1 and raise its count to 2,
		// so destroying one of them leaves the page in place.
		liveCount.put(realPosition, liveCount.get(realPosition) + 1);
		return adapter.instantiateItem(container, realPosition);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int realPosition = position % getRealCount();
		int count = liveCount.get(realPosition) - 1;
		liveCount.put(realPosition, count);
		if (count <= 0) {
			adapter.destroyItem(container, realPosition, object);
		}
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public void restoreState(Parcelable bundle, ClassLoader classLoader) {
		adapter.restoreState(bundle, classLoader);
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}
}
