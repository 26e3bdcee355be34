/*
 * Hosts three child activities inside one screen: each is started through the
 * LocalActivityManager, its window's decor view becomes a ViewPager page, and tab clicks and page
 * changes are kept in step through setTabView. The publish button either sends the user to login
 * or opens the publish screen for a result, and a matching result tears down and rebuilds all
 * three children. The only shared state is the static groupId and groupName, which outlive this
 * instance.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情页：标题栏（返回、圈子名、发布），下面三个页签 全部 / 最新 / 精华，
 * 分别嵌入 DouGroupAllActivity、DouGroupNewActivity、DouGroupEssenceActivity（LocalActivityManager + ViewPager）。
 * 三个页面读本类的静态 groupId / groupName，所以要先赋值再启动它们。
 * 不带 extras 启动时（发布帖子后）沿用上次的圈子。
 */
public class DouGroupDetailInfoActivity extends ActivityGroup implements
		View.OnClickListener {

	/**
	 * Static, so values stay for the process lifetime and two detail screens open at once would
	 * share one pair.
	 */
	public static String groupId;
	public static String groupName;

	private View tabactivity_ddq_back, tabactivity_ddq_fb;
	private TextView title;
	private TextView text_qb, text_xx, text_jh;
	private ViewPager viewpage;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabactivity_ddq);
		// Read only for the isLogin check before publishing.
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		// These assignments must come before initView and initPagerViewer, because the title and
		// the started children read the statics during those calls.
		if (getIntent().hasExtra("groupId")) {
			groupId = getIntent().getStringExtra("groupId");
		}
		if (getIntent().hasExtra("groupName")) {
			groupName = getIntent().getStringExtra("groupName");
		}
		initView();
		initPagerViewer();
	}

	/**
	 * 不保存状态，嵌入的页面每次都重新建。
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void initView() {
		tabactivity_ddq_back = findViewById(R.id.tabactivity_ddq_back);
		tabactivity_ddq_back.setOnClickListener(this);
		tabactivity_ddq_fb = findViewById(R.id.tabactivity_ddq_fb);
		tabactivity_ddq_fb.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(groupName);
		text_qb = (TextView) findViewById(R.id.text_qb);
		text_xx = (TextView) findViewById(R.id.text_xx);
		text_jh = (TextView) findViewById(R.id.text_jh);
		text_qb.setOnClickListener(new MyOnClickListener(0));
		text_xx.setOnClickListener(new MyOnClickListener(1));
		text_jh.setOnClickListener(new MyOnClickListener(2));
		viewpage = (ViewPager) findViewById(R.id.viewpage);
		viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 启动三个嵌入页面，取它们的窗口视图作为 ViewPager 的三页，回到第一页。
	 */
	private void initPagerViewer() {
		ArrayList<View> list = new ArrayList<View>();
		// Page order here fixes indexes 0, 1 and 2, which MyOnClickListener and onPageSelected
		// rely on; "qb", "xx" and "jh" name each child in the manager.
		list.add(getView("qb", new Intent(this, DouGroupAllActivity.class)));
		list.add(getView("xx", new Intent(this, DouGroupNewActivity.class)));
		list.add(getView("jh", new Intent(this, DouGroupEssenceActivity.class)));
		// A new adapter is set on every call, so after a rebuild the pager shows the fresh decor
		// views.
		viewpage.setAdapter(new ActivityPagerAdapter(list));
		viewpage.setCurrentItem(0);
		setTabView(text_qb, text_xx, text_jh);
	}

	private View getView(String id, Intent intent) {
		// Returns the child's Window; its decor view is the root that the adapter adds to the
		// pager as one page.
		return getLocalActivityManager().startActivity(id, intent)
				.getDecorView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabactivity_ddq_back:
			finish();
			break;
		case R.id.tabactivity_ddq_fb:
			// 未登录先去登录
			if (preferences.getString("isLogin", "").equals("true")) {
				Intent intent = new Intent(this, DouGroupFaBuActivity.class);
				intent.putExtra("className", "DouGroupDetailInfoActivity");
				// The request code is the same constant checked in onActivityResult, so only this
				// request can trigger a rebuild.
				startActivityForResult(intent, SConfig.DouGroupDetailInfo);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发布页返回 2001（发布了作品或点了返回）时，重建三个页面以刷新列表。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal SConfig.DouGroupDetailInfo; any other pair leaves the pages as
		// they are.
		if (requestCode == SConfig.DouGroupDetailInfo
				&& resultCode == SConfig.DouGroupDetailInfo) {
			// Destroys the old children so the restart below creates fresh ones that load their
			// lists again.
			getLocalActivityManager().removeAllActivities();
			initPagerViewer();
		}
	}

	/**
	 * 选中的页签白底 tab_dianji 字，其余主色底白字。
	 */
	private void setTabView(TextView selected, TextView other1, TextView other2) {
		// Takes the selected tab first and the other two in any order; every caller passes all
		// three so none keeps a stale look.
		selected.setTextColor(getResources().getColor(R.color.tab_dianji));
		selected.setBackgroundResource(R.color.white);
		other1.setTextColor(getResources().getColor(R.color.white));
		other1.setBackgroundResource(R.color.zhuse);
		other2.setTextColor(getResources().getColor(R.color.white));
		other2.setBackgroundResource(R.color.zhuse);
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; the tab colours change through onPageSelected, so clicking the
			// tab already shown changes nothing.
			viewpage.setCurrentItem(index);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				// Position 0 is all, 1 is newest, 2 is essence, matching the order pages were
				// added in initPagerViewer.
				setTabView(text_qb, text_xx, text_jh);
				break;
			case 1:
				setTabView(text_xx, text_qb, text_jh);
				break;
			case 2:
				setTabView(text_jh, text_qb, text_xx);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class ActivityPagerAdapter extends PagerAdapter {
		private List<View> list;

		public ActivityPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views come from the fixed list and are never recreated, so a page that returns is
			// the same child window.
			container.removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity.
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, in line with the empty onSaveInstanceState.
			return null;
		}
	}
}
