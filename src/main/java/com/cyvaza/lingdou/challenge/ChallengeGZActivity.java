/*
 * Shows a list of ChallengeCYInfoBean items passed in the launching Intent under "list", through
 * ChallengeLMAdapter tagged "ChallengeGZActivity". Row clicks do nothing.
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

/**
 * 挑战某条目的关注列表
 */
public class ChallengeGZActivity extends Activity {

    private ChallengeLMAdapter mChallengeLMAdapter;
    private NoScrollListview challenge_gz_listview;

    private List<ChallengeCYInfoBean> gz_list = new ArrayList<ChallengeCYInfoBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_gz);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to the screen re-reads the extra and swaps in a new
        // adapter.
        gz_list = (List<ChallengeCYInfoBean>) getIntent().getSerializableExtra("list");
        mChallengeLMAdapter = new ChallengeLMAdapter(ChallengeGZActivity.this, gz_list, mListener,
                challenge_gz_listview, "ChallengeGZActivity");
        challenge_gz_listview.setAdapter(mChallengeLMAdapter);
    }

    private void initView() {
        challenge_gz_listview = (NoScrollListview) findViewById(R.id.challenge_gz_listview);
    }

    private ChallengeLMAdapter.ChallengeClickListener mListener = new ChallengeLMAdapter.ChallengeClickListener() {
        @Override
        public void myOnClick(int index, View v) {
        }

    };
}
