package com.evvevik.gui.model;

import java.util.ArrayList;

/**
 * Holds a group of news items.
 */
public final class ItemGroup {

	/**
	 * Null until set; the caller's list itself is stored and returned, so later changes to it show
	 * here.
	 */
	private ArrayList<NewsItem> items = null;
	
	/**
	 * @return the items
	 */
	public final ArrayList<NewsItem> getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public final void setItems(ArrayList<NewsItem> items) {
		this.items = items;
	}
}
