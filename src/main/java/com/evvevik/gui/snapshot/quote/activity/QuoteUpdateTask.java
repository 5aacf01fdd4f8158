/*
 * Runnable that shows a fetched quote on the quote page. It makes the detail table visible,
 * restores the default status text, stores the quote row and its list on the activity, and then
 * refreshes the title, high, price, ask, bid, time and volume views from that row.
 */
package com.evvevik.gui.snapshot.quote.activity;

import android.view.View;

import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;

final class QuoteUpdateTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    private final StockRow quote;
                    private final StockList info;
                    
                    QuoteUpdateTask(SnapshotQuotePageActivity activity, 
                    		StockRow q, StockList i) {                        
                    	this.activity = activity;
                        this.quote = q;
                        this.info = i;
                    }
                    
                    @Override
                    public final void run() {
                        this.activity.detailTable.setVisibility(View.VISIBLE);
                        if (this.activity.statusView != null)
                            this.activity.statusView.setText(
                                    this.activity.defaultStatus);
                        
                        // The row and list are stored on the activity before any view update runs.
                        this.activity.quoteData = this.quote;
                        activity.quoteBatch = this.info;
                        activity.updateTitleBar(this.quote);
                        activity.updateHighView(this.quote);
                        activity.updatePriceView(
                            this.info.isFlagged(), this.quote);
                        activity.updateAskView(this.quote);
                        activity.updateBidView(this.quote);
                        activity.updateTimeView(this.quote);
                        // The extra view is made visible for a suspended quote but is never hidden
                        // here, and it is skipped when the view does not exist.
                        if (this.quote.isSuspended() && this.activity.extraView != null)
                        	this.activity.extraView.setVisibility(View.VISIBLE);
                        this.activity.updateVolumeView();
                    }
                    
                }
