package com.evvevik.core.protocol;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Abstract class from which classes implementing specific requests must
 * inherit.
 *
 */
public abstract class UrlRequest
{
	/** Base URL used to build the request URL */
	private final String baseUrl;
	
	/** The request type */
	protected final int requestType;
	
	/** The built request URL */
	private String builtUrl = null;
	
	/** Request parameters which are added to the request URL */
	protected HashMap<String, String> params = new HashMap<String, String>();
	
	/**
	 * Constructor.
	 * 
	 * @param requestType
	 *            the request type
	 * @param baseUrl
	 *            the base URL used to build the request URL
	 */
	public UrlRequest(final int requestType, final String baseUrl)
	{
		this.requestType = requestType;
		this.baseUrl = baseUrl;
	}
	
	/**
	 * Builds the request URL from the base URL and the request parameters.
	 */
	protected final void buildUrl()
	{
		final StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.setLength(0);
		
		urlBuffer.append(baseUrl);
		// Without params the URL is baseUrl unchanged, with no "?". With params {a=1, b=2} it is
		// base?a=1&b=2 or base?b=2&a=1, because HashMap order is unspecified. Keys and values are
		// appended as given, so they must already be URL-safe.
		if (params.size() > 0) {
			urlBuffer.append("?");
			final Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				final String key = iter.next();
				urlBuffer.append(key);
				urlBuffer.append("=");
				urlBuffer.append(params.get(key));
				// "&" only goes between pairs, so there is never a trailing separator.
				if (iter.hasNext()) {
					urlBuffer.append("&");
				}
			}
		}
		
		builtUrl = urlBuffer.toString();
		
		urlBuffer.setLength(0);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Null until a subclass has called buildUrl.
		return builtUrl;
	}
	
	
	/**
	 * Gets the request type of the request
	 * 
	 * @return requestType
	 * 			the request type
	 */
	public final int getRequestType() { return requestType; }
}
