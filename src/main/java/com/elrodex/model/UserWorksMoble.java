/*
 * Describes one of a user's works as five strings. User_Works_Parse fills one of these for each
 * element of the "works" array.
 */
package com.elrodex.model;

/**
 * 用户的作品. team_type: "normal" 短篇, "seconds" 评论, other 散文; browse is the view count.
 */
public class UserWorksMoble {
	/**
	 * browse is kept as text, so it must be parsed before view counts are compared or added.
	 */
	private String id, title, summary, browse, team_type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBrowse() {
		return browse;
	}

	public void setBrowse(String browse) {
		this.browse = browse;
	}

	public String getTeam_type() {
		return team_type;
	}

	public void setTeam_type(String team_type) {
		this.team_type = team_type;
	}
}
