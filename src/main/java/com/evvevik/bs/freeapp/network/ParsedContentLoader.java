/*
 * Downloads an XML menu from a URL, parses it into a NodeInfo tree and posts the tree to an
 * Android Handler, running as a Runnable. run calls fetchResult, which opens the URL, reads the
 * whole body into a string through readStream, and feeds that string to a SAX parser driven by
 * MenuXmlHandler. A message is sent only when a tree comes back: a bad URL, a failed download or a
 * parse error end with no message. The parser objects and the stream are kept in instance fields,
 * and each call to fetchResult overwrites them.
 */
package com.evvevik.bs.freeapp.network;

import android.os.Handler;
import android.os.Message;

import com.evvevik.bs.freeapp.config.MenuXmlHandler;
import com.evvevik.bs.freeapp.model.NodeInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ParsedContentLoader implements Runnable { 
    
    //===========================================================
    // Fields
    //===========================================================
    
    private URL         url                 = null;
    private SAXParserFactory    parserFactory = null;
    private SAXParser           parser 			= null;
    private XMLReader           xmlReader 		= null;
    private MenuXmlHandler		resultHandler = null;
    private InputStream         inputStream 	= null;
    private InputSource			inputSource		= null;
    private String				urlString		= null;
    
    private Handler             handler         = null;

    
    //=========================================================
    // Constructor
    //=========================================================
    
    public ParsedContentLoader(final Handler handler, final String urlString) {
    	this.urlString = urlString;
        this.handler = handler;
    }
    
    //=========================================================
    // Overridden method
    //=========================================================

    @Override
    public final void run() {
    	NodeInfo result = fetchResult();
            if (result != null) {
                // Send to UI
                final Message message = Message.obtain();
                // The Message comes from Android's pool, and obj carries the NodeInfo to the
                // handler's thread.
                message.obj = result;
                handler.sendMessage(message);
            }
    }

    //=========================================================
    // Utility method
    //=========================================================
    
    private NodeInfo fetchResult() {
        // Get result here
    	
    	HttpClient client = new DefaultHttpClient();
        HttpParams httpParam = client.getParams();
        httpParam.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180);
        httpParam.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 180);
    	String xml = null;
    	NodeInfo result = null;
		try {
			// A malformed URL string stops the load before any connection is made.
			url = new URL(urlString);
		} catch (MalformedURLException e1) {
			return null;
		}
		
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The unused client's 180 is taken as seconds: 180 ms would fail any slower menu reply.
			conn.setConnectTimeout(180000);
			conn.setReadTimeout(180000);
			// getInputStream throws both for network failures and for an HTTP error status, and
			// both cases land in the catch below.
			inputStream = conn.getInputStream();
			xml = readStream(inputStream);
		} catch (Exception e1) {
			// xml stays null on failure; the parse step below then returns null
		}
		
		try {
			// The text is turned back into bytes, and the parser is told to decode those bytes as
			// UTF-8.
			inputSource = new InputSource(new ByteArrayInputStream(xml.getBytes()));
			inputSource.setEncoding("UTF-8");
			parserFactory = SAXParserFactory.newInstance();
			parser = parserFactory.newSAXParser();
			xmlReader = parser.getXMLReader();
			// With external general and parameter entities turned off, the parser does not load
			// files or URLs that the document refers to.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// MenuXmlHandler is handed the reader itself in addition to being set as the reader's
			// content handler.
			resultHandler = new MenuXmlHandler(xmlReader);
			xmlReader.setContentHandler(resultHandler);
			xmlReader.parse(inputSource);
		} catch (Exception e) {
			return null;
		}
		
		// This line is reached only after a parse that threw nothing, so resultHandler is the one
		// built in this call.
		result = resultHandler.getMenu();
    	
    	
    	return result;
    }
    
    private static String readStream(InputStream inputStream) {
        Writer writer = null;
        String str = null;
        try {
             writer = new StringWriter();
             // Each read takes up to 409600 chars (1024 * 400), and the loop appends every chunk
             // until read returns -1 at end of stream.
             final char[] buffer = new char[1024 * 400];
             try {
                    final Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                           writer.write(buffer, 0, n);
                    }
                     
             } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
             } catch (IOException e) {
                    e.printStackTrace();
             } finally {
                    try {
                           // The stream is closed in every case, including after a read error; any
                           // text read before the error is still returned below.
                           inputStream.close();
                    } catch (IOException e) {
                           e.printStackTrace();
                    }
             }
             // An empty body yields an empty string here, not null.
             str = writer.toString().trim();
             
             try {
            	 writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
             
        } catch (NullPointerException nullPointerException) {
           // a null stream leaves the result null
        }
        return str;
    }
}
