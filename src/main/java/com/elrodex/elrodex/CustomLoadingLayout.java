/*
 * A LinearLayout that expects an ImageView as child 0 and a TextView as child 1. It spins the
 * image with the comon_loading animation at a linear rate. The animation starts after inflation
 * and whenever the layout is made visible, and it is cleared when the layout is hidden or
 * stopLoading is called.
 */
package com.elrodex.elrodex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.elrodex.R;

public class CustomLoadingLayout extends LinearLayout {
	private ImageView mLoadingView;
	private TextView mLoadingText;

	/**
	 * Only inflation reaches onFinishInflate. A layout built in code keeps null child fields, so
	 * the animation and text methods then do nothing.
	 */
	public CustomLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLoadingLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
		loadAnimation();
	}

	private void init() {
		// Casts by position, so children in another order throw ClassCastException, and missing
		// children leave the fields null.
		mLoadingView = (ImageView) getChildAt(0);
		mLoadingText = (TextView) getChildAt(1);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Runs before super so the animation state follows the new visibility, e.g. GONE clears it
		// and VISIBLE restarts it.
		switch (visibility) {
		case View.VISIBLE:
			loadAnimation();
			break;
		case View.GONE:
		case View.INVISIBLE:
			cancelLoading();
			break;
		}
		super.setVisibility(visibility);
	}
	
	public void setLoadingText(String text) {
		if (mLoadingText != null) {
			mLoadingText.setText(text);
		}
	}
	
	public void setLoadingTextColor(int color) {
		if (mLoadingText != null) {
			mLoadingText.setTextColor(color);
		}
	}
	
	public void stopLoading() {
		cancelLoading();
	}
	
	private void loadAnimation() {
		if (mLoadingView != null) {
			// Clearing first makes each call restart the animation from the beginning rather than
			// stacking it.
			mLoadingView.clearAnimation();
			Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.comon_loading);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			mLoadingView.startAnimation(operatingAnim);
		}
	}
	
	private void cancelLoading() {
		if (mLoadingView != null) {
			mLoadingView.clearAnimation();
		}
	}
	
}
