package com.evvevik.gui.streamer.news.activity;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * Dismisses the progress dialog when news page content is loaded
 *
 */
final class PictureDismissListener implements WebView.PictureListener {
	final StreamingNewsPageActivity activity;

	/**
	 * Constructor
	 * @param activity Reference to the StreamingNewsPageActivity object
	 */
	PictureDismissListener(StreamingNewsPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		// Setting the dialog to null makes the next search create a new one; later pictures then
		// do nothing here.
		if (StreamingNewsPageActivity.progressDialog != null) {
			StreamingNewsPageActivity.progressDialog.dismiss();
			StreamingNewsPageActivity.progressDialog = null;
		}
	}
}
