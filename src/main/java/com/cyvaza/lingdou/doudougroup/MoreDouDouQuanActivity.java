/*
 * Hosts a category browser with a title bar offering back and search. onCreate places a
 * MoreDouDouQuanLeftFragment in the left container, and that fragment fills the right container
 * with category details. The search button opens DouDouQuanSearchActivity with an empty query
 * extra.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

public class MoreDouDouQuanActivity extends Activity implements View.OnClickListener
{
	/** 标题栏 **/
	private View					title_back_relative, title_title_layout, title_search_layout;
	private TextView				text_title;
	private ImageView				title_search_img;

	private FragmentManager			manager;
	private FragmentTransaction		transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_moreddq);
		// 标题栏
		title_back_relative = findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);
		title_title_layout = findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);
		title_search_layout = findViewById(R.id.title_search_layout);
		title_search_layout.setOnClickListener(this);
		title_search_layout.setVisibility(View.VISIBLE);
		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("豆豆圈分类");
		text_title.setVisibility(View.VISIBLE);
		title_search_img = (ImageView) findViewById(R.id.title_search_img);
		title_search_img.setVisibility(View.VISIBLE);
		initView();
	}

	/**
	 * The body is empty and has no super call, so no view or fragment state is written to
	 * outState; after recreation, onCreate starts over and adds a new left fragment.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{

	}

	/**
	 * 初始化
	 */
	private void initView()
	{
		// The left fragment uses this same activity fragment manager to put detail fragments into
		// R.id.right.
		manager = getFragmentManager();
		transaction = manager.beginTransaction();
		MoreDouDouQuanLeftFragment fragment = new MoreDouDouQuanLeftFragment();
		transaction.add(R.id.left, fragment, "left");
		transaction.commit();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.title_search_layout:// 搜索
			intent = new Intent(this, DouDouQuanSearchActivity.class);
			// Opens search with an empty query.
			intent.putExtra("query", "");
			startActivity(intent);
			break;
		case R.id.title_back_relative:// 返回
			finish();
			break;
		default:
			break;
		}
	}
}
