/*
 * Each time the WebView reports a new picture of its content, this listener calls the page
 * activity's static dismissProgress, so the progress indicator closes once content has been drawn.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class OtherFunctionPictureListener implements WebView.PictureListener
{
	final StreamingOtherFunctionPageActivity activity;

	OtherFunctionPictureListener(StreamingOtherFunctionPageActivity activity)
    {
		this.activity = activity;
    }

	@Override
    public final void onNewPicture(WebView webview, Picture picture)
    {
	    StreamingOtherFunctionPageActivity.dismissProgress();
    }

}
