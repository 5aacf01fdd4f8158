/*
 * Closes the cash deposit page's progress dialog every time its WebView reports a newly drawn
 * picture, through the activity class's static dismissProgress.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class CashDepositPictureListener implements WebView.PictureListener {
	
	final StreamingCashDepositPageActivity activity;
	CashDepositPictureListener (StreamingCashDepositPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		StreamingCashDepositPageActivity.dismissProgress();
	}
}
