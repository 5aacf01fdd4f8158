/*
 * Closes the activity's static progress dialog as soon as the WebView reports a new picture, then
 * clears the shared reference so the activity no longer holds it.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class PicturePageListener implements WebView.PictureListener{
    final SnapshotFundamentalPageActivity activity;
    
    PicturePageListener(SnapshotFundamentalPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNewPicture(WebView view, Picture picture)
    {
        // The null check turns every later picture into a no-op once the dialog has been dismissed
        // and cleared.
        if (SnapshotFundamentalPageActivity.progressDialog != null)
        {
            SnapshotFundamentalPageActivity.progressDialog.dismiss();
            SnapshotFundamentalPageActivity.clearProgressDialog();
        }
    }
}
