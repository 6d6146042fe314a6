package com.elrodex.model;

/**
 * 书签: one bookmark, the page's byte range in the book file, its first line, the reading
 * percentage and the time it was added.
 */
public class Items {
	private long begin;
	private long end;
	private String content;
	private String percent;
	private String time;

	public Items(long begin, long end, String content, String percent, String time) {
		this.begin = begin;
		this.end = end;
		this.content = content;
		this.percent = percent;
		this.time = time;
	}

	public long getBegin() {
		return begin;
	}

	public long getEnd() {
		return end;
	}

	public String getContent() {
		return content;
	}

	public String getPercent() {
		return percent;
	}

	public String getTime() {
		return time;
	}
}
