package com.elrodex.util;

import java.util.ArrayList;
import java.util.List;

import com.elrodex.model.BookMark;

/**
 * 书签管理: the bookmarks of all books in memory, one BookMark per book name. On first use it
 * holds what the reader's bookmark file holds.
 */
public class MarkManager {
	public static MarkManager single = new MarkManager();
	/** The reader's bookmark file. */
	public static final String PATH = "/sdcard/BookMark/bookmark.xml";
	private List<BookMark> list;

	private List<BookMark> list() {
		if (list == null) {
			list = new ArrayList<BookMark>();
			try {
				XmlParser.parseXml(PATH);
			} catch (Exception e) {
				// no bookmark file yet
			}
		}
		return list;
	}

	/** Index of the book's BookMark, or -1. */
	public int isExist(String bookName) {
		for (int i = 0; i < list().size(); i++) {
			if (list().get(i).getBookName().equals(bookName)) {
				return i;
			}
		}
		return -1;
	}

	public BookMark get(int index) {
		return list().get(index);
	}

	public void add(BookMark bookMark) {
		list().add(bookMark);
	}

	public int count() {
		return list().size();
	}

	public List<BookMark> getList() {
		return list();
	}

	public void clear() {
		list().clear();
	}
}
