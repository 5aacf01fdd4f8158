/*
 * Background Runnable that downloads the index XML feed, parses it with IndexXmlHandler and sends
 * the resulting IndexResponse to an IndicesMessageHandler, then waits 30 seconds and repeats until
 * stop is called. Each round gets a new Message: a null result sends nothing, and an
 * ErrorCodeException is sent to the error handler instead. run blocks the calling thread for as
 * long as it loops.
 */
package com.evvevik.gui.streamer.indices.task;

import android.os.Message;

import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.streamer.indices.config.IndicesConstants;
import com.evvevik.gui.streamer.indices.handler.IndicesMessageHandler;
import com.evvevik.gui.streamer.indices.model.IndexResponse;
import com.evvevik.gui.streamer.indices.parser.sax.IndexXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class IndicesPoller implements Runnable {

	private IndicesMessageHandler handler;
	private ResultHandler errorHandler;
	/**
	 * Set true in the constructor; when false, run does a single fetch and returns.
	 */
	private boolean repeating;
	private boolean running;
	
	public IndicesPoller(IndicesMessageHandler handler, ResultHandler errorHandler) {
		this.handler = handler;
		this.errorHandler = errorHandler;
		repeating = true;
		running = true;
	}
	
	public final void run() {
		Message m = null;
		while (running) {
			// A new Message is taken from the pool each round, because a sent Message belongs to
			// the handler's queue once it is sent.
			m = Message.obtain();
			try {
				IndexResponse response = fetchIndices();
				if (response != null) {
					m.obj = response;
					handler.sendMessage(m);
				}
			} catch (ErrorCodeException e) {
				m.obj = e;
				errorHandler.sendMessage(m);
			}
			
			if (!repeating) {
				break;
			}
			
			// Interrupts are ignored, so only stop ends the loop, and only after the current fetch
			// or 30000 ms sleep has finished.
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
			}
		}
	}

	private static IndexResponse fetchIndices() throws ErrorCodeException {
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 300000);
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 300000);
		
		try {
			URL url = new URL(IndicesConstants.indicesUrl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Turns off the resolution of external entities where the parser supports it.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support switching off external entities
			}
			IndexXmlHandler dataHandler = new IndexXmlHandler();
			xr.setContentHandler(dataHandler);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Connecting and reading may each wait up to 300000 ms, which is five minutes and far
			// longer than the 30-second pause, so one slow request delays every later round.
			conn.setConnectTimeout(300000);
			conn.setReadTimeout(300000);
			try {
				InputStream in = conn.getInputStream();
				try {
					InputSource is = new InputSource(in);
					// Tells the parser to decode the byte stream as UTF-8.
					is.setEncoding("UTF-8");
					
					xr.parse(is);
					
					// Returning from inside the try blocks still runs both finally clauses, so the
					// stream is closed and the connection dropped before the result reaches run.
					return dataHandler.getRoot();
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}catch (MalformedURLException e) {
			// All four checked failures map to the same code 10001, so the error handler cannot
			// tell them apart.
			throw new ErrorCodeException(10001);
		} catch (ParserConfigurationException e) {
			throw new ErrorCodeException(10001);
		} catch (SAXException e) {
			throw new ErrorCodeException(10001);
		} catch (IOException e) {
			throw new ErrorCodeException(10001);
		}
	}
	
	/**
	 * Only clears the flag; the loop sees it after its current fetch or sleep.
	 */
	public final void stop() {
		running = false;
	}
}
