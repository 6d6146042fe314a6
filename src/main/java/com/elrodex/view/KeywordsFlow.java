/*
 * feedKeyword and rubKeywords edit a list of at most MAX words. go2Show records the animation
 * type, then builds the views through show, or, before layout, sets pending so that onSizeChanged
 * posts show later. Each show removes the old views and rebuilds every keyword with a fresh random
 * size, colour, cell and offset.
 */
package com.elrodex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 热门关键字云：feedKeyword 收集关键字，go2Show 把它们以随机大小、颜色散布在本 View 上。
 * The area is cut into two columns of rows, one word per cell in a shuffled order, at a random
 * place across its cell. Until the view has a size, go2Show only remembers to show the words.
 */
public class KeywordsFlow extends FrameLayout {

	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;
	public static final int MAX = 10;

	private static final int[] COLORS = { Color.rgb(0xe8, 0x5a, 0x4f), Color.rgb(0x3a, 0x8e, 0xd6),
			Color.rgb(0x4c, 0xaf, 0x50), Color.rgb(0xf0, 0x8c, 0x1a), Color.rgb(0x9c, 0x4d, 0xcc),
			Color.rgb(0x66, 0x66, 0x66) };

	private final List<String> vecKeywords = new ArrayList<String>();
	private final Random random = new Random();
	private OnClickListener itemClickListener;
	private long animDuration = 800;
	private int animType = ANIMATION_IN;
	/**
	 * Set when go2Show runs before the view has a size; onSizeChanged consumes it.
	 */
	private boolean pending;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long duration) {
		animDuration = duration;
	}

	/** 点击关键字时回调，参数 v 是该关键字的 TextView */
	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/** 加入一个关键字；空的跳过；满了返回 false */
	public boolean feedKeyword(String keyword) {
		if (keyword == null || keyword.trim().length() == 0) {
			// Blank input is dropped but still reports success, so callers see false only when the
			// list is full.
			return true;
		}
		if (vecKeywords.size() >= MAX) {
			return false;
		}
		vecKeywords.add(keyword);
		return true;
	}

	/** 清空待显示的关键字 */
	public void rubKeywords() {
		vecKeywords.clear();
	}

	/** 显示已加入的关键字（替换原来显示的） */
	public boolean go2Show(int animType) {
		this.animType = animType;
		if (getWidth() == 0 || getHeight() == 0) {
			pending = true;
		} else {
			show();
		}
		// The result tells whether any keywords exist, not whether they have been drawn yet.
		return !vecKeywords.isEmpty();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 有了大小（或大小变了）后重新摆放，不能在布局过程中加 View
		if (pending || getChildCount() > 0) {
			pending = false;
			post(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
		}
	}

	private void show() {
		removeAllViews();
		int width = getWidth();
		int height = getHeight();
		int count = vecKeywords.size();
		if (count == 0 || width == 0 || height == 0) {
			return;
		}
		// Two columns, with rows rounded up: 5 keywords give 3 rows and 6 cells, one of them left
		// empty.
		int rows = (count + 1) / 2;
		int cellWidth = width / 2;
		int cellHeight = height / rows;
		List<Integer> cells = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			cells.add(i);
		}
		// Shuffling the cell indices gives each keyword its own cell, in a random order.
		Collections.shuffle(cells, random);
		for (int i = 0; i < count; i++) {
			TextView txt = new TextView(getContext());
			txt.setText(vecKeywords.get(i));
			// The size runs from 14 to 22 sp, since nextInt(9) yields 0 to 8.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
			txt.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			txt.setSingleLine(true);
			txt.setGravity(Gravity.CENTER);
			txt.setOnClickListener(itemClickListener);
			txt.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The width is capped at the whole view so a long word still fits, though it may be
			// wider than its cell.
			int txtWidth = Math.min(txt.getMeasuredWidth(), width);
			int txtHeight = txt.getMeasuredHeight();

			int cell = cells.get(i);
			int col = cell % 2;
			int row = cell / 2;
			// The random offset keeps the word inside its cell. With a width of 600, a cell of 300
			// and a word of 120 in column 1, x runs from 300 to 480; a word wider than its cell
			// starts at the cell's edge.
			int x = col * cellWidth + random.nextInt(Math.max(cellWidth - txtWidth, 0) + 1);
			// This then clamps the word into the view: a 350 px word in column 1 moves from 300
			// back to 250.
			x = Math.max(Math.min(x, width - txtWidth), 0);
			// The word is centred vertically in its row, or placed at the row's top when it is
			// taller than the row.
			int y = row * cellHeight + Math.max(cellHeight - txtHeight, 0) / 2;

			LayoutParams lp = new LayoutParams(txtWidth, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = x;
			lp.topMargin = y;
			addView(txt, lp);
			txt.startAnimation(createAnimation());
		}
	}

	/** 飞入：从中心放大；飞出（ANIMATION_OUT）：从远处缩小到位；都同时淡入 */
	private AnimationSet createAnimation() {
		AnimationSet set = new AnimationSet(true);
		// Scale starts at 2 for fly-out and at 0 otherwise, around the view's centre in both
		// cases.
		float from = animType == ANIMATION_OUT ? 2f : 0f;
		set.addAnimation(new ScaleAnimation(from, 1f, from, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(animDuration);
		return set;
	}
}
