/*
 * Hides the loading dialog once the sector web view has drawn a picture. Clearing the shared
 * static field afterwards makes later pictures from the same page do nothing until showProgress
 * creates a new dialog.
 */
package com.evvevik.gui.streamer.sector.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class SectorPictureListener implements WebView.PictureListener {

    final StreamingSectorPageActivity activity;

    SectorPictureListener(StreamingSectorPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNewPicture(WebView webView, Picture picture) {
        if (StreamingSectorPageActivity.progressDialog != null) {
            StreamingSectorPageActivity.progressDialog.dismiss();
            StreamingSectorPageActivity.progressDialog = null;
        }
    }
}
