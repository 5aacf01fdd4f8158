package com.evvevik.gui.streamer.watchlist.activity;

/**
 * The Class DismissDialogTask.
 */
final class DismissDialogTask implements Runnable {

	/** The activity. */
	final StreamingWatchlistPageActivity activity;

	/**
	 * Instantiates a new dismiss dialog task.
	 * 
	 * @param activity
	 *            the activity
	 */
	DismissDialogTask(final StreamingWatchlistPageActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Does nothing when no dialog exists or it is already hidden, so running it twice does no
		// harm.
		if (activity.progressDialog != null
				&& activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();
	}
}
