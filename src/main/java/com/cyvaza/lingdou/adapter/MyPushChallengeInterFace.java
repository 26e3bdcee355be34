/*
 * Callback that receives a list of MyChallengeBean challenges.
 */
package com.cyvaza.lingdou.adapter;

import com.cyvaza.lingdou.bean.MyChallengeBean;

import java.util.List;

public interface MyPushChallengeInterFace {
	public void setMyPushChallengeInterFace(List<MyChallengeBean> list);

}
