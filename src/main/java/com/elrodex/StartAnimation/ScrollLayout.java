/*
 * Lays its children side by side, each measured exactly to this view's size, with child i spanning
 * x from i × width, and shows one page through the horizontal scroll offset. A horizontal move
 * past the touch slop hands the gesture to onTouchEvent, which drags the offset and on release
 * calls snapToScreen. snapToScreen animates with the Scroller, and computeScroll applies each
 * step. mCurScreen is the page index that layout, touch handling and snapping share.
 */
package com.elrodex.StartAnimation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal paging container of the intro. Its children are pages as large as itself, laid side by
 * side; a swipe of a quarter page moves to the next or previous page, which is reported through
 * OnViewChangeListener.
 */
public class ScrollLayout extends ViewGroup {

	private Scroller mScroller;
	private int mCurScreen;
	private float mLastMotionX;
	private int mTouchSlop;
	private boolean mDragging;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// During a snap the Scroller owns the offset, so layout pins the current page only when
		// the Scroller is idle.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	// A horizontal move past the touch slop is a swipe; anything else stays with the page (the button).
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A down while a snap is still running is intercepted at once, so the finger catches
			// the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset moves against the finger: moving the finger 30 px left scrolls the
			// content 30 px right.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The offset from the current page's origin picks the page: with width 400 on page 1
			// (origin 400), a drag to scrollX 520 gives delta 120, which is above 400/4 = 100, so
			// page 2 is chosen.
			int delta = getScrollX() - mCurScreen * getWidth();
			if (delta > getWidth() / 4) {
				snapToScreen(mCurScreen + 1);
			} else if (delta < -getWidth() / 4) {
				snapToScreen(mCurScreen - 1);
			} else {
				snapToScreen(mCurScreen);
			}
			mDragging = false;
			break;
		}
		return true;
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0);
		invalidate();
		// mCurScreen is updated before the listener is called, and the listener hears only real
		// page changes; snapping back to the same page is silent.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation has ended, which stops the chain of
		// postInvalidate calls.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
