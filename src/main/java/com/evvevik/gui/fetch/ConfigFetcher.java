package com.evvevik.gui.fetch;

import android.os.Message;

import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.session.SessionManager;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ErrorHandler;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.model.ItemGroup;
import com.evvevik.gui.xml.SourceListParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * ConfigFetcher is used for fetching the XML configuration from the web server.
 *
 */
public final class ConfigFetcher implements Runnable {
	
	private ResultHandler successHandler;
	private ErrorHandler errorHandler;
	
	/**
	 * Constructor of ConfigFetcher.
	 * @param successHandler The handler that handles the XML read successfully.
	 * @param errorHandler The handler that handles the XML read unsuccessfully.
	 */
	public ConfigFetcher(ResultHandler successHandler, ErrorHandler errorHandler) {
		this.successHandler = successHandler;
		this.errorHandler = errorHandler;
	}
	
	/**
	 * Access the web server and try to obtain the XML from the web server.
	 */
	@Override
	public final void run() {
		// One Message carries either the parsed root or the exception, never both.
		final Message msg = Message.obtain();
        try {
        	final ItemGroup itemGroup = fetchConfig();
            // A null root sends nothing, so neither handler hears of that outcome.
            if (itemGroup != null) {
            	msg.obj = itemGroup;
            	successHandler.sendMessage(msg);
            }
        } catch (ErrorCodeException e) {
        	msg.obj = e;
        	errorHandler.sendMessage(msg);
        }
	 }
	
	/**
	 * This method access the web server to open the XML file and then parse it to ItemGroup.
	 * @return ItemGroup of the parsed XML object.
	 * @throws ErrorCodeException if the URL, the connection or the parsing fails.
	 */
	private static ItemGroup fetchConfig() throws ErrorCodeException {
		final HttpClient httpClient = new DefaultHttpClient();
		// 300000 ms is five minutes, used for both the connect and the read timeout.
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 300000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 300000);
        try {
        	// URL is configUrl then "?b=" broker id and "&u=" quote user id, e.g. ".../cfg.xml"
        	// with ids 7 and abc gives ".../cfg.xml?b=7&u=abc".
        	final URL url = new URL(new StringBuilder(String.valueOf(((ServiceConfig) DefaultHolder.getInstance().getConfig()).configUrl)).append("?b=").append(SessionManager.getInstance().getBrokerId()).append("&u=").append(SessionManager.getInstance().getQuoteUserId()).toString());
    		/* Get a SAXParser from the SAXPArserFactory. */
    		final SAXParserFactory spf = SAXParserFactory.newInstance();
    		final SAXParser sp = spf.newSAXParser();
    		final XMLReader xr = sp.getXMLReader();
    		/* Do not resolve external entities. */
    		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		/* Create a new ContentHandler and apply it to the XML-Reader*/
    		final SourceListParser mySAXParser = new SourceListParser();
    		xr.setContentHandler(mySAXParser);
            // The connection opens only after the parser is set up, so a parser setup failure
            // makes no network request.
            final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(300000);
            conn.setReadTimeout(300000);
            final InputSource is = new InputSource(conn.getInputStream());
    		// Reads the response byte stream as UTF-8.
    		is.setEncoding("UTF-8");
            /* Parse the xml-data from our URL. */
    		xr.parse(is);
    		/* Parsing has finished. */
    		return mySAXParser.getRoot();
        } catch (MalformedURLException e) {
        	// Every failure, including a library that is not loaded, maps to the same code 10001,
        	// so callers cannot tell causes apart.
        	throw new ErrorCodeException(10001);
		} catch (ParserConfigurationException e) {
			throw new ErrorCodeException(10001);
		} catch (SAXException e) {
			throw new ErrorCodeException(10001);
		} catch (IOException e) {
			throw new ErrorCodeException(10001);
		} catch (LibraryNotLoadedException e) {
			throw new ErrorCodeException(10001);
		}
	}
}
