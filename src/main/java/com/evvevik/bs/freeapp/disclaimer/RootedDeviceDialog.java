/*
 * Shows a non-cancelable notice page loaded from the given URL in a web view, with a single
 * confirm button that only dismisses it. The web view has JavaScript and file access off. A
 * separate touch listener re-requests focus on presses and releases.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.evvevik.brightsmart.mtrader.activity.R;

public final class RootedDeviceDialog extends Dialog 
implements 
	View.OnClickListener {
	private Button confirmButton = null;
	private WebView webView = null;
	private final String url;
	
	/* Constructor */
	public RootedDeviceDialog(Context context, String url) {
		super(context);
		
		// Setting the attributes of the dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rooted_device_detected_dialog_layout);
		
		this.url = url;
		
		// Initialize buttons
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		
		webView = (WebView)findViewById(R.id.wv);
        webView.setWebChromeClient(new RootedDeviceChromeClient());
        webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		webView.setOnTouchListener(new RootedDeviceTouchListener(this));
		// 0 is View.SCROLLBARS_INSIDE_OVERLAY.
		webView.setScrollBarStyle(0);
		webView.getSettings().setBuiltInZoomControls(false);
		// The value is a percentage, so the page starts at four times its normal scale.
		webView.setInitialScale(400);
		webView.getSettings().setAllowFileAccess(false);
		// Both of these settings exist only from API level 16, so older devices skip them.
		if(Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.loadUrl(url);
		
		setCancelable(false);
	}
	
	private final class RootedDeviceChromeClient extends WebChromeClient {
		/**
		 * Returning false leaves alert handling to the web view's default behavior.
		 */
		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
		}
	}
	
	/**
	 * This listener is set only on the confirm button, so every click it receives needs no view
	 * check.
	 */
	@Override
	public final void onClick(View v) {
		dismiss();
	}
}
