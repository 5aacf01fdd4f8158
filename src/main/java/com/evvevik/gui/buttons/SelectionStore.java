/*
 * Holds one shared pair of short-id lists, pending and checked, created on first request and
 * returned by reference so that callers change them in place.
 */
package com.evvevik.gui.buttons;

import java.util.ArrayList;

public final class SelectionStore {
	private static SelectionStore instance = null;
	
	private ArrayList<Short> pendingIds = new ArrayList<Short>();
	private ArrayList<Short> checkedIds = new ArrayList<Short>();
	public static final SelectionStore getInstance() {
		if(instance == null) {
			instance = new SelectionStore();
		}
		return instance;
	}
	
	public final ArrayList<Short> getPendingIds() {
		return pendingIds;
	}
	
	public final ArrayList<Short> getCheckedIds() {
		return checkedIds;
	}
}
