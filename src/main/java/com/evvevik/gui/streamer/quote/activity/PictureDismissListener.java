/*
 * Each new picture drawn by the WebView closes the activity's static progress dialog if one is
 * set. It dismisses the dialog and then calls the activity's hide helper; with no dialog, nothing
 * happens.
 */
package com.evvevik.gui.streamer.quote.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class PictureDismissListener implements WebView.PictureListener {

    private final StreamingQuotePageActivity target;

    PictureDismissListener(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void onNewPicture(WebView view, Picture picture) {
        if (StreamingQuotePageActivity.progressDialog != null) {
            StreamingQuotePageActivity.progressDialog.dismiss();
            StreamingQuotePageActivity.hideProgressDialog();
        }
    }
}
