/*
 * Fills the two id lists owned by SelectionStore: pending ids form the primary menu and checked
 * ids the secondary one. populateMenuLists rebuilds both in place from a code array, and the
 * lookup methods scan whichever list they name, so their answers reflect the last populate call
 * and any other writer of those lists.
 */
package com.evvevik.gui.widget;

import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.gui.buttons.SelectionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Splits the menu codes into a primary and a secondary list.
 */
public final class MenuConfig {

	/**
	 * Mutable; at 5 the first four codes fill the primary list and its fifth slot holds code 18.
	 */
	public static short dividerIndex = 5;
	public final static Short[] allMenuCodes = { 
			2,
			4,
			17,
			19,
			5,
			6,
			7,
			8,
			9,
			10,
			11,
			12,
			13,
			14,
			15,
			16
	};

	/**
	 * Categorize the menu items in two lists - the items before the divider
	 * and the remaining items
	 */
	public static void populateMenuLists(Short[] allCodes) {
		ArrayList<Short> menuAll = new ArrayList<Short>(
				Arrays.asList(allCodes));
		Iterator<Short> allIterator = menuAll.iterator();
		
		// Both lists are cleared and refilled in place, so anyone holding these references from
		// SelectionStore sees the new contents.
		ArrayList<Short> primaryMenuItems = SelectionStore.getInstance().getPendingIds();
		ArrayList<Short> secondaryMenuItems = SelectionStore.getInstance().getCheckedIds();

		if (primaryMenuItems != null && !primaryMenuItems.isEmpty()) {
			primaryMenuItems.clear();
		}

		if (secondaryMenuItems != null && !secondaryMenuItems.isEmpty()) {
			secondaryMenuItems.clear();
		}

		int indexAllMenus = 0;

		while (allIterator.hasNext()) {
			// Traced with allMenuCodes and divider 5: indexes 0-3 take 2, 4, 17, 19; index 4 adds
			// 18; the remaining twelve codes, 5 through 16, go to the secondary list.
			if (indexAllMenus < dividerIndex - 1) {
				Short code = allIterator.next();

				if (primaryMenuItems != null) {
					primaryMenuItems.add(code);
				}

			} else if (indexAllMenus == dividerIndex - 1) {
				//this item is not changing position
				if (primaryMenuItems != null) {
					// No next() call here, so no input code is skipped; if the input runs out
					// before this slot the loop ends and 18 is not added.
					primaryMenuItems.add((short) 18);
				}

			} else {
				Short code = allIterator.next();

				if (secondaryMenuItems != null) {
					secondaryMenuItems.add(code);
				}
			}

			indexAllMenus++;
		}
			
		if(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_A_SHARE") 
		|| MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) {
			// With allMenuCodes this puts 3 between 10 and 11; the secondary list must hold at
			// least six codes.
			secondaryMenuItems.add(6, (short) 3);
		}
	
	
	}

	public static boolean isInPrimaryList(Short code) {
		boolean result = false;

		Iterator<Short> primaryIterator = SelectionStore.getInstance().getPendingIds()
				.iterator();

		while (primaryIterator.hasNext()) {
			Short primaryCode = primaryIterator.next();

			if (primaryCode == code) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static boolean isInSecondaryList(Short code) {
		boolean result = false;

		Iterator<Short> secondaryIterator = SelectionStore.getInstance()
				.getCheckedIds().iterator();

		while (secondaryIterator.hasNext()) {
			Short secondaryCode = secondaryIterator.next();

			if (secondaryCode == code) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static int indexInPrimaryList(Short code) {
		// A code not found yields dividerIndex - 1, the slot populateMenuLists gives to code 18;
		// code 17 yields 2.
		int result = dividerIndex - 1;

		Iterator<Short> primaryIterator = SelectionStore.getInstance().getPendingIds()
				.iterator();
		int i = 0;

		while (primaryIterator.hasNext()) {
			Short primarycode = primaryIterator.next();

			if (primarycode == code) {
				result = i;
				break;
			}

			i++;
		}

		return result;
	}
}
