/*
 * Runnable posted by OrderTableView.setItems that rebuilds that view's trade table when run.
 */
package com.evvevik.ayers.accountpage.orderbook;

final class TableRefresher implements Runnable
{	
	final OrderTableView owner;
	
	TableRefresher(OrderTableView orderTableView) {
		this.owner = orderTableView;
	}
	
	@Override
	public final void run() 
	{
		this.owner.buildTable();
	}

}
