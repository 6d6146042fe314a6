/*
 * Holds a topic's id, title, summary and username. They are filled through setters, and this class
 * offers no getters.
 */
package com.elrodex.model;

/**
 * 专题 ("topic").
 */
public class SpecialModel {
	private String id, title, summary, username;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
