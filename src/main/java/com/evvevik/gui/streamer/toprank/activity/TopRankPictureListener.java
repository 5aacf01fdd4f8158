/*
 * Closes the top-rank screen's progress dialog when its WebView reports a new picture, which marks
 * that a load has been drawn.
 */
package com.evvevik.gui.streamer.toprank.activity;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * Picture Listener to detect webcall finish
 */
final class TopRankPictureListener implements WebView.PictureListener
{
    /**
     * Store the activity instance
     */
    final StreamingTopRankPageActivity activity;

    /**
     * @param streamingTopRankPageActivity
     *            Activity instance
     */
    TopRankPictureListener(StreamingTopRankPageActivity streamingTopRankPageActivity)
    {
        activity = streamingTopRankPageActivity;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.webkit.WebView.PictureListener#onNewPicture(android.webkit.WebView,
     * android.graphics.Picture)
     */
    @Override
    public final void onNewPicture(WebView webView, Picture picture)
    {
        if(StreamingTopRankPageActivity.progressDialog != null)
        {
            StreamingTopRankPageActivity.progressDialog.dismiss();
            // Clearing the static field makes showProgressDialog build a new dialog for the next
            // load; while it is null, later pictures do nothing here.
            StreamingTopRankPageActivity.progressDialog = null;
        }
    }
}
