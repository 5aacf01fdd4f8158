/*
 * When the WebView produces a new picture, meaning content has been rendered, this listener closes
 * the stock deposit page's progress indicator through its static dismissProgress.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class StockDepositPictureListener implements WebView.PictureListener
{
	final StreamingStockDepositPageActivity activity;

	StockDepositPictureListener(StreamingStockDepositPageActivity activity)
    {
		this.activity = activity;
    }

	@Override
    public final void onNewPicture(WebView webview, Picture picture)
    {
	    StreamingStockDepositPageActivity.dismissProgress();
    }

}
