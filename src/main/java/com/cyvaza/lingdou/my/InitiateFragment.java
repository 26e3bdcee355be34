/*
 * Challenge-list tab for challenges the user started. It only supplies its layout, list id and
 * kind label to ChallengeTabFragment and forwards each list it receives to show.
 */
package com.cyvaza.lingdou.my;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyPushChallengeInterFace;
import com.cyvaza.lingdou.bean.MyChallengeBean;

import java.util.List;

/**
 * 我的挑战 - 我发起的挑战页签。列表由 MyChallengeActivity 通过 setMyPushChallengeInterFace 交给本页。
 */
public class InitiateFragment extends ChallengeTabFragment implements MyPushChallengeInterFace {

	public InitiateFragment() {
		super(R.layout.challenge_initiatefragment, R.id.list_InitiateFragment, "我发起的挑战");
	}

	@Override
	public void setMyPushChallengeInterFace(List<MyChallengeBean> list) {
		show(list);
	}
}
