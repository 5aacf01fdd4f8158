/*
 * Dismisses the watchlist page activity's progress dialog, but only when that dialog exists and is
 * currently showing.
 */
package com.evvevik.gui.bmp.watchlist.activity;

final class ClosePopupRunnable
  implements Runnable
{
  final BMPWatchlistPageActivity activity;
  
  ClosePopupRunnable(BMPWatchlistPageActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
      this.activity.progressDialog.dismiss();
    }
  }
}
