/*
 * Runnable run on the order tab's handler thread that re-sorts the tab's shownOrders in place by
 * the chosen mode in descending order, refills the adapter with orders, names, labels and language
 * id, then closes the shared progress dialog.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.accountpage.sort.GroupThenDateAltComparator;
import com.evvevik.ayers.accountpage.sort.OrderDateAltComparator;
import com.evvevik.ayers.accountpage.sort.SideThenDateAltComparator;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Collections;

final class RefreshListTask2 implements Runnable
{
	final OrderBookTab3 owner;
	/**
	 * Sort mode 1, 2 or 3; any other value, or a null shownOrders, skips sorting.
	 */
	private final int position;
	
	RefreshListTask2(OrderBookTab3 master, int position)
	{
		owner = master;
		this.position = position;
	}
	
	@Override
	public final void run()
	{
		// Cleared on every refresh, before any sorting.
		owner.orderIndexByKey.clear();
		// Sort by the selected mode, then reverse for descending order
		switch (owner.shownOrders == null ? 0 : position)
		{
		case 1:
			Collections.sort(owner.shownOrders, new OrderDateAltComparator());
			Collections.reverse(owner.shownOrders);
			break;
		case 2:
			Collections.sort(owner.shownOrders, new GroupThenDateAltComparator());
			Collections.reverse(owner.shownOrders);
			break;
		case 3:
			Collections.sort(owner.shownOrders, new SideThenDateAltComparator());
			Collections.reverse(owner.shownOrders);
			break;
		}
		// With no order list yet, the adapter is emptied rather than filled.
		if (owner.shownOrders != null)
		{
			owner.adapter.clear();
			owner.adapter.setData(owner.shownOrders, owner.stockNames, owner.statusLabels, owner.filterType);
		}
		else
		{
			owner.adapter.clear();
		}
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
}
