/*
 * Shows an image carousel with page indicators inside a fragment. setData takes the image views,
 * with a filler copy of the last image at the front and of the first at the end, together with the
 * data items; the adapter shows all of them in cycle mode and skips the two fillers otherwise.
 * onPageSelected maps a filler page to its real page and updates currentPosition and the
 * indicators, and when scrolling goes idle the pager jumps there without animation. The handler
 * created in onCreateView turns one page every time milliseconds while auto-play is on, skipping a
 * turn while a finger drags or has just let go, so setData must run after onCreateView.
 */
package com.cyvaza.lingdou.viewpager;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.fragment.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图碎片（布局中用fragment标签声明）。
 * setData传入的视图列表为 [最后一张, 全部图片..., 第一张]，第i页对应infos的第i-1项；
 * 循环模式下滑到两端的补位页时无动画跳回对应的真实页。setWheel(true)时按setTime的间隔自动翻页。
 */
@SuppressLint("NewApi")
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private static final int WHEEL = 100; // 转动

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout; // 指示器
	private ViewPagerAdapter adapter;
	private CycleViewPagerHandler handler;
	private ImageCycleViewListener mImageCycleViewListener;

	private int time = 5000; // 默认轮播时间
	private int currentPosition = 0; // 轮播当前位置
	private boolean isScrolling = false; // 是否正在手动滑动（拖动到停稳之前）
	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否轮播
	/**
	 * This is compared with the current time, so that auto-play waits after the user swipes.
	 */
	private long releaseTime = 0; // 手指松开的时间，刚松开时不自动翻页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet,
				container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view
				.findViewById(R.id.layout_viewpager_indicator);

		handler = new CycleViewPagerHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// With no images nothing turns and the message is not reposted. Example with time
				// 5000: a finger released 3000 ms ago is under 4500, so this turn is skipped and
				// the next check comes 5000 ms later.
				if (msg.what == WHEEL && imageViews.size() != 0) {
					// 手指刚松开不到一个周期时不翻页
					if (!isScrolling
							&& System.currentTimeMillis() - releaseTime >= time - 500) {
						int max = adapter.getCount();
						int position = currentPosition + 1;
						// The pager wraps to page 0; in non-cycle mode this jumps from the last
						// real image back to the first.
						if (position >= max) {
							position = 0;
						}
						viewPager.setCurrentItem(position, true);
					}
					// The message reposts itself even when a turn is skipped, so auto-play keeps
					// going until the messages are removed.
					sendEmptyMessageDelayed(WHEEL, time);
				}
			}
		};
		return view;
	}

	/**
	 * 初始化viewpager
	 * 
	 * @param views
	 *            要显示的views，首尾各多一张补位图
	 * @param list
	 *            每张图对应的数据
	 * @param listener
	 *            图片点击回调
	 */
	public void setData(List<ImageView> views, List<ADInfo> list,
			ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);

		// 指示器个数等于真实图片数
		int ivSize = views.size() - 2;
		// This assumes the two fillers are present: 5 views give 3 indicators.
		indicators = new ImageView[ivSize];
		indicatorLayout.removeAllViews();
		for (int i = 0; i < indicators.length; i++) {
			View view = LayoutInflater.from(indicatorLayout.getContext()).inflate(
					R.layout.view_cycle_viewpager_indicator, indicatorLayout,
					false);
			indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
			indicatorLayout.addView(view);
		}

		for (int i = 0; i < imageViews.size(); i++) {
			final int page = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						// 补位页与其对应的真实页同等看待
						int position = page;
						// Example with 3 real images (5 views): tapping page 0 reports position 3
						// with infos[2], and tapping page 4 reports position 1 with infos[0].
						if (position == 0) {
							position = imageViews.size() - 2;
						} else if (position == imageViews.size() - 1) {
							position = 1;
						}
						mImageCycleViewListener.onImageClick(
								infos.get(position - 1), position, v);
					}
				}
			});
		}

		adapter = new ViewPagerAdapter();
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// 从第一张真实图开始，循环模式下它在第1页
		currentPosition = isCycle ? 1 : 0;
		// setCycle must be called before setData, because the flag decides both the start page and
		// the adapter's page count.
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(0);

		// Any page turn left pending by an earlier setData is dropped, so only one chain of WHEEL
		// messages runs.
		handler.removeCallbacksAndMessages(null);
		if (isWheel) {
			handler.sendEmptyMessageDelayed(WHEEL, time);
		}
	}

	/**
	 * 设置指示器居中，默认指示器在右方
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Only the bottom margin of the existing layout params is kept; the other margins are not
		// carried over.
		params.bottomMargin = ((RelativeLayout.LayoutParams) indicatorLayout
				.getLayoutParams()).bottomMargin;
		indicatorLayout.setLayoutParams(params);
	}

	/**
	 * 是否循环，默认不开启，开启前，请将views的最前面与最后面各加入一个视图，用于循环
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * 是否处于循环状态
	 */
	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置是否轮播，默认不轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		if (handler == null) {
			return;
		}
		// The chain is restarted rather than a second one added; before onCreateView only the flag
		// is stored, and setData starts the chain later.
		handler.removeCallbacksAndMessages(null);
		if (isWheel && imageViews.size() != 0) {
			handler.sendEmptyMessageDelayed(WHEEL, time);
		}
	}

	/**
	 * 设置轮播暂停时间，单位毫秒，从下一次翻页起生效
	 */
	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 页面适配器：非循环模式跳过首尾两张补位图
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// In non-cycle mode, 5 views give 3 pages.
			return isCycle ? imageViews.size() : imageViews.size() - 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = imageViews.get(isCycle ? position : position + 1);
			// An image view can have only one parent, so it is detached from any earlier container
			// before it is added.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// A scroll started by the handler passes only through settling, so releaseTime is set
			// only after a user drag.
			isScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// 手动拖动结束的时间
			if (isScrolling) {
				releaseTime = System.currentTimeMillis();
			}
			isScrolling = false;
			// 停在补位页时无动画跳回真实页
			viewPager.setCurrentItem(currentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		int max = imageViews.size() - 1;
		int indicatorIndex = position;
		currentPosition = position;
		if (isCycle) {
			// Example with 5 views (max 4): page 0 maps to 3 and page 4 maps to 1; indicatorIndex
			// is then one less, 2 or 0.
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
			indicatorIndex = currentPosition - 1;
		}
		setIndicator(indicatorIndex);
	}

	/**
	 * 设置指示器，selectedPosition为真实图片的下标
	 */
	private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(R.drawable.icon_point);
		}
		// Every dot was reset first, so only the selected one is highlighted; an index past the
		// last dot highlights none.
		if (indicators.length > selectedPosition) {
			indicators[selectedPosition]
					.setImageResource(R.drawable.icon_point_pre);
		}
	}

	/**
	 * 轮播控件的图片点击监听器。position为页码（第一张真实图为1），info为该页对应的数据
	 */
	public static interface ImageCycleViewListener {

		public void onImageClick(ADInfo info, int position, View imageView);
	}
}
