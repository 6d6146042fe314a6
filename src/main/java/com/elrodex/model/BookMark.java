/*
 * Groups the bookmarks of one book under its name, in a list of Items that starts empty.
 */
package com.elrodex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一本书的书签: the book name and its bookmarks.
 */
public class BookMark {
	private String bookName;
	/**
	 * The list is public, and getList returns this same object, so callers add to or remove from
	 * it directly.
	 */
	public List<Items> list = new ArrayList<Items>();

	public BookMark(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * Starts the list with one bookmark already in it.
	 */
	public BookMark(String bookName, Items items) {
		this.bookName = bookName;
		list.add(items);
	}

	public String getBookName() {
		return bookName;
	}

	public List<Items> getList() {
		return list;
	}
}
