package com.elrodex.model;

/**
 * 我的关注: a post of the followed users. The post fields are those of MyRattleModle (bookId is
 * its Book_id, "no_id" when the post has no book; getTitle wraps the title in '#'), plus the author.
 */
public class MyAttentionModel extends MyRattleModle {
	private String user_id, username, avatar, vip, is_writer;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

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

	public String getBookId() {
		return getBook_id();
	}

	public void setBookId(String bookId) {
		setBook_id(bookId);
	}
}
