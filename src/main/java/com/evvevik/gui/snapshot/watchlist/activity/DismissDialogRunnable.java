/*
 * Closes the activity's loading dialog only when it exists and is still showing, so posting it
 * when there is no dialog, or one already closed, does nothing.
 */
package com.evvevik.gui.snapshot.watchlist.activity;

final class DismissDialogRunnable implements Runnable {
     final SnapshotWatchlistPageActivity activity;

     DismissDialogRunnable(SnapshotWatchlistPageActivity activity) {
          this.activity = activity;
     }

     public final void run() {
          if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
               this.activity.loadingDialog.dismiss();
          }
     }
}
