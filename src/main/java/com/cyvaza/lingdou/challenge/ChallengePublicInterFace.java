/*
 * Declares one callback that hands over six challenge values as strings.
 */
package com.cyvaza.lingdou.challenge;

public interface ChallengePublicInterFace {
	public void  transfermsg(String attentionId,String number,String rewardType,String status,String isJoin,String userId);
}
