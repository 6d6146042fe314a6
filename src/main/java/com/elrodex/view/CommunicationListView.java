/*
 * Subclasses XListView without changing its behaviour: all three constructors forward to the
 * matching super constructor, and the nested listener interface adds no methods to
 * IXListViewListener.
 */
package com.elrodex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 私信聊天的列表：与 XListView 相同，下拉加载更早的消息。
 */
public class CommunicationListView extends XListView {

	public CommunicationListView(Context context) {
		super(context);
	}

	public CommunicationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommunicationListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 下拉刷新、加载更多的回调 */
	public interface CommunicationListViewListener extends IXListViewListener {
	}
}
