/*
 * Runnable that shows a quote list's count and a matching label on the quote page; a count of -1
 * leaves both untouched. Because it writes to the activity's views, it has to run on the UI
 * thread.
 */
package com.evvevik.gui.snapshot.quote.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.session.SessionManager;
import com.evvevik.d.model.StockList;

final class CountUpdateTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    private final StockList quoteInfo;
                    
                    CountUpdateTask(SnapshotQuotePageActivity activity, 
                    		StockList quoteInfo) {
                    	this.activity = activity;
                        this.quoteInfo = quoteInfo;
                    }
                    
                    @Override
                    public final void run() {
                    	if (this.quoteInfo.getCount() != -1) {
                            
                        	// Without the session auth flag, the page shows "0" with the none
                        	// label whatever the count is.
                        	if(SessionManager.getInstance().getAuthFlag()){
        	                	   
        	                	   this.activity.countView.setText(
                                       String.valueOf(this.quoteInfo.getCount()));
        	                       
                                   // A count above 0 selects the available label; 0 or any other
                                   // negative value except -1 selects the none label.
                                   if (this.quoteInfo.getCount() > 0)
                                       activity.countLabel.setText(
                                           this.activity.getString(R.string.countAvailable));
                                   else
                                       activity.countLabel.setText(
                                           this.activity.getString(R.string.countNone));
        	                       
                               }
                               else{
                            	   this.activity.countView.setText("0");
                               	   this.activity.countLabel.setText(
                                       activity.getString(R.string.countNone));
                               }                           
                            
                        }
                    }
                    
                }
