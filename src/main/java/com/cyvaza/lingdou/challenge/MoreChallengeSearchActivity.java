/*
 * Hosts the challenge category screen. onCreate shows a title bar with a back button, the title
 * and a search button, then places MoreChallengeLeftFragment in the challenge_left container. A
 * tap on back finishes the activity, and a tap on search opens AllSearchActivity.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.doudougroup.AllSearchActivity;

public class MoreChallengeSearchActivity extends Activity implements View.OnClickListener {
	private View title_back_relative;
	private TextView text_title;
	private View title_title_layout;
	private View title_search_layout;
	/**
	 * Used only in initView, where a single transaction is begun and committed.
	 */
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private ImageView title_search_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morechallenge);

		title_back_relative = findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);
		title_title_layout = findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);

		title_search_layout = findViewById(R.id.title_search_layout);
		title_search_layout.setOnClickListener(this);
		title_search_layout.setVisibility(View.VISIBLE);

		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("挑战分类");
		text_title.setVisibility(View.VISIBLE);
		title_search_img = (ImageView) findViewById(R.id.title_search_img);
		title_search_img.setVisibility(View.VISIBLE);
		initView();

	}

	private void initView() {
		manager = getFragmentManager();
		transaction = manager.beginTransaction();
		MoreChallengeLeftFragment moreChallengeLeftFragment = new MoreChallengeLeftFragment();
		// Tagged "left" so the fragment can later be looked up through the manager by that tag.
		transaction.add(R.id.challenge_left, moreChallengeLeftFragment, "left");
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// The activity listens to both title views, so the clicked view's id picks the action.
		switch (v.getId()) {
		case R.id.title_back_relative:
			finish();
			break;
		case R.id.title_search_layout:
			Intent intent = new Intent(this, AllSearchActivity.class);
			// An explicit empty query is sent, so the search screen receives an empty string
			// rather than no extra.
			intent.putExtra("query", "");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
