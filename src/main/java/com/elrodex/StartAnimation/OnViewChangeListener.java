/*
 * Callback with one method that receives an int view value.
 */
package com.elrodex.StartAnimation;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
