/*
 * Callback with three no-argument hooks for show, hide and reset.
 */
package com.evvevik.gui.callback;

public interface LifecycleListener {
	public void onShow();
	public void onHide();
	public void onReset();
}
