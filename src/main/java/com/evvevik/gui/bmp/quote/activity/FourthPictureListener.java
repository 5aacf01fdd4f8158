/*
 * Closes the static loading dialog on a new web view picture, then clears it, so each dialog is
 * dismissed at most once here.
 */
package com.evvevik.gui.bmp.quote.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class FourthPictureListener implements WebView.PictureListener {
	final BMPQuotePageActivity activity;
	
	FourthPictureListener(BMPQuotePageActivity activity2) {
		activity = activity2;
	}

	public final void onNewPicture(WebView view, Picture picture) {
		if (BMPQuotePageActivity.loadingDialog != null) {
			BMPQuotePageActivity.loadingDialog.dismiss();
			BMPQuotePageActivity.clearLoadingDialog();
		}
	}
}
