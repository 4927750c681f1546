/*
 * Holds one entry of a business's action list: a time and a content string.
 */
package com.android.yi.snys.act.business;

public class BusinessActionItem {
	String time;
	String content;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
