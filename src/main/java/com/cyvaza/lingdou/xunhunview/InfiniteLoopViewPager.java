/*
 * A ViewPager for a looping carousel, used together with InfiniteLoopViewPagerAdapter.
 * setInfinateAdapter stores the carousel handler and starts at a middle page that shows the first
 * real image, and setCurrentItem pulls any move onto the first or last page back to the middle.
 * Touch events pause the handler's page turns while a finger is down, restart it on release or
 * cancel, and report taps that moved less than the touch slop; every event still reaches the
 * pager.
 */
package com.cyvaza.lingdou.xunhunview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cyvaza.lingdou.MyApplication;

/**
 * 无限循环的轮播ViewPager。
 * 按下时置MyApplication.isDown并停掉轮播（消息0），抬起或取消时清除isDown并给轮播Handler发消息1重新计时；
 * 没有滑动的一次点击回调OnSingleTouchListener。
 */
public class InfiniteLoopViewPager extends ViewPager {

	private Handler handler;
	private OnSingleTouchListener onSingleTouchListener;
	private float downX;
	private float downY;
	private int touchSlop;

	public InfiniteLoopViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置循环适配器，handler为轮播的Handler（消息0翻页，消息1重新开始计时）
	 */
	public void setInfinateAdapter(Handler handler,
			InfiniteLoopViewPagerAdapter adapter) {
		this.handler = handler;
		setAdapter(adapter);
		// 从中间开始，两个方向都能滑，且停在第一张图上
		super.setCurrentItem(getMiddle(adapter), false);
	}

	private int getMiddle(InfiniteLoopViewPagerAdapter adapter) {
		int half = adapter.getCount() / 2;
		// Half of the count is real * 500, which is already a multiple of the real count: with 3
		// images and 3000 pages it starts at 1500, which maps to real page 0.
		return half - half % adapter.getRealCount();
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// 走到两端时无动画跳回中间同一张图
		if (getAdapter() instanceof InfiniteLoopViewPagerAdapter) {
			InfiniteLoopViewPagerAdapter adapter = (InfiniteLoopViewPagerAdapter) getAdapter();
			int real = adapter.getRealCount();
			if (real > 1 && (item <= 0 || item >= adapter.getCount() - 1)) {
				// The target keeps the same real image: with 3 images, item -1 gives (-1 % 3 + 3)
				// % 3 = 2, so the pager goes to the middle + 2.
				super.setCurrentItem(getMiddle(adapter) + (item % real + real)
						% real, false);
				return;
			}
		}
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			MyApplication.isDown = true;
			if (handler != null) {
				handler.removeMessages(0);
			}
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			MyApplication.isDown = false;
			if (handler != null) {
				handler.removeMessages(0);
				handler.sendEmptyMessage(1);
			}
			// 没有移动的点击
			if (Math.abs(ev.getX() - downX) < touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop
					&& onSingleTouchListener != null) {
				// A release counts as a tap only if the finger stayed within the slop on both
				// axes.
				onSingleTouchListener.onSingleTouch();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			MyApplication.isDown = false;
			if (handler != null) {
				handler.removeMessages(0);
				handler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * 单击回调
	 */
	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
