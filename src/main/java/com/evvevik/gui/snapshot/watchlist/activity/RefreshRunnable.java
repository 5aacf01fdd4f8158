package com.evvevik.gui.snapshot.watchlist.activity;

final class RefreshRunnable implements Runnable {
     final SnapshotWatchlistPageActivity activity;

     RefreshRunnable(SnapshotWatchlistPageActivity activity) {
          this.activity = activity;
     }

     /**
      * Calls refreshData on the activity it was built with.
      */
     public final void run() {
          this.activity.refreshData();
     }
}
