/*
 * Challenge-list tab for followed challenges. It only supplies its layout, list id and kind label
 * to ChallengeTabFragment and forwards each list it receives to show.
 */
package com.cyvaza.lingdou.my;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyAttentionInterFace;
import com.cyvaza.lingdou.bean.MyChallengeBean;

import java.util.List;

/**
 * 我的挑战 - 我关注的挑战页签。列表由 MyChallengeActivity 通过 setMyAttentionInterFace 交给本页。
 */
public class AttentionFragment extends ChallengeTabFragment implements MyAttentionInterFace {

	public AttentionFragment() {
		super(R.layout.challenge_attentionfragment, R.id.list_AttentionFragment, "我关注的挑战");
	}

	@Override
	public void setMyAttentionInterFace(List<MyChallengeBean> list) {
		show(list);
	}
}
