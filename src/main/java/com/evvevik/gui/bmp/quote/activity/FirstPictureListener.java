/*
 * Dismisses the shared static loading dialog when the web view draws a picture; clearing the
 * reference afterwards makes later pictures skip the dismiss.
 */
package com.evvevik.gui.bmp.quote.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class FirstPictureListener implements WebView.PictureListener {
	final BMPQuotePageActivity activity;
	
	FirstPictureListener(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
	
	public final void onNewPicture(WebView paramWebView, Picture paramPicture) {
		if (BMPQuotePageActivity.loadingDialog != null) {
			BMPQuotePageActivity.loadingDialog.dismiss();
			BMPQuotePageActivity.clearLoadingDialog();
		}
	}
}
