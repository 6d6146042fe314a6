/*
 * Carries the logged-in user's profile as thirteen strings, each null until set. Every field has a
 * getter and setter except error, which has only a setter.
 */
package com.elrodex.model;

/**
 * 登录用户的资料.
 */
public class LoginModel {
	/**
	 * Every value stays a string exactly as given, including flags such as vip and is_writer and
	 * the password; nothing here parses, trims or checks them.
	 */
	private String error, id, avatar, create_time, email, gender, penname, vip, is_writer, username,
			mobile, openid, password;

	public void setError(String error) {
		this.error = error;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPenname() {
		return penname;
	}

	public void setPenname(String penname) {
		this.penname = penname;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
