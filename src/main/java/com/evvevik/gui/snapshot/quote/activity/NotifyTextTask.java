package com.evvevik.gui.snapshot.quote.activity;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.util.registry.SessionStore;

/**
 * Shows the notify text as a toast on the stored streamer context rather than on this activity.
 */
final class NotifyTextTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    
                    NotifyTextTask(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void run() {
                        // Adding to "" turns the resource text into a String for makeText.
                        Toast.makeText((Context) SessionStore
                                .getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), 
                            "" + this.activity.getText(QuoteResources.StringIds.notifyText), 
                            Toast.LENGTH_LONG).show();
                    }
                    
                }
