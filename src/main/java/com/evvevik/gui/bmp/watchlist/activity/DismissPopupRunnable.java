/*
 * Dismisses the watchlist page activity's progress dialog when it is present and showing; a
 * missing or already hidden dialog is left alone.
 */
package com.evvevik.gui.bmp.watchlist.activity;

final class DismissPopupRunnable
  implements Runnable
{
  final BMPWatchlistPageActivity activity;
  
  DismissPopupRunnable(BMPWatchlistPageActivity activity)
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
