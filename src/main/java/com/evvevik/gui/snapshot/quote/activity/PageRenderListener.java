/*
 * WebView picture listener that dismisses the quote page's shared progress dialog when a new
 * picture arrives, then clears the shared reference.
 */
package com.evvevik.gui.snapshot.quote.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class PageRenderListener implements WebView.PictureListener {
                    final SnapshotQuotePageActivity activity;
                    PageRenderListener(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void onNewPicture(WebView view, Picture picture) {
                        // Only the first picture after the dialog is set has any effect, because
                        // clearing the static field turns later calls into no-ops.
                        if (SnapshotQuotePageActivity.progressDialog != null) {
                            SnapshotQuotePageActivity.progressDialog.dismiss();
                            SnapshotQuotePageActivity.clearProgressDialog();
                        }
                    }
                    
                }
