/*
 * Handles page events for the ranking bar's WebView, dismissing the progress dialog the bar opens
 * on each radio selection change, whether the page finishes or fails.
 */
package com.evvevik.mtrader.gui.ashare.webpage;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvevik.util.helper.AndroidHelper;

final class RankingWebClient extends WebViewClient
{
	final RankingBar owner;
	
	RankingWebClient(RankingBar owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		// Does nothing
	}
	
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		// Dismiss the loading dialog
		AndroidHelper.dismissDialog(owner.progressDialog);
		// The bar only opens a new dialog while this field is null, so clearing it lets the next
		// selection show one again.
		owner.progressDialog = null;
	}
	
	@Override 
	public final void onReceivedError(WebView view, int error, String description, String url) 
	{
		// Clear the page
		view.loadUrl("about:blank");
		
		// Dismiss the loading dialog
		AndroidHelper.dismissDialog(owner.progressDialog);
		owner.progressDialog = null;
	}
}
