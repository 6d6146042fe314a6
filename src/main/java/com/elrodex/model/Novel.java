/*
 * Extends Archives with the fields a book's detail view uses, such as whether the book is free,
 * its word count, its comment count and whether the viewer follows the author. As in the base
 * class, each field is a nullable string with a plain getter and setter.
 */
package com.elrodex.model;

/**
 * 书的详情（FICTION）。id, title, penname, avatar, introduction and extraname come from Archives.
 */
public class Novel extends Archives {
	/**
	 * Counts and flags stay as text, so wordnum or commentcount must be parsed before any
	 * arithmetic, and a field that was never set is null.
	 */
	private String error, isfree, summary, team_type, wordnum, uid, is_attention, commentcount;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getIsfree() {
		return isfree;
	}

	public void setIsfree(String isfree) {
		this.isfree = isfree;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTeam_type() {
		return team_type;
	}

	public void setTeam_type(String team_type) {
		this.team_type = team_type;
	}

	public String getWordnum() {
		return wordnum;
	}

	public void setWordnum(String wordnum) {
		this.wordnum = wordnum;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}
}
