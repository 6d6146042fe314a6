/*
 * Walks the file's events once with a pull parser, adding each book to MarkManager as soon as its
 * start tag is seen.
 */
package com.elrodex.util;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.elrodex.model.BookMark;
import com.elrodex.model.Items;

/**
 * 解析书签文件 (books > book name= > items begin= end= content= percent= time=) into
 * MarkManager.single, replacing what it held.
 */
public class XmlParser {

	public static void parseXml(String path) throws XmlPullParserException, IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, "utf-8");
			// The list is cleared only after the file has opened, so a missing file throws first
			// and leaves the held bookmarks as they were; a parse error later leaves only the
			// books read so far.
			MarkManager.single.clear();
			BookMark bm = null;
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if ("book".equals(parser.getName())) {
						bm = new BookMark(parser.getAttributeValue(null, "name"));
						MarkManager.single.add(bm);
					} else if ("items".equals(parser.getName()) && bm != null) {
						// Items elements that come before the first book are skipped. A missing
						// begin or end attribute makes parseLong throw NumberFormatException out
						// of the method, after finally closes the stream.
						bm.list.add(new Items(Long.parseLong(parser.getAttributeValue(null, "begin")),
								Long.parseLong(parser.getAttributeValue(null, "end")),
								parser.getAttributeValue(null, "content"),
								parser.getAttributeValue(null, "percent"),
								parser.getAttributeValue(null, "time")));
					}
				}
				type = parser.next();
			}
		} finally {
			in.close();
		}
	}
}
