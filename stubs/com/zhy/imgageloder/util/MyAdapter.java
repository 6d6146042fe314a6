package com.zhy.imgageloder.util;

import java.util.LinkedList;
import java.util.List;

/** Stand-in for the image picker's MyAdapter: only the list of picked image paths. */
public class MyAdapter {
	public static List<String> mSelectedImage = new LinkedList<String>();
}
