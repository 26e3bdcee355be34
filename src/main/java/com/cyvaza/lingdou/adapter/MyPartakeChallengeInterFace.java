/*
 * Callback that receives a list of MyChallengeBean challenges.
 */
package com.cyvaza.lingdou.adapter;

import com.cyvaza.lingdou.bean.MyChallengeBean;

import java.util.List;

public interface MyPartakeChallengeInterFace {
	public void setMyChallengeInterFace(List<MyChallengeBean> list);

}
