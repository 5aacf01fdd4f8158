/*
 * Picture callback on the page's web view that closes the progress dialog the page keeps in a
 * static field.
 */
package com.evvevik.gui.streamer.ah.activity;

import android.graphics.Picture;
import android.webkit.WebView;

// Dismisses the progress dialog once the web view has drawn new content
final class PictureDismissListener implements WebView.PictureListener
{
    final StreamingAHPageActivity activity;

    PictureDismissListener(StreamingAHPageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onNewPicture(WebView webView, Picture picture)
    {
        // Nulling the shared field makes later pictures do nothing until showProgressDialog sets a
        // new dialog.
        if (StreamingAHPageActivity.progressDialog != null)
        {
            StreamingAHPageActivity.progressDialog.dismiss();
            StreamingAHPageActivity.progressDialog = null;
        }
    }
}
