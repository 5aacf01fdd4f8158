/*
 * Shows a web page from the given URL in a non-cancelable, light-themed dialog with a close icon
 * and a confirm button. Either control dismisses it. Only the confirm button passes the stored
 * action parameter to the listener first, and only when a listener was given. The web view has
 * JavaScript, file access and caching turned off, and its client stops links from loading.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.callback.ValueCallback;

public final class PopUpDialog extends Dialog
implements 
	View.OnClickListener 
{
	private Context context 	= null;
	private String url			= null;
	private String actionParam 	= null;
	private ValueCallback listener = null;
	private ImageView closeIcon = null;
	private Button confirmButton = null;
	/**
	 * Package-visible so the web view client can replace the page after a load error.
	 */
	WebView webView = null;
	
	public PopUpDialog(Context context, String url, String actionParam, ValueCallback listener) {
		super(context, android.R.style.Theme_Light);
		// The no-title feature must be requested before setContentView below, or the framework
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		this.context 		= context;
		this.url			= url;
		this.actionParam	= actionParam;
		this.listener = listener;
		
		setContentView(R.layout.dialog_bs_pop_up_page);
		setCancelable(false);
		
		closeIcon = (ImageView)findViewById(R.id.iv_cancel);
		closeIcon.setOnClickListener(this);
		confirmButton = (Button)findViewById(R.id.btn_bs_pop_up);
		confirmButton.setOnClickListener(this);

		webView = (WebView)findViewById(R.id.wv_bs_pop_up);

		webView.setWebViewClient(new PopUpWebViewClient(this));
		webView.setBackgroundColor(android.R.color.black);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Together with overview mode, the wide viewport fits the page's width to the view when it
		// loads.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(url);
	}

	//*****************************************************	
	/* Performs clicking action
	 * 
	 */	
	public final void onClick(View v) {
		// Clicking the close icon, or confirming when no listener was given, dismisses without any
		// callback.
		if(v.equals(confirmButton) && listener!= null) {
			listener.onValue(actionParam);
		}
		dismiss();
	}
}
