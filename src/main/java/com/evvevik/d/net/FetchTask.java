/*
 * Base for background jobs that download one URL and turn the response into an object through a
 * BaseXmlHandler. Subclasses call fetch from run, cast its result and pass it to
 * ListenerDispatcher; the secure flag chooses between an HttpsURLConnection and a plain
 * HttpURLConnection.
 */
package com.evvevik.d.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.evvevik.d.xml.BaseXmlHandler;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class FetchTask implements Runnable
{
	protected boolean secure = true;
	private String url = null;
	private BaseXmlHandler parser = null;

	public FetchTask(boolean secure, String url, BaseXmlHandler parser)
	{
		this.secure = secure;
		this.url = url;
		this.parser = parser;
	}

	/**
	 * Each call opens a fresh connection with caching off and returns whatever the handler's parse
	 * yields; connection, read and parse errors propagate as IOException or SAXException.
	 */
	protected final Object fetch() throws IOException, SAXException
	{
		URL realUrl = new URL(this.url);
		Object result;

		if (secure)
		{
			HttpsURLConnection httpsConn = (HttpsURLConnection) realUrl.openConnection();
			httpsConn.setDoOutput(true);
			httpsConn.setDoInput(true);
			httpsConn.setDefaultUseCaches(false);
			httpsConn.setUseCaches(false);
			InputSource src = new InputSource(httpsConn.getInputStream());
			result = parser.parse(src);
		}
		else
		{
			HttpURLConnection httpConn = (HttpURLConnection) realUrl.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setDefaultUseCaches(false);
			httpConn.setUseCaches(false);
			InputSource src = new InputSource(httpConn.getInputStream());
			result = parser.parse(src);
		}

		return result;
	}

}
