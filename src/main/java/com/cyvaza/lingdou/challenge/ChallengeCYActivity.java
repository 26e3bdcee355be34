/*
 * Shows a list of challenges handed in through the launching intent, using the same row adapter on
 * a non-scrolling list view. onCreate only finds the list view; onStart reads the "list" extra and
 * builds a fresh adapter each time the screen becomes visible.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.tools.NoScrollListview;

import java.util.ArrayList;
import java.util.List;

public class ChallengeCYActivity extends Activity{

	
	private NoScrollListview challenge_cy_listview;
	
	private List<ChallengeCYInfoBean> cy_list = new ArrayList<ChallengeCYInfoBean>();
	
	private ChallengeLMAdapter mChallengeLMAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_cy);
		initView();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The extra must hold a serializable list of ChallengeCYInfoBean; it replaces the empty
		// list set at construction.
		cy_list =(List<ChallengeCYInfoBean>) getIntent().getSerializableExtra("list");
		mChallengeLMAdapter = new ChallengeLMAdapter(ChallengeCYActivity.this, cy_list, mListener, challenge_cy_listview, "ChallengeCYActivity");
		challenge_cy_listview.setAdapter(mChallengeLMAdapter);
		
	}
	private void initView() {
		challenge_cy_listview=(NoScrollListview) findViewById(R.id.challenge_cy_listview);
		
	}
	
	/** 列表项点击回调 **/
			private ChallengeLMAdapter.ChallengeClickListener mListener = new ChallengeLMAdapter.ChallengeClickListener() {

				@Override
				public void myOnClick(int position, View v) {
				}
			};
}
