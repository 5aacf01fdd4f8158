/*
 * Holds one quote list: a title and subtitle, rows in the order added, a flag, and four usage
 * counters that stay -1 until they are set. Strings start empty rather than null.
 */
package com.evvevik.d.model;

import java.util.ArrayList;

public final class StockList {

	private boolean loaded = false;
	private String title = "";
	private ArrayList<StockRow> items = new ArrayList<StockRow>();
	private String subtitle = "";
	private boolean flagged = false;
	private int currentUsage = -1;
	private int currentBalance = -1;
	private int quoteFreeToday = -1;
	private int quoteUsedToday = -1;
	
	/**
	 * Returns the internal list itself, so rows added through it and through addItem end up in the
	 * same list.
	 */
	public final ArrayList<StockRow> getItems() {
		return items;
	}
	public final void addItem(StockRow item) {
		items.add(item);
	}
	public final String getTitle() {
		return title;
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
	public final void setCurrentUsage(int value) {
		this.currentUsage = value;
	}
	/**
	 * Returns currentBalance, not the number of rows; getItems().size() gives that. It is -1 if
	 * setCurrentBalance was never called.
	 */
	public final int getCount() {
		return currentBalance;
	}
	public final void setCurrentBalance(int value) {
		this.currentBalance = value;
	}
	public final void setQuoteFreeToday(int value) {
		this.quoteFreeToday = value;
	}
	public final void setQuoteUsedToday(int value) {
		this.quoteUsedToday = value;
	}
	public final void markLoaded() {
		loaded = true;
	}
}
