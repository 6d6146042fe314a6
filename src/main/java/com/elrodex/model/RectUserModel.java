/*
 * User summary holding an id, name, vip and writer flags, an avatar and a follow flag, all as
 * strings. Three constructors fill all six fields, all but is_attention, or none. Fields left
 * unfilled stay null until their setters run.
 */
package com.elrodex.model;

public class RectUserModel {
	private String user_id, username, vip, is_writer,avatar,is_attention;
	
	

	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	public RectUserModel(String user_id, String username, String vip,
			String is_writer, String avatar, String is_attention) {
		super();
		this.user_id = user_id;
		this.username = username;
		this.vip = vip;
		this.is_writer = is_writer;
		this.avatar = avatar;
		this.is_attention = is_attention;
	}

	/**
	 * This five-argument form leaves is_attention null.
	 */
	public RectUserModel(String user_id, String username, String vip,
			String is_writer, String avatar) {
		super();
		this.user_id = user_id;
		this.username = username;
		this.vip = vip;
		this.is_writer = is_writer;
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * This form leaves every field null, to be filled through the setters.
	 */
	public RectUserModel() {

	}

	/**
	 * Leaves is_attention out of the output, so printed instances never show the follow state.
	 */
	@Override
	public String toString() {
		return "RectUserModel [user_id=" + user_id + ", username=" + username
				+ ", vip=" + vip + ", is_writer=" + is_writer + ", avatar="
				+ avatar + "]";
	}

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
