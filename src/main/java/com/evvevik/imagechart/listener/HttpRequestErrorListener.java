package com.evvevik.imagechart.listener;

/**
 * Told by HttpErrorListenerRegistry when a chart image request fails, one method for each kind of
 * failure the fetch task reports.
 */
public interface HttpRequestErrorListener {

	/** The connection to the chart server timed out. */
	public void onConnectTimeout();

	/** The server did not answer in time. */
	public void onReadTimeout();

	/** Any other failure: an I/O error, an HTTP status outside 2xx or a body that is no image. */
	public void onRequestFailed();
}
