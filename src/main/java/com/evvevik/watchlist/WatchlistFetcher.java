package com.evvevik.watchlist;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents an abstract object which handles the sending a request to the server and parsing its response. Upon parsing a response, a callback is raised to the issuing form based on the subclass
 * implementation.
 * 
 */
public abstract class WatchlistFetcher implements Runnable {
	/** Callback when a new response is parsed. */
	protected WatchlistCallback callback = null;

	/** The getWatchlist url to be used for the request */
	private URL getUrl = null;
	
	/** The updateWatchlist url to be used for the request */
	private URL updateUrl = null;

	/** The prepared request object */
	private WatchlistRequest request = null;

	/** The handler to use to generate the callback */
	private WatchlistResponseParser responseHandler = null;

	/**
	 * Create a new fetcher with the prepared request object, response handler, and callback
	 * 
	 * @param request the prepared request.
	 * @param responseHandler the handler to use when parsing the incoming response.
	 * @param callback the callback interface to use to relay events.
	 */
	public WatchlistFetcher(WatchlistRequest request, WatchlistResponseParser responseHandler, WatchlistCallback callback) {
		// Set the callback reference
		this.callback = callback;
		// Always true here, so the plain-http branch below never runs.
		boolean useSecure = true;

		// Set the request object reference
		this.request = request;

		// Set the handler
		this.responseHandler = responseHandler;

		// If a URL is malformed, the field stays null and the later openConnection throws
		// NullPointerException.
		try {
			if (useSecure) {
				// Construct the url object from the get watchlist url
				this.getUrl = new URL(WatchlistUrls.getWatchlistSecureUrl);
				
				// Construct the url object from the update watchlist url
				this.updateUrl = new URL(WatchlistUrls.updateWatchlistSecureUrl);
			}
			else {
				// Construct the url object from the get watchlist url
				this.getUrl = new URL(WatchlistUrls.getWatchlistUrl);
				
				// Construct the url object from the update watchlist url
				this.updateUrl = new URL(WatchlistUrls.updateWatchlistUrl);
			}
		}
		catch (MalformedURLException ex) {
		}
	}

	/**
	 * Establish a http connection with the update url and send the formatted message in request. The response is parsed from an xml input source by the attribute response handler.
	 * 
	 * @throws IOException
	 * @throws SAXException */
	protected final Object sendUpdate() throws IOException, SAXException {
		// Open connection
		HttpURLConnection connection = (HttpURLConnection) this.updateUrl.openConnection();
		
		//Set connection output
		connection.setDoOutput(true);
		// Only updates turn caching off. setDefaultUseCaches also changes the default for
		// URLConnections created later in the process.
		connection.setDoInput(true);
		connection.setDefaultUseCaches(false);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");

		// Get the output stream to the socket
		OutputStreamWriter sWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
		// buildRequestXml appends to the request's body, so sending the same request object again
		// resends the earlier content too.
		sWriter.write(this.request.buildRequestXml());
		// The body must be flushed before getInputStream. That call throws IOException when the
		// server returns an error status.
		sWriter.flush();

		// Create a new xml parsing based on the input stream
		InputSource source = new InputSource(connection.getInputStream());

		// Perform the parsing
		return this.responseHandler.parse(source);
	}
	
	/**
	 * Establish a http connection with the get url and send the formatted message in request. The response is parsed from an xml input source by the attribute response handler.
	 * 
	 * @throws IOException
	 * @throws SAXException */
	protected final Object sendQuery() throws IOException, SAXException {
		// Open connection
		HttpURLConnection connection = (HttpURLConnection) this.getUrl.openConnection();
		
		//Set connection output
		connection.setDoOutput(true);
		connection.setDoInput(true);
		// Differs from sendUpdate only in the URL and in leaving the cache settings at their
		// defaults.
		connection.setRequestMethod("POST");

		// Get the output stream to the socket
		OutputStreamWriter sWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
		sWriter.write(this.request.buildRequestXml());
		sWriter.flush();

		// Create a new xml parsing based on the input stream
		InputSource source = new InputSource(connection.getInputStream());

		// Perform the parsing
		return this.responseHandler.parse(source);
	}
}
