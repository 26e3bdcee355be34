/*
 * Shows a list of ChallengeCYInfoBean items passed in the launching Intent under "list", using
 * ChallengeLMAdapter tagged "ChallengeLMActivity". The adapter is built once in onCreate, and row
 * clicks do nothing.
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
 * 我的挑战 （ListView）界面 挑战的蔓延 （参与人） 界面
 */
public class ChallengeLMActivity extends Activity {

    private NoScrollListview challenge_lm_listview;
    private ChallengeLMAdapter mChallengeLMAdapter;

    private List<ChallengeCYInfoBean> lm_list = new ArrayList<ChallengeCYInfoBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_lm);
        // The list view must be found before the adapter is built around it and attached.
        initView();
        lm_list = (List<ChallengeCYInfoBean>) getIntent().getSerializableExtra("list");
        mChallengeLMAdapter = new ChallengeLMAdapter(ChallengeLMActivity.this, lm_list, mListener,
                challenge_lm_listview, "ChallengeLMActivity");
        challenge_lm_listview.setAdapter(mChallengeLMAdapter);
    }

    private void initView() {
        challenge_lm_listview = (NoScrollListview) findViewById(R.id.challenge_lm_listview);
    }

    private ChallengeLMAdapter.ChallengeClickListener mListener = new ChallengeLMAdapter.ChallengeClickListener() {

        @Override
        public void myOnClick(int index, View v) {
        }

    };
}
