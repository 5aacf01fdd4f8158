package com.evvevik.gui.snapshot.quote.activity;

import android.view.View;

/**
 * Hides the quote table, shows the "unavailable" status and blanks the quote fields.
 */
final class HideLoadingTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    
                    HideLoadingTask(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void run() {                    	
                        this.activity.detailTable.setVisibility(View.GONE);
                        if (this.activity.statusView != null)
                            this.activity.statusView.setText(QuoteResources.StringIds.quoteUnavailable);
                        this.activity.clearQuoteViews();
                        this.activity.updateVolumeView();
                    }
                    
                }
