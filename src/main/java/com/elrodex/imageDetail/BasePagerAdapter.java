/*
 * Fixes the page count when the adapter is built. The page object is compared with the view by
 * identity and destroyItem removes it as a View, so subclasses must return the very view they add
 * to the container.
 */
package com.elrodex.imageDetail;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页数固定的 PagerAdapter：子类在 instantiateItem 里把页面加入容器并返回它。
 */
public abstract class BasePagerAdapter extends PagerAdapter {
	private int count;

	public BasePagerAdapter(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
