/*
 * Lists the challenges passed in the intent's "list" extra through ChallengeLMAdapter, tagged
 * "ChallengeFQActivity". When the list is empty it hides the list and shows a prompt whose button
 * opens ChallengeFaBuActivity for a result.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.tools.NoScrollListview;

import java.util.ArrayList;
import java.util.List;

public class ChallengeFQActivity extends Activity implements View.OnClickListener {

	private View challenge_fq_lin;
	private TextView challenge_fq_lin_btn;
	private List<ChallengeCYInfoBean> fq_list = new ArrayList<ChallengeCYInfoBean>();
	private NoScrollListview challenge_fq_listview;
	private ChallengeLMAdapter mChallengeLMAdapter;
	/**
	 * Request code used when opening the publish screen from the empty-list prompt.
	 */
	private static final int requestCode_Challenge = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_fq);

		initView();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart, so every return to the screen re-reads the same extra and builds a
		// fresh adapter.
		fq_list = (List<ChallengeCYInfoBean>) getIntent().getSerializableExtra("list");
		// A non-empty list hides the prompt; an empty one shows the prompt and hides the list
		// view.
		if (fq_list.size() > 0) {
			challenge_fq_lin.setVisibility(View.GONE);
			mChallengeLMAdapter = new ChallengeLMAdapter(ChallengeFQActivity.this, fq_list, mListener,
					challenge_fq_listview, "ChallengeFQActivity");
			challenge_fq_listview.setAdapter(mChallengeLMAdapter);
		} else {
			challenge_fq_lin.setVisibility(View.VISIBLE);
			challenge_fq_listview.setVisibility(View.GONE);
		}

	}

	private void initView() {
		challenge_fq_lin = findViewById(R.id.challenge_fq_lin);
		challenge_fq_lin_btn = (TextView) findViewById(R.id.challenge_fq_lin_btn);
		challenge_fq_lin_btn.setOnClickListener(this);
		challenge_fq_listview = (NoScrollListview) findViewById(R.id.challenge_fq_listview);
	}

	/**
	 * Passed to the adapter as its item-click callback; myOnClick has an empty body, so item taps
	 * here trigger no action.
	 */
	private ChallengeLMAdapter.ChallengeClickListener mListener = new ChallengeLMAdapter.ChallengeClickListener() {
		@Override
		public void myOnClick(int position, View v) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.challenge_fq_lin_btn:
			// 发起挑战

			Intent intent = new Intent(ChallengeFQActivity.this, ChallengeFaBuActivity.class);
			startActivityForResult(intent, requestCode_Challenge);

			break;

		default:
			break;
		}
	}

}
