/*
 * Callback with one no-argument refresh method and no result.
 */
package com.evvevik.gui.callback;

public interface Refreshable {
	public void refresh();
}
