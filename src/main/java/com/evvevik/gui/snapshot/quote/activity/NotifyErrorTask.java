/*
 * Runnable that shows the notify-error text as a long toast. The toast uses the context stored in
 * the session store under the streamer-tab key, not the quote activity, which only supplies the
 * resource text.
 */
package com.evvevik.gui.snapshot.quote.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class NotifyErrorTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    
                    NotifyErrorTask(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void run() {
                        // Prefixing "" turns the CharSequence from getText into a String.
                        Toast.makeText((Context) SessionStore
                                .getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), 
                            "" + this.activity.getText(R.string.notifyError), 
                            Toast.LENGTH_LONG).show();
                    }
                    
                }
