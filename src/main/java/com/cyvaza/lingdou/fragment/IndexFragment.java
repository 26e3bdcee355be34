/*
 * Hosts the bottom-tab screens in one activity. onCreate builds all four fragments once, adds them
 * to the same container and hides every one except the current tab. From then on, checking a radio
 * button only swaps which fragment is shown. currentIndex is the state that showTab and
 * setTabColor share. The centre button opens the video recorder for a logged-in user and the login
 * screen otherwise.
 */
package com.cyvaza.lingdou.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.video.VideoMainActivity;

/**
 * 主界面：底部标签 首页、豆豆圈、(拍摄)、挑战、我的。
 * 四个标签碎片在创建时全部加入framelayout，除首页外先隐藏；之后切换只做show/hide，不重新创建，
 * 各碎片在onHiddenChanged(false)里刷新（挑战页第一次显示时也由此加载列表）。
 * 中间的拍摄按钮打开录像页，录完由录像页直接打开发布挑战页。
 */
public class IndexFragment extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup group;
	/**
	 * Index i here matches index i in fragments, and setTabColor relies on that pairing.
	 */
	private RadioButton[] radios = new RadioButton[4];
	private View tu;

	/**
	 * Created once in onCreate and never replaced, because tab switching only shows and hides
	 * these same instances in the container.
	 */
	private Fragment[] fragments = new Fragment[4];
	private int currentIndex = 0;// 当前显示的标签
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_fragment);
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);

		group = (RadioGroup) findViewById(R.id.group);
		radios[0] = (RadioButton) findViewById(R.id.radio1);
		radios[1] = (RadioButton) findViewById(R.id.radio2);
		radios[2] = (RadioButton) findViewById(R.id.radio3);
		radios[3] = (RadioButton) findViewById(R.id.radio4);
		tu = findViewById(R.id.tu);
		tu.setOnClickListener(this);

		fragments[0] = new FragmentShouye();
		fragments[1] = new FragmentDoudouquan();
		fragments[2] = new FragmentGames();
		fragments[3] = new FragmentMy();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			ft.add(R.id.framelayout, fragments[i]);
			// After the commit only the tab at currentIndex (0 at start) stays visible.
			if (i != currentIndex) {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();

		// Checked before the listener is attached, so this first check does not run showTab.
		radios[currentIndex].setChecked(true);
		setTabColor();
		group.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态，也不调用父类实现：重建时四个碎片重新创建，不会与恢复的碎片重复
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio1:
			showTab(0);
			break;
		case R.id.radio2:
			showTab(1);
			break;
		case R.id.radio3:
			showTab(2);
			break;
		case R.id.radio4:
			showTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏当前标签的碎片，显示index对应的碎片
	 */
	private void showTab(int index) {
		// Re-selecting the current tab returns early, so no empty transaction is committed and the
		// colors stay as they are.
		if (index == currentIndex) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.hide(fragments[currentIndex]);
		ft.show(fragments[index]);
		ft.commit();
		// Must be set before setTabColor, which highlights whichever tab currentIndex names.
		currentIndex = index;
		setTabColor();
	}

	/**
	 * 选中的标签文字用点击色，其余用辅助字色
	 */
	private void setTabColor() {
		for (int i = 0; i < radios.length; i++) {
			if (i == currentIndex) {
				radios[i].setTextColor(getResources().getColor(R.color.tab_dianji));
			} else {
				radios[i].setTextColor(getResources().getColor(R.color.fuzhuziti));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tu:
			// 发布挑战需要登录
			if (preferences.getString("isLogin", "").equals("true")) {
				Intent intent = new Intent(this, VideoMainActivity.class);
				intent.putExtra("ClassName", "IndexFragment");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

}
