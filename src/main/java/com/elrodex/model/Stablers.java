/*
 * Record for a followed user, per the notes below: id, username, fan count, follow flag, avatar,
 * vip and writer flags, plus a penname string. Three constructors fill none of these, all but
 * penname, or all eight. Every value is a string, so callers must parse fanscount and is_attention
 * before using them as numbers or flags.
 */
package com.elrodex.model;

public class Stablers {
	/*
	 * 我关注的人
	 * fanscount": "粉丝数",id": "用户id",username": "用户名称",is_attention": "是否关注1为关注0为未关注avatar": “头像”,vip": “vip标识”,is_writer":"
	 * 作者标识
	 */
	private String id, username, fanscount, is_attention, avatar, vip,
			is_writer,penname;

	/**
	 * This no-argument form leaves every field null, for filling through the setters.
	 */
	public Stablers() {
	}

	/**
	 * This seven-argument form leaves penname null.
	 */
	public Stablers(String id, String username, String fanscount,
			String is_attention, String avatar, String vip, String is_writer) {
		super();
		this.id = id;
		this.username = username;
		this.fanscount = fanscount;
		this.is_attention = is_attention;
		this.avatar = avatar;
		this.vip = vip;
		this.is_writer = is_writer;
	}

	public Stablers(String id, String username, String fanscount,
			String is_attention, String avatar, String vip, String is_writer,
			String penname) {
		super();
		this.id = id;
		this.username = username;
		this.fanscount = fanscount;
		this.is_attention = is_attention;
		this.avatar = avatar;
		this.vip = vip;
		this.is_writer = is_writer;
		this.penname = penname;
	}

	/**
	 * Includes penname, which prints as "null" when the seven-argument constructor was used and no
	 * setter has run since.
	 */
	@Override
	public String toString() {
		return "Stablers [id=" + id + ", username=" + username + ", fanscount="
				+ fanscount + ", is_attention=" + is_attention + ", avatar="
				+ avatar + ", vip=" + vip + ", is_writer=" + is_writer
				+ ", penname=" + penname + "]";
	}

	public String getPenname() {
		return penname;
	}

	public void setPenname(String penname) {
		this.penname = penname;
	}

	public String getIs_writer() {
		return is_writer;
	}

	public void setIs_writer(String is_writer) {
		this.is_writer = is_writer;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFanscount() {
		return fanscount;
	}

	public void setFanscount(String fanscount) {
		this.fanscount = fanscount;
	}

	/**
	 * Per the notes above, "1" means followed and "0" not followed. The value is stored unchecked.
	 */
	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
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
}
