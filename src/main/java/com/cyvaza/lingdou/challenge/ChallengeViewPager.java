/*
 * ViewPager that, when its height is not fixed, measures each child with unlimited height and
 * takes the tallest as its own exact height.
 */
package com.cyvaza.lingdou.challenge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 挑战页四个标签页的ViewPager。放在滚动布局里时高度不定，此时按最高的页面自适应高度。
 */
public class ChallengeViewPager extends ViewPager {

	public ChallengeViewPager(Context context) {
		super(context);
	}

	public ChallengeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an EXACTLY height the parent's value is kept and the loop is skipped.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 先让ViewPager建好当前页，再按页面的实际高度量一次
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Each child gets the pager's width exactly and unlimited height so it reports its
				// natural height; children of 300 and 500 px make the pager 500 px.
				child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED));
				int h = child.getMeasuredHeight();
				if (h > height) {
					height = h;
				}
			}
			// With no children height stays 0 and the pager measures 0 tall.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		}
		// Final pass lays the pager and its pages out with the chosen height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
