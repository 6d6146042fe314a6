/*
 * Pairs a user's id and username for a topic; id can only be set, while username can be set and
 * read.
 */
package com.elrodex.model;

/**
 * 专题相关的用户 ("topic_relationuser").
 */
public class Special_UserNameModel {
	private String id, username;

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
