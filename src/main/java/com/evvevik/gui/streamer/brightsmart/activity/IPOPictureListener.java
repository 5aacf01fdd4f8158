/*
 * Closes the IPO page's progress dialog each time the WebView reports a new picture, by calling
 * the static dismissProgress.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class IPOPictureListener implements WebView.PictureListener {
	
	final StreamingIPOPageActivity activity;

	IPOPictureListener(StreamingIPOPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		StreamingIPOPageActivity.dismissProgress();
	}
}
