/*
 * Runnable that puts a downloaded chart bitmap on the quote page's chart view as its background,
 * fits it to the centre, enables the view and shows a "chart loaded" toast.
 */
package com.evvevik.gui.snapshot.quote.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Toast;

final class ImageSetTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    private final BitmapDrawable drawable;
                    
                    ImageSetTask(SnapshotQuotePageActivity activity, BitmapDrawable d) {
                    	this.activity = activity;
                        this.drawable = d;                        
                    }
                    
                    @Override
                    public final void run() {
                        Toast.makeText(this.activity.getApplicationContext(), 
                            this.activity.getString(R.string.chartLoaded), 
                                Toast.LENGTH_LONG).show();
                        // The old background's callback is cleared before it is replaced, so that
                        // drawable no longer invalidates the view; this assumes a background is
                        // already set.
                        this.activity.chartView.getBackground().setCallback(null);
                        this.activity.chartView.setBackgroundDrawable(this.drawable);
                        this.activity.chartView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        this.activity.chartView.refreshDrawableState();
                        // The chart view is enabled only after the new image is in place.
                        this.activity.chartView.setEnabled(true);
                    }
                    
                }
