/*
 * Turns vertical drags at either end of a wrapped list or scroll view into refresh and load-more
 * requests. onInterceptTouchEvent records the finger and, through isRefreshViewScroll, claims a
 * drag and fixes its direction in mPullState. onTouchEvent then moves the single shared header
 * margin through the prepare methods and decides what happens on release. mHeaderState and
 * mFooterState block new pulls while loading until the matching ...Complete method resets them.
 */
package com.elrodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.elrodex.R;

/**
 * 下拉刷新、上拉加载的容器：一个竖直 LinearLayout，包着一个 ScrollView 或 AdapterView。
 * The header sits above it (hidden by a negative top margin) and the footer below it. When the
 * child is at its top (bottom) a pull moves that margin; released far enough, the header (footer)
 * stays in its loading state and the listener is called. The ...Complete methods hide it again.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/**
	 * REFRESHING in either state blocks new pulls until the matching ...Complete call.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * Example: a 100 px finger move shifts the margin by 40 px.
	 */
	private static final float OFFSET_RADIO = 0.4f; // 手指移动与头尾移动之比

	private int mLastMotionY;
	private int mTouchSlop;
	private int mPullState = -1;
	private float mTopMargin; // 头部的上边距（累计小数，避免慢拉时取整丢失）

	private View mHeaderView;
	private TextView mHeaderTextView;
	private ProgressBar mHeaderProgressBar;
	/**
	 * The height is read from the layout params before any measure, so the header layout must give
	 * an exact height for the hiding and threshold sums to hold.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;

	private View mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	private int mFooterViewHeight;
	private int mFooterState = STATE_NORMAL;

	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// 头部在布局里的子 View 之前
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.refresh_header_text);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.refresh_header_progressbar);
		mHeaderViewHeight = mHeaderView.getLayoutParams().height;
		// The header is added in the constructor, before XML inflation adds the content, so it
		// becomes the first child.
		addView(mHeaderView);
		// Starts hidden: a margin of minus its height moves it fully above the top.
		setHeaderTopMargin(-mHeaderViewHeight);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部在布局里的子 View 之后
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.refresh_footer_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.refresh_footer_progressbar);
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
		// If several AdapterViews or ScrollViews are present, the last one of each kind wins.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is measured from the down point, so the slop test uses total travel, and
			// the first move in onTouchEvent also counts from there.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN_STATE) {
				// A header refresh needs the margin at 0 or above, with the header fully shown:
				// with a 60 px header the finger must travel 150 px down.
				if (mTopMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// A footer load needs the margin at or below -(header + footer): with 60 and 50 px
				// that is -110, reached after 125 px of upward travel from hidden. The listener is
				// notified here rather than inside footerRefreshing.
				if (-mTopMargin >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
					if (mOnFooterRefreshListener != null) {
						mOnFooterRefreshListener.onFooterRefresh(this);
					}
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 子 View 到了顶部（底部）且手指向下（向上）移动时由本 View 接管 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is loading or while the finger has not passed the
		// touch slop.
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				// The top counts as reached when item 0 is visible and its top is not above the
				// padding; an empty list has no child and never pulls.
				View child = mAdapterView.getChildAt(0);
				if (child != null && mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop()) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else {
				// The bottom counts as reached when the last item is visible and its bottom lies
				// inside the view.
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight()) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
			// The bottom counts as reached when the content's measured height fits within the
			// visible height plus the scroll offset; the ScrollView must have a child.
			if (deltaY < 0 && mScrollView.getChildAt(0).getMeasuredHeight()
					<= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		changingHeaderViewTopMargin(deltaY);
		int state = mTopMargin >= 0 ? STATE_READY : STATE_NORMAL;
		if (state != mHeaderState) {
			mHeaderState = state;
			mHeaderTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		changingHeaderViewTopMargin(deltaY);
		int state = -mTopMargin >= mHeaderViewHeight + mFooterViewHeight ? STATE_READY : STATE_NORMAL;
		if (state != mFooterState) {
			mFooterState = state;
			mFooterTextView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/** 拉动时移动头部的上边距，不越过头部隐藏时的位置 */
	private void changingHeaderViewTopMargin(int deltaY) {
		// Clamping keeps each pull on its own side of the hidden position: dragging back during a
		// footer pull stops at minus the header height.
		float top = mTopMargin + deltaY * OFFSET_RADIO;
		if (mPullState == PULL_DOWN_STATE) {
			top = Math.max(top, -mHeaderViewHeight);
		} else {
			top = Math.min(top, -mHeaderViewHeight);
		}
		setHeaderTopMargin(top);
	}

	private void setHeaderTopMargin(float topMargin) {
		mTopMargin = topMargin;
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// The view gets the truncated int, while mTopMargin keeps the fraction.
		params.topMargin = (int) topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/** 头部、尾部都不在刷新时收起 */
	private void resetTopMargin() {
		// Keeps the other end open while it is still loading: finishing the header during a footer
		// load leaves the margin at -(header + footer).
		if (mHeaderState == STATE_REFRESHING) {
			setHeaderTopMargin(0);
		} else if (mFooterState == STATE_REFRESHING) {
			setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		} else {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
	}

	private void headerRefreshing() {
		mHeaderState = STATE_REFRESHING;
		// The margin stays at 0 so the header remains visible until onHeaderRefreshComplete.
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.xlistview_hint_loading);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 显示尾部的加载状态（不调用监听） */
	public void footerRefreshing() {
		mFooterState = STATE_REFRESHING;
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.xlistview_hint_loading);
	}

	/** 头部刷新完成 */
	public void onHeaderRefreshComplete() {
		// The state is reset before resetTopMargin, so the header is no longer treated as loading.
		mHeaderState = STATE_NORMAL;
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.xlistview_header_hint_normal);
		resetTopMargin();
	}

	/** 尾部加载完成 */
	public void onFooterRefreshComplete() {
		mFooterState = STATE_NORMAL;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.xlistview_footer_hint_normal);
		resetTopMargin();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
