/*
 * Holds one item of DdqBaseInfoBean's top_lists: thread type, title and id, all Strings with plain
 * accessors.
 */
package com.cyvaza.lingdou.bean;

public class TopList {
	private String threadType;
	private String topTitle;
	private String topId;

	public String getThreadType() {
		return threadType;
	}

	public void setThreadType(String threadType) {
		this.threadType = threadType;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public void setTopTitle(String topTitle) {
		this.topTitle = topTitle;
	}

	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
	}

}
