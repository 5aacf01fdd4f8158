package com.evvevik.gui.snapshot.watchlist.activity;

final class RefreshRunnable implements Runnable {
     final SnapshotWatchlistPageActivity activity;

     RefreshRunnable(SnapshotWatchlistPageActivity activity) {
          this.activity = activity;
     }

     /**
      * Delegates to the activity's static refreshData for the activity it was built with.
      */
     public final void run() {
          SnapshotWatchlistPageActivity.refreshData(this.activity);
     }
}
