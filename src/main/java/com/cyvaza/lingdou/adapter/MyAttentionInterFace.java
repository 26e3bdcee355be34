/*
 * Callback through which a screen receives a refreshed list of challenge beans.
 */
package com.cyvaza.lingdou.adapter;

import com.cyvaza.lingdou.bean.MyChallengeBean;

import java.util.List;

/*
 * 刷新我关注的
 */

public interface MyAttentionInterFace {
	public void setMyAttentionInterFace(List<MyChallengeBean> list);
}
