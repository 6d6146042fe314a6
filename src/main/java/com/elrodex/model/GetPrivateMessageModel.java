/*
 * Holds one private message as five mutable strings: message id, date, text, receiver id and
 * sender id, as the field notes below describe. Nothing is converted or validated, so mdate keeps
 * whatever text the setter received. Any field never set reads back as null.
 */
package com.elrodex.model;

public class GetPrivateMessageModel {
	/*
	 * senduserid", "用户自己");
	 * resuserid", "接收人id");
	 * messages", "私信内容");
	 * mdate", "私信日期");
	 * mid", "私信消息");
	 */
	private String mid, mdate, messages, resuserid, senduserid;

	public String getSenduserid() {
		return senduserid;
	}

	public void setSenduserid(String senduserid) {
		this.senduserid = senduserid;
	}

	public String getResuserid() {
		return resuserid;
	}

	public void setResuserid(String resuserid) {
		this.resuserid = resuserid;
	}

	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public String getMdate() {
		return mdate;
	}

	public void setMdate(String mdate) {
		this.mdate = mdate;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
