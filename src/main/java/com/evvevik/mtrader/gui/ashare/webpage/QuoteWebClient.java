/*
 * Handles page events for the quote bar's WebView: the bar opens a progress dialog before loading
 * a quote URL, and this client dismisses it when the page finishes or blanks the page on a load
 * error.
 */
package com.evvevik.mtrader.gui.ashare.webpage;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvevik.util.helper.AndroidHelper;

final class QuoteWebClient extends WebViewClient
{
	/**
	 * Reads the owner's package-private progressDialog field.
	 */
	final QuoteBar owner;
	
	QuoteWebClient(QuoteBar owner)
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
	}
	
	@Override 
	public final void onReceivedError(WebView view, int error, String description, String url) 
	{
		// Clear the page
		view.loadUrl("about:blank");
	}
}
