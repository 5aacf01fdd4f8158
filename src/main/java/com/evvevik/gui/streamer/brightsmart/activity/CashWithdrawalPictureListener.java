/*
 * Dismisses the cash withdrawal page's progress dialog whenever the WebView draws a new picture;
 * the call is static, so no activity instance is involved.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class CashWithdrawalPictureListener implements WebView.PictureListener {
	
	final StreamingCashWithdrawalPageActivity activity;

	CashWithdrawalPictureListener (StreamingCashWithdrawalPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		StreamingCashWithdrawalPageActivity.dismissProgress();
	}
}
