package com.evvevik.gui.snapshot.watchlist.activity;

import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;

final class UpdateRowsRunnable implements Runnable {
     final SnapshotWatchlistPageActivity activity;
     private final StockList snapshot;

     UpdateRowsRunnable(SnapshotWatchlistPageActivity activity, StockList snapshot) {
          this.activity = activity;
          this.snapshot = snapshot;
     }

     /**
      * Rows whose symbol is not in codeToRowIndex are skipped, and nothing is updated while
      * specifyTable is null or empty. The title changes only after at least one row update.
      */
     public final void run() {
          boolean flag = false;
          for (StockRow row : this.snapshot.getItems()) {
               String code = row.getSymbol();
               if (this.activity.codeToRowIndex.containsKey(code)) {
                    int index = ((Integer) this.activity.codeToRowIndex.get(code)).intValue();
                    if (!(this.activity.specifyTable == null || this.activity.specifyTable.getChildCount() == 0)) {
                         SnapshotWatchlistPageActivity.updateStockRow(this.activity, index, row);
                         flag = true;
                    }
               }
          }
          if (flag) {
               SnapshotWatchlistPageActivity.updateTitle(this.activity, this.snapshot.getTitle());
          }
     }
}
