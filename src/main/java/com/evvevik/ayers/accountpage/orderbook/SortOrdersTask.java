/*
 * Runs on the tab's handler thread: it clears stockIndexes, sorts the tab's displayed list in
 * place with the comparator for the mode, then reverses it. It then reloads the adapter with that
 * list plus names, status labels and marketType, and closes the shared progress dialog.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.sort.GroupThenDateAltComparator;
import com.evvevik.ayers.accountpage.sort.OrderDateAltComparator;
import com.evvevik.ayers.accountpage.sort.SideThenDateAltComparator;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Collections;

final class SortOrdersTask implements Runnable
{
	final OrderBookTab2 parent;
	
	private final int mode;
	
	SortOrdersTask(final OrderBookTab2 parent, final int mode)
	{
		this.parent = parent;
		
		this.mode = mode;
	}
	
	@Override
	public final void run()
	{
		this.parent.stockIndexes.clear();
		
		if( this.parent.displayedOrders != null )
		{
			switch( this.mode )
			{
				case 1:
					Thread.dumpStack();
					// Sorting and then reversing puts rows in the comparator's descending order,
					// and equal rows also end up reversed.
					Collections.sort(this.parent.displayedOrders, new OrderDateAltComparator());
					Collections.reverse(this.parent.displayedOrders);
				break;
					
				case 2:
					Collections.sort(this.parent.displayedOrders, new GroupThenDateAltComparator());
					Collections.reverse(this.parent.displayedOrders);
				break;
					
				case 3:
					Collections.sort(this.parent.displayedOrders, new SideThenDateAltComparator());
					Collections.reverse(this.parent.displayedOrders);
				break;
			}
		}
		
		// Before any trade reply, displayedOrders is null and the adapter is only emptied; a mode
		// other than 1 to 3 reloads the list unsorted.
		if( this.parent.displayedOrders != null )
		{
			this.parent.adapter.clear();
			this.parent.adapter.setData(this.parent.displayedOrders, this.parent.stockNames, this.parent.statusLabels, this.parent.marketType);
		}
		else
		{
			this.parent.adapter.clear();
		}
		
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
}
