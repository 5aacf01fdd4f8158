/*
 * Runnable posted by OrderBookTab.onMessage that redraws the order list: it clears codeToIdMap,
 * sorts the tab's displayedOrders in place by the given sort type, refills the adapter with those
 * orders, stock names, status labels and language id, and dismisses the shared progress dialog.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.sort.GroupThenDateComparator;
import com.evvevik.ayers.accountpage.sort.OrderDateComparator;
import com.evvevik.ayers.accountpage.sort.SideThenDateComparator;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Collections;

final class RefreshListTask implements Runnable {
	
	final private OrderBookTab owner;
	private final int sortType;

	RefreshListTask(OrderBookTab currentOrderBookTab, int type) {
		
		this.owner = currentOrderBookTab;
		this.sortType = type;
	}

	@Override
	public final void run() {
		
		// Clear previous references
		owner.codeToIdMap.clear();
		
		// Sort the displayed orders
		if (owner.displayedOrders != null) {
			// Each case sorts ascending with its comparator and then reverses, so the list ends in
			// descending order; a type other than 1, 2 or 3 leaves the current order.
			switch (this.sortType) {
			
			case 3: // Sort by time
				Collections.sort(owner.displayedOrders, new OrderDateComparator());
				Collections.reverse(owner.displayedOrders);
				break;
				
			case 2: // Sort by side                                         
				
				Collections.sort(owner.displayedOrders, new SideThenDateComparator());
				Collections.reverse(owner.displayedOrders);
				
				break;
				
			case 1: // Sort by group
				
				Collections.sort(owner.displayedOrders, new GroupThenDateComparator());
				Collections.reverse(owner.displayedOrders);
				
				break;
			}
		}
		
		// Update the UI with the displayed orders
		if (owner.displayedOrders != null) {
			// Cleared first, so the adapter is filled only from this list.
			owner.orderAdapter.clear();
			
			// Display the order book
			owner.orderAdapter.setData(owner.displayedOrders, 
	        		owner.stockNames, 
	        		owner.statusLabels, 
	        		owner.sideFilter);
		} else {
			owner.orderAdapter.clear();
		}
		
		// Dismiss progress dialog after update progress
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}

}
