/*
 * Closes the activity's static loading dialog when the WebView reports a new picture. It then sets
 * the field to null, so the next search creates and shows a new dialog.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class NewPictureDismissListener implements WebView.PictureListener {

	final StreamingFundamentalPageActivity activity;

	 NewPictureDismissListener(StreamingFundamentalPageActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		if (StreamingFundamentalPageActivity.loadingDialog != null) {
			StreamingFundamentalPageActivity.loadingDialog.dismiss();
			StreamingFundamentalPageActivity.loadingDialog = null;
		}
	}
}
