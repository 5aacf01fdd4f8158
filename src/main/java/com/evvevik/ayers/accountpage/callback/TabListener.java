/*
 * Removes or selects tabs identified by string tags, or clears the shown content.
 */
package com.evvevik.ayers.accountpage.callback;

public interface TabListener {
	
	public void removeTab(String tag);
	
	public void clearContent();
	
	public void selectTab(String tag);
}
