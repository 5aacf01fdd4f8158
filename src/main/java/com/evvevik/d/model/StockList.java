package com.evvevik.d.model;

import java.util.ArrayList;

/**
 * A parsed list of stock rows. The int values default to -1 and the strings to "" until set.
 * markLoaded only ever sets loaded, never clears it.
 */
public final class StockList {

	private boolean loaded = false;
	private String title = "";
	private ArrayList<StockRow> items = new ArrayList<StockRow>();
	private String subtitle = "";
	private boolean flagged = false;
	private int value1 = -1;
	private int value2 = -1;
	private int value3 = -1;
	private int value4 = -1;
	
	public final ArrayList<StockRow> getItems() {
		return items;
	}
	/**
	 * Rows keep the order in which they were added. Duplicates are not checked.
	 */
	public final void addItem(StockRow item) {
		items.add(item);
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getSubtitle() {
		return subtitle;
	}
	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public final boolean isFlagged() {
		return flagged;
	}
	public final void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	public final void setValue1(int value) {
		this.value1 = value;
	}
	public final int getValue2() {
		return value2;
	}
	public final void setValue2(int value) {
		this.value2 = value;
	}
	public final void setValue3(int value) {
		this.value3 = value;
	}
	public final void setValue4(int value) {
		this.value4 = value;
	}
	public final void markLoaded() {
		loaded = true;
	}
}
