package com.elrodex.model;

/**
 * GET_USERID的结果: the user id, or the server's error text in its place.
 */
public class Userid {
	private String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
