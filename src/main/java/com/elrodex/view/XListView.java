/*
 * Pull-to-refresh list: while the top row is visible, finger moves resize the header container,
 * and at the last row they grow the footer's bottom margin, both scaled down by 1.8. On release, a
 * header taller than its content's full height switches to loading and calls onRefresh, and a
 * footer margin over 50 calls onLoadMore. Both sizes then ease back through the Scroller and a
 * self-reposting runnable that writes to whichever size mScrollBack names. mPullRefreshing and
 * mPullLoading block repeated callbacks until stopRefresh or stopLoadMore clears them.
 */
package com.elrodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.example.elrodex.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * Its own header (first header row) grows while the list is pulled down at its top; released past
 * the header's full height it calls onRefresh(). The footer (last row, shown only while pull-load
 * is enabled) calls onLoadMore() when tapped or when pulled up at the end of the list.
 * clickRefreshing/ziDongfooterRefreshing only show the spinners: the caller makes the request.
 */
public class XListView extends ListView {

	/**
	 * The states are shared by header and footer: NORMAL shows the pull hint, READY shows the
	 * release hint, and LOADING shows the spinner with the loading text.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * These tell mScrollRunnable which size to animate, the header height or the footer margin;
	 * each caller sets mScrollBack just before startScroll.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过它松开即加载
	/**
	 * For example, a 90 px finger move grows the header or the footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 手指移动与头尾伸展之比

	/**
	 * -1 means no gesture is being tracked: UP and CANCEL reset it, and an event arriving while it
	 * is -1 becomes the new origin, so its delta is 0.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderView;
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	/**
	 * This is read from the layout params, so it is the height declared in the layout, known
	 * before any measure pass; it is both the release threshold and the height held while
	 * refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// 拉动由头尾自己表现，不要系统的边缘效果
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Only the content is hidden: the footer view stays added, so it is always the last row
		// that the getCount() - 1 checks look for.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE, so the hidden content still keeps its layout size.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否允许加载更多：关闭时尾部不占位置 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load left running, so the next tap or pull can call
			// onLoadMore again.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
			// A tap on the footer takes the same path as a release past the pull threshold.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		// The header collapses only while a refresh runs; with mPullRefreshing already false,
		// resetHeaderHeight animates to 0 instead of holding full height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
	}

	/** 上次更新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/** 点击切换时显示头部的刷新状态，不调用 onRefresh */
	public void clickRefreshing() {
		// The flag is set before the scroll, so a later release keeps the header open instead of
		// collapsing it; no listener is called, and the caller does the loading itself.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		int height = getVisibleHeight();
		mScrollBack = SCROLL_BACK_HEADER;
		startScroll(height, mHeaderViewHeight);
	}

	/** 点击刷新完成，收起头部 */
	public void clickRefreshingComplete() {
		stopRefresh();
	}

	/** 自动加载下一页时显示尾部的加载状态，不调用 onLoadMore */
	public void ziDongfooterRefreshing() {
		// No listener call here; the flag still makes startLoadMore ignore taps and pulls until
		// stopLoadMore.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
	}

	/** 自动加载完成，尾部恢复 */
	public void ziDongfooterRefreshingComplete() {
		stopLoadMore();
	}

	private void startLoadMore() {
		// While a load runs, further taps and pulls return here, so onLoadMore is not called twice
		// for one page.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHintView.setText(R.string.xlistview_hint_loading);
		} else {
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		// GONE here, unlike the header's INVISIBLE: the hidden footer spinner takes no room.
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			mFooterHintView.setText(R.string.xlistview_hint_loading);
		} else {
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative values clamp to 0, so pushing up past a collapsed header leaves it at 0.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// While refreshing, the hint is left alone, so dragging the open header does not
			// replace the loading text.
			setHeaderState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// This pins the list to its first row while the header grows, so the drag stretches the
		// header instead of scrolling.
		setSelection(0); // 拉头部时一直停在顶部
	}

	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// A collapsed header has nothing to animate.
		if (height == 0) {
			return;
		}
		// 正在刷新且头部没拉开到全高，就保持原样
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// Example with a full height of 100: refreshing and dragged to 200, it animates 200→100;
		// not refreshing, it animates to 0.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		startScroll(height, finalHeight);
	}

	/** 头部高度或尾部下边距（由 mScrollBack 决定）从 from 动画到 to */
	private void startScroll(int from, int to) {
		// The Scroller's y value carries the size: it starts at from and moves by to - from over
		// 400 ms; x stays 0.
		mScroller.startScroll(0, from, 0, to - from, SCROLL_DURATION);
		// Dropping a pending frame first keeps a single chain of frames stepping the shared
		// Scroller.
		removeCallbacks(mScrollRunnable);
		post(mScrollRunnable);
	}

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the animation is finished, which ends the
			// chain.
			if (mScroller.computeScrollOffset()) {
				if (mScrollBack == SCROLL_BACK_HEADER) {
					setVisibleHeight(mScroller.getCurrY());
				} else {
					setBottomMargin(mScroller.getCurrY());
				}
				// Reposting about every 16 ms gives roughly 60 steps a second.
				postDelayed(this, 16);
			}
		}
	};

	private void updateFooterHeight(float delta) {
		int height = getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Example: a margin of 40 plus a delta of 15 makes 55, which is over 50, so the hint
			// shows READY.
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		// Set after the state check; the margin is clamped to 0, so a downward move cannot make it
		// negative.
		setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getBottomMargin();
		// With a margin of 0 there is nothing to scroll back.
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			startScroll(bottomMargin, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive value means the finger moved down since the last event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch also runs when the finger moves up while the header is open, so
			// the header shrinks before the list scrolls away; the header takes priority over the
			// footer.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部：拉出尾部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: // 松开
			mLastY = -1;
			// The release is handled only with the top row visible: refresh fires only when the
			// header was dragged past full height and no refresh is already running.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// This runs either way: it settles the header at full height during a refresh or
				// collapses it.
				resetHeaderHeight();
			}
			// The last row is the footer view, so this holds when the footer is on screen.
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list always gets the event too, so its own scrolling and item clicks run alongside
		// the header and footer resizing.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
