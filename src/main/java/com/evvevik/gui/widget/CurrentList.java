package com.evvevik.gui.widget;

import com.evvevik.gui.model.ItemGroup;

public final class CurrentList {

	/**
	 * Process-wide static holder; null until set, and stored by reference.
	 */
	private static ItemGroup currentList;

	/**
	 * @return the currentList
	 */
	public static ItemGroup getCurrentList() {
		return currentList;
	}

	/**
	 * @param currentList
	 *            the currentList to set
	 */
	public static void setCurrentList(ItemGroup currentList) {
		CurrentList.currentList = currentList;
	}

}
