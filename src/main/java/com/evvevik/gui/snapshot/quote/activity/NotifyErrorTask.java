package com.evvevik.gui.snapshot.quote.activity;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.util.registry.SessionStore;

/**
 * Shows the notify error as a toast on the stored streamer context rather than on this activity.
 */
final class NotifyErrorTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    
                    NotifyErrorTask(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void run() {
                        // Adding to "" turns the resource text into a String for makeText.
                        Toast.makeText((Context) SessionStore
                                .getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), 
                            "" + this.activity.getText(QuoteResources.StringIds.notifyError), 
                            Toast.LENGTH_LONG).show();
                    }
                    
                }
