package com.evvevik.util.listener;

/**
 * The callbacks a page's WebView script reaches through the "Android" JavaScript bridge.
 * Implementers mark each method with @JavascriptInterface, since WebView only exposes annotated
 * methods of the object's own class; the calls arrive on a WebView thread, not the UI thread.
 */
public interface JavaScriptListener {

	/**
	 * The web page hands a stock code over to the native page.
	 */
	void setStockCodeFromWeb(String stockCode);

	/**
	 * The web page asks for the disclaimer to be shown.
	 */
	void showDisclaimer();

	/**
	 * The web page reports that the session has ended and the user has to log in again.
	 */
	void relogin();

	/**
	 * The web page asks for a video to be played.
	 */
	void playVideo(String url);
}
