/*
 * On a WebView load error, this client sets a transparent background and loads an empty HTML page
 * in place of the failed one. It then shows the page-load error string as a long toast, using the
 * context kept in the session store.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;


final class StockDepositErrorClient extends WebViewClient
{
	final StreamingStockDepositPageActivity activity;

	StockDepositErrorClient(StreamingStockDepositPageActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceivedError(WebView webview, int code, String desc, String url)
	{
		webview.setBackgroundColor(0);
		webview.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
		Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), activity.getText(R.string.pageLoadError)+"", Toast.LENGTH_LONG).show();
	}
}
