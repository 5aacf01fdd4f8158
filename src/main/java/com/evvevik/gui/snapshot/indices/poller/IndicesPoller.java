/*
 * Background loop that downloads and parses the index XML every 30 seconds until stopped. Each
 * pass calls fetchIndices. A parsed IndexResponse goes to the ActivityHandler. An
 * ErrorCodeException goes to the ResultHandler instead. A pass whose parse yields no response
 * sends nothing. stop() only clears a flag, so the loop ends after the current download and sleep
 * finish. fetchIndices opens a fresh connection and SAX reader on every call, so no parser state
 * carries between passes.
 */
package com.evvevik.gui.snapshot.indices.poller;

import android.os.Message;

import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.snapshot.indices.config.UrlConfig;
import com.evvevik.gui.snapshot.indices.handler.ActivityHandler;
import com.evvevik.gui.snapshot.indices.model.IndexResponse;
import com.evvevik.gui.snapshot.indices.xml.IndexXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class IndicesPoller implements Runnable {
	/**
	 * Set true by the constructor; when false, the loop stops after a single pass.
	 */
	private boolean retry;
	/**
	 * Checked once at the top of each pass; stop() clears it.
	 */
	private boolean running;
	private ResultHandler errorHandler;
	private ActivityHandler handler;
	
	public IndicesPoller(ActivityHandler handler, ResultHandler errorHandler) {
		this.handler = handler;
		this.errorHandler = errorHandler;
		this.retry = true;
		this.running = true;
	}

	@Override
	public final void run() {
		while(running) {
			IndexResponse indexResponse;
			// A new message each pass, because a Message handed to sendMessage belongs to its
			// queue and cannot be sent again.
			Message msg = Message.obtain();
			try {
				indexResponse = fetchIndices();
				// Null when the document had no Root element; that pass delivers nothing to either
				// handler.
				if (indexResponse != null) {
					msg.obj = indexResponse;
					handler.sendMessage(msg);
				}
			} catch (ErrorCodeException ex) {
				msg.obj = ex;
				errorHandler.sendMessage(msg);
			}
			
			if(retry) {				
				try {
					// 30000 ms, that is 30 seconds between passes. An interrupt is swallowed and
					// the loop simply continues to its running check.
					Thread.sleep(30000l);
				} catch (InterruptedException e) {
				}
			} else {
				break;
			}
		}
	}
	
	/**
	 * Returns the parsed response, or null if no Root element was seen. Every failure in URL
	 * handling, parser setup, network or XML becomes an ErrorCodeException with code 10001, so
	 * callers cannot tell these causes apart.
	 */
	private static IndexResponse fetchIndices() throws ErrorCodeException {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", 300000);
		httpClient.getParams().setIntParameter("http.socket.timeout", 300000);
		InputStream stream = null;
		HttpURLConnection connection = null;
		
		try {
			URL url = new URL(UrlConfig.url);
			SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded document
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            IndexXmlParser xmlParser = new IndexXmlParser();
            xr.setContentHandler(xmlParser);
            
            // Both timeouts are 300000 ms, i.e. five minutes each for connecting and for reading.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(300000);
            connection.setReadTimeout(300000);
			stream = connection.getInputStream();
			InputSource is = new	InputSource(stream);
            // Forces UTF-8 decoding of the downloaded stream.
            is.setEncoding("UTF-8");
            // Blocks until the whole document has been read; the handler's callbacks run on this
            // thread.
            xr.parse(is);
            return xmlParser.getResponse();
		} catch (MalformedURLException e) {
			throw new ErrorCodeException(10001);
		} catch (ParserConfigurationException e) {
			throw new ErrorCodeException(10001);
		} catch (SAXException e) {
			throw new ErrorCodeException(10001);
		} catch (IOException e) {
			throw new ErrorCodeException(10001);
		} finally {
			// Runs on success and on failure: closes the stream first, then releases the
			// connection. A failed close is ignored.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	public final void stop() {
		this.running = false;
	}
}
