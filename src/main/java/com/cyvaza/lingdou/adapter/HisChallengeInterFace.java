/*
 * Callback contract for receiving a list of ChallengeCYInfoBean items.
 */
package com.cyvaza.lingdou.adapter;

import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;

import java.util.List;

public interface HisChallengeInterFace {
    public void setHisChallenge(List<ChallengeCYInfoBean> myChallengeBeans);
}
