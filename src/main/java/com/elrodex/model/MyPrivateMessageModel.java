package com.elrodex.model;

/**
 * 我的私信: one conversation of "messagelist". The message fields are those of
 * GetPrivateMessageModel; these are the other user's.
 */
public class MyPrivateMessageModel extends GetPrivateMessageModel {
	private String username, avatar, vip, is_writer;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getIs_writer() {
		return is_writer;
	}

	public void setIs_writer(String is_writer) {
		this.is_writer = is_writer;
	}
}
