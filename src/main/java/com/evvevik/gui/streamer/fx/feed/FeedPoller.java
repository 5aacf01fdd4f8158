/*
 * Polls the quote feed in a loop on whatever thread runs it. Each pass downloads the XML, parses
 * it with a fresh QuoteParser and posts the resulting ForexQuoteSet as a Message to the UI
 * handler; any download or parse failure is posted to the error handler as an ErrorCodeException
 * instead. After each pass it sleeps ten minutes while repeating is set. stop() only clears the
 * running flag, which is checked at the top of the loop, so the loop ends after the current pass
 * and sleep finish.
 */
package com.evvevik.gui.streamer.fx.feed;

import android.os.Message;

import java.io.IOException;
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

import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.streamer.fx.handler.PageActivityHandler;
import com.evvevik.gui.streamer.fx.model.ForexQuoteSet;
import com.evvevik.gui.streamer.fx.parse.xml.QuoteParser;
import com.evvevik.gui.streamer.fx.params.QueryParams;

public final class FeedPoller implements Runnable{
	
	private String url = null;
	
	private boolean running;
	private boolean repeating;
	
	private PageActivityHandler uiHandler;
	private ResultHandler errorHandler;
	
	public FeedPoller(String feedUrl, PageActivityHandler uiHandler, ResultHandler errorHandler){
		
		// The full request URL is QueryParams.query followed by feedUrl, fixed once at
		// construction.
		url = new StringBuilder(String.valueOf(QueryParams.query)).append(feedUrl).toString();
		this.uiHandler = uiHandler;
		this.errorHandler = errorHandler;
		repeating = true;
		running = true;
	}
	
	@Override
	public final void run(){
		while(running){
			// A new Message is obtained on every pass, because a sent Message belongs to the
			// target handler's queue and cannot be sent again.
			Message message = Message.obtain();
			try {
				ForexQuoteSet quotes = fetchQuotes();
				// A null set means the feed had no Root element; in that case nothing is posted to
				// either handler.
				if (quotes != null){
					message.obj = quotes;
					uiHandler.sendMessage(message);
				}
			} catch (ErrorCodeException e) {
				message.obj = (Object) e;
				errorHandler.sendMessage(message);
			}
			if (repeating){
				try {
					// 600000 ms is ten minutes. An interrupt only ends the sleep early; the loop
					// keeps running until stop() clears running.
					Thread.sleep(600000);
				} catch (InterruptedException e) {}
			}else{
				break;
			}
		}
	}
	
	private ForexQuoteSet fetchQuotes() throws ErrorCodeException{
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", 300000);
		httpClient.getParams().setIntParameter("http.socket.timeout", 300000);
		try {
			URL httpIn = new URL(url);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// Do not resolve external entities from the downloaded feed
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e){}
			QuoteParser quoteParser = new QuoteParser();
			xmlReader.setContentHandler(quoteParser);
			HttpURLConnection conn = (HttpURLConnection) httpIn.openConnection();
			// Each timeout is 300000 ms, five minutes, for connecting and for each read.
			conn.setConnectTimeout(300000);
			conn.setReadTimeout(300000);
			InputSource is = new InputSource(conn.getInputStream());
			// Forcing UTF-8 here overrides whatever encoding the XML declaration names.
			is.setEncoding("UTF-8");
			xmlReader.parse(is);
			return quoteParser.getQuotes();
		} catch (MalformedURLException e){
			// All four failure kinds map to the same code 10001, so the error handler cannot tell
			// them apart.
			throw new ErrorCodeException(10001);
		} catch (ParserConfigurationException e){
			throw new ErrorCodeException(10001);
		} catch (SAXException e){
			throw new ErrorCodeException(10001);
		} catch (IOException e){
			throw new ErrorCodeException(10001);
		}
	}
	
	public final void stop(){
		running = false;
	}
	
}
