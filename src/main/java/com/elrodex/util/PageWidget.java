package com.elrodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 翻页控件: shows the current page bitmap. A turn slides the page: forward (drag begun on the
 * right half) the current page moves out to the left over the next one; back (left half) the
 * current bitmap, which then holds the previous page, slides in from the left over the next.
 * On release the turn is finished by an animation, then OnScrollComptete is told.
 */
public class PageWidget extends View {
	private int mWidth;
	private int mHeight;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	private Scroller mScroller;
	private Paint mEdgePaint = new Paint();
	/** Corner the drag started from: 0 (left half) or mWidth. */
	private int mCornerX = 0;
	private float mDownX;
	private float mTouchX;
	/** A drag is moving the page. */
	private boolean mTurning = false;
	/** The release animation is running. */
	private boolean mAnimating = false;
	private OnScrollComptete onScrollComptete;

	public interface OnScrollComptete {
		void scrollComptete(PageWidget item);
	}

	public PageWidget(Context context, int screenWidth, int screenHeight) {
		super(context);
		mWidth = screenWidth;
		mHeight = screenHeight;
		mScroller = new Scroller(context);
		mEdgePaint.setColor(Color.GRAY);
		mEdgePaint.setStrokeWidth(2);
	}

	public void setOnScrollCompete(OnScrollComptete onScrollComptete) {
		this.onScrollComptete = onScrollComptete;
	}

	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		mCurPageBitmap = bm1;
		mNextPageBitmap = bm2;
	}

	/** 计算拖拽点对应的拖拽脚 */
	public void calcCornerXY(float x, float y) {
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
	}

	/** 是否从左边翻向右边: the turn goes back to the previous page. */
	public boolean DragToRight() {
		return mCornerX == 0;
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mTouchX = event.getX();
			mTurning = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mTouchX = event.getX();
			mTurning = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (mTurning) {
				mTouchX = event.getX();
				startAnimation(300);
			}
			invalidate();
			break;
		}
		return true;
	}

	/** Finish the turn: the page slides all the way out (forward) or in (back). */
	private void startAnimation(int delayMillis) {
		int target = (int) (DragToRight() ? mDownX + mWidth : mDownX - mWidth);
		mScroller.startScroll((int) mTouchX, 0, target - (int) mTouchX, 0, delayMillis);
		mAnimating = true;
		mTurning = false;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			mTouchX = mScroller.getCurrX();
			postInvalidate();
		} else if (mAnimating) {
			mAnimating = false;
			if (onScrollComptete != null) {
				onScrollComptete.scrollComptete(this);
			}
			postInvalidate();
		}
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mAnimating = false;
	}

	/** Drop any turn and show the current page flat (copy mode starts). */
	public void reScroll() {
		abortAnimation();
		mTurning = false;
		postInvalidate();
	}

	/** A tap that turned nothing: the current page stays flat. */
	public void clearTouch() {
		mTurning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null) {
			return;
		}
		if (!mTurning && !mAnimating) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		float d = mTouchX - mDownX;
		float x = DragToRight() ? -mWidth + Math.min(mWidth, Math.max(0, d)) : Math.min(0, Math.max(-mWidth, d));
		canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
		canvas.drawBitmap(mCurPageBitmap, x, 0, null);
		canvas.drawLine(x + mWidth, 0, x + mWidth, mHeight, mEdgePaint);
	}
}
