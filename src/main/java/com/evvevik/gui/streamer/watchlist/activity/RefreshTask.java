package com.evvevik.gui.streamer.watchlist.activity;

/**
 * The Class RefreshTask.
 */
final class RefreshTask implements Runnable {
	
	/** The activity. */
	final StreamingWatchlistPageActivity activity;
	
	/**
	 * Instantiates a new refresh task.
	 * 
	 * @param activity the activity
	 */
	RefreshTask(final StreamingWatchlistPageActivity activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// All the work happens in the activity; this wrapper lets the call be handed over as a
		// Runnable.
		activity.refreshStockList();
	}
}
