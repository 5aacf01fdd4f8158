package com.evvevik.ayers.accountpage.orderbook;

/**
 * Task to tell the order detail view to perform the update
 * 
 */
final class RefreshTask implements Runnable {

	final OrderDetailView owner;

	/**
	 * Instantiates a new refresh task.
	 * 
	 * @param owner
	 *            the owner
	 */
	RefreshTask(OrderDetailView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Runs on the handler's thread and draws whatever order was stored last.
		this.owner.refresh();
	}
}
