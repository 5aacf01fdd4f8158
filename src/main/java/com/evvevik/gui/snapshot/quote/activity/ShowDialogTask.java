/*
 * Runnable that shows the disclaimer dialog on the streamer-tab context from the session store,
 * hiding the keyboard overlay first. The dialog is created once and kept on the quote activity, so
 * later runs reuse it. Nothing happens when no context is stored, and any exception is printed and
 * ignored.
 */
package com.evvevik.gui.snapshot.quote.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;

import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;

final class ShowDialogTask implements Runnable {
                    
                    final SnapshotQuotePageActivity activity;
                    
                    ShowDialogTask(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void run() {
                        Context streamerButtonContext = (Context)
                                SessionStore.getInstance().get(
                                        "STREAMER_TAB_ACTIVITY_CONTEXT");
                                
						if (streamerButtonContext != null) {
							KeyboardOverlay.getInstance().hide();
							try {
								if (activity.disclaimerDialog == null)
                                    this.activity.disclaimerDialog = new DisclaimerDialog2(
                                        streamerButtonContext);
								// The isShowing check stops a second show call while the cached
								// dialog is already on screen.
								if(!this.activity.disclaimerDialog.isShowing())
                                    this.activity.disclaimerDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                    }
                    
                }
