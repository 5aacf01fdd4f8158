/*
 * Runnable that switches the quote page to its unavailable state: it hides the detail table, shows
 * the unavailable text in the status view if one exists, clears the quote fields, and refreshes
 * the volume view.
 */
package com.evvevik.gui.snapshot.quote.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.view.View;

final class HideLoadingTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    
                    HideLoadingTask(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void run() {                    	
                        this.activity.detailTable.setVisibility(View.GONE);
                        if (this.activity.statusView != null)
                            this.activity.statusView.setText(R.string.quoteUnavailable);
                        this.activity.clearQuoteViews();
                        this.activity.updateVolumeView();
                    }
                    
                }
