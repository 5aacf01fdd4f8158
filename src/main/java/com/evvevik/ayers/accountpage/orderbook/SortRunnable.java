/*
 * Posted by the page's onMessage, it sorts the page's filtered order list in place on the handler
 * thread with the comparator chosen by sortType. It then reverses the list, pushes it into the
 * adapter with the cached stock names, status labels and language id, and dismisses the shared
 * progress dialog.
 */
package com.evvevik.ayers.accountpage.orderbook;

import java.util.Collections;

import com.evvevik.ayers.accountpage.sort.GroupThenDateComparator;
import com.evvevik.ayers.accountpage.sort.OrderDateComparator;
import com.evvevik.ayers.accountpage.sort.SideThenDateComparator;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class SortRunnable implements Runnable {
	final OrderBookPage owner;
	private final int sortType;
	
	SortRunnable(OrderBookPage owner, int sortType) {
		this.owner = owner;
		this.sortType = sortType;
	}

	@Override
	public final void run() {
		// The owner's code-to-key map is emptied before every re-render.
		owner.keyByCode.clear();
		
		// Sort types 1, 2 and 3 come from the all, buy and sell radio buttons
		switch (sortType) {
			case 1:
				if (owner.filteredOrders != null) {
					Collections.sort(owner.filteredOrders, new OrderDateComparator());
					// Reversing after an ascending sort gives descending comparator order; for
					// example, dates D1 < D2 < D3 sort to D1, D2, D3 and are shown as D3, D2, D1.
					Collections.reverse(owner.filteredOrders);
				}
				
				break;
				
			case 2:
				if (owner.filteredOrders != null) {
					Collections.sort(owner.filteredOrders, new GroupThenDateComparator());
					Collections.reverse(owner.filteredOrders);
				}
				
				break;
				
			case 3:
				if (owner.filteredOrders != null) {
					Collections.sort(owner.filteredOrders, new SideThenDateComparator());
					Collections.reverse(owner.filteredOrders);	
				}
				
				break;
				
			// Any other type keeps the current order but still re-renders the list.
			default:
				break;
		}
		
		// filteredOrders is null until the first onQuote, so a sort request that arrives earlier
		// only empties the adapter.
		if (owner.filteredOrders != null) {
			owner.adapter.clear();
			owner.adapter.setData(owner.filteredOrders, owner.stockNames, owner.statusLabels, owner.orderType);
		} else {
			owner.adapter.clear();
		}
		
		// The dialog is dismissed after the adapter is refreshed, so the loading dialog opened by
		// a click stays up until the new order is shown.
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
	
}
