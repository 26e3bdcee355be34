/*
 * Tab on the my-challenges screen for challenges the user took part in; it gives
 * ChallengeTabFragment its layout, list id and title, and passes each list it receives to show.
 */
package com.cyvaza.lingdou.my;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyPartakeChallengeInterFace;
import com.cyvaza.lingdou.bean.MyChallengeBean;

import java.util.List;

/**
 * 我的挑战 - 我参与的挑战页签。列表由 MyChallengeActivity 通过 setMyChallengeInterFace 交给本页。
 */
public class PartakeFragment extends ChallengeTabFragment implements MyPartakeChallengeInterFace {

	public PartakeFragment() {
		super(R.layout.challenge_partakefragment, R.id.list_PartakeFragment, "我参与的挑战");
	}

	@Override
	public void setMyChallengeInterFace(List<MyChallengeBean> list) {
		show(list);
	}
}
