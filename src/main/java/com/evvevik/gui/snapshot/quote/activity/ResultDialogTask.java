/*
 * Runnable that opens the quote page's options dialog once a result list is ready. It passes true
 * when the list has entries and false when it is empty, and uses the second activity both as the
 * dialog's context and to look up the current portfolio index.
 */
package com.evvevik.gui.snapshot.quote.activity;

import android.app.Activity;

import com.evvevik.gui.snapshot.quote.dialogs.OptionsDialog;
import com.evvevik.gui.snapshot.quote.portfolio.PortfolioSelection;

import java.util.ArrayList;

final class ResultDialogTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    private final ArrayList results;
                    private final Activity activity2;
                    
                    ResultDialogTask(SnapshotQuotePageActivity activity, 
                            ArrayList result, Activity activity2) {
                    	this.activity = activity;
                        this.results = result;
                        this.activity2 = activity2;
                    }
                    
                    @Override
                    public final void run() {
                        // Both branches build the same dialog; only the boolean flag depends on
                        // whether the results are empty.
                        if (this.results.isEmpty()) {
                            (new OptionsDialog(activity2, activity, false, 
                                PortfolioSelection.getInstance(activity2).getCurrentIndex())).show();
                        } else {
                            (new OptionsDialog(activity2, activity, true, 
                                PortfolioSelection.getInstance(activity2).getCurrentIndex())).show();
                        }
                    }
                    
                }
