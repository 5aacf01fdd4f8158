/*
 * Applies one quote snapshot to the page activity's watchlist table, updating each row whose
 * security code maps to a row index. It then shows the snapshot's update date and time.
 */
package com.evvevik.gui.bmp.watchlist.activity;

import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;

import java.util.Iterator;

final class RowUpdater
  implements Runnable
{
  final BMPWatchlistPageActivity activity;
  private final AccountSession snapshot;
  
  RowUpdater(BMPWatchlistPageActivity activity, AccountSession snapshot)
  {
    this.activity = activity;
    this.snapshot = snapshot;
  }
  
  public final void run()
  {
    boolean bool = false;
    Iterator iterator = this.snapshot.getSecurities().iterator();
    while (iterator.hasNext())
    {
      SecurityInfo security = (SecurityInfo)iterator.next();
      String code = security.getCode();
      // Codes that have no row index in the page's map are skipped.
      if (this.activity.stockIndexMap.containsKey(code))
      {
        int i = ((Integer)this.activity.stockIndexMap.get(code)).intValue();
        if ((this.activity.stockTable != null) && (this.activity.stockTable.getChildCount() != 0))
        {
          bool = true;
          BMPWatchlistPageActivity.updateStockRow(this.activity, i, security);
        }
      }
    }
    // The timestamp changes only if at least one row was updated.
    if (bool) {
      BMPWatchlistPageActivity.showUpdateTime(this.activity, this.snapshot.getUpdateDate(), this.snapshot.getUpdateTime());
    }
  }
}
