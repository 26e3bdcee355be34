package com.cyvaza.lingdou.challenge;

/**
 * Delivers six strings to the implementer in a single call.
 */
public interface ChallengePublicInterFace {
	public void  transfermsg(String obj1,String obj2,String obj3,String obj4,String obj5,String obj6);
}
