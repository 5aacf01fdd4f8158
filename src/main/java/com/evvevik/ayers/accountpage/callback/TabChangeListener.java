/*
 * Asked to switch to the tab named by a string key, as OrderTabsPage does in onTabSelected.
 */
package com.evvevik.ayers.accountpage.callback;

public interface TabChangeListener {
	
	public void onTabSelected(String key);
}
