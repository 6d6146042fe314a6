/*
 * Wraps a single search keyword, fixed at construction and read back through its getter.
 */
package com.elrodex.model;

/**
 * 搜索关键字.
 */
public class SeekKeyword {
	private String keyword;

	public SeekKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
