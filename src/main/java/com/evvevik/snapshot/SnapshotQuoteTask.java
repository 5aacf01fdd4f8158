/*
 * SnapshotQuoteTask performs one HTTP GET for a prepared ApiRequest and hands the XML body to a
 * parser chosen by the request's message ID. The constructor copies the URL, message ID, port,
 * optional code and status from the request. run builds a fresh client and connection manager,
 * executes the request and accepts only 2xx statuses. It then finishes the chosen handler with
 * either applyStatus or onResult. Each failure kind maps to a different ErrorListenerRegistry
 * call, and the connection manager is shut down on every exit.
 */
package com.evvevik.snapshot;

import android.util.Log;

import com.evvevik.dispatch.ErrorListenerRegistry;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.endpoints.config.AppConfig;
import com.evvevik.net.request.ApiRequest;
import com.evvevik.net.request.XmlResponseHandler;
import com.evvevik.net.request.query.EmptyRequest;
import com.evvevik.net.request.query.QuoteRequest;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.quote.xml.FieldMapXmlHandler;
import com.evvevik.quote.xml.QuoteFeedHandler;
import com.evvevik.quote.xml.QuoteXmlHandler;
import com.evvevik.quote.xml.QuoteXmlHandler2;
import com.evvevik.quote.xml.QuoteXmlHandler3;
import com.evvevik.quote.xml.QuoteXmlHandler4;
import com.evvevik.quote.xml.QuoteXmlHandler5;
import com.evvevik.quote.xml.QuoteXmlHandler6;
import com.evvevik.quote.xml.QuoteXmlParser;
import com.evvevik.quote.xml.ResponseHandler;
import com.evvevik.quote.xml.StockListParser;
import com.evvevik.quote.xml.StockQuoteHandler;
import com.evvevik.quote.xml.StockQuoteParser;
import com.evvevik.quote.xml.StockQuoteXmlHandler;
import com.evvevik.quote.xml.StockXmlHandler;
import com.evvevik.quote.xml.StockXmlParser;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;

/** HTTP snapshot quote task */
public final class SnapshotQuoteTask implements Runnable
{
	private String url = null;				// service API URL
	private int msgId = -1;					// snapshot message ID
	/**
	 * A value of zero or less makes run fall back to the default ports 80 and 443.
	 */
	private int port = -1;					// snapshot port number
	
	/**
	 * Only message IDs 100011 and 100002 fill this; it stays null for every other ID.
	 */
	private String code = null;				// optional ID code
	private final Byte mode;				// optional request status
	
	/** Creates a snapshot quote task under a request */
	public SnapshotQuoteTask( ApiRequest request )
	{
		url = request.toString();
		msgId = request.getRequestId();
		port = request.getErrorCode();
		
		// These casts assume the request subclass matches its ID; a mismatched request throws
		// ClassCastException here.
		if( msgId == 100011 )
			code = ((EmptyRequest) request).getContent();
		else if( msgId == 100002 )
			code = ((QuoteRequest) request).getSymbol();
		
		if( request.getStatus() != null )
			mode = request.getStatus();
		else
			mode = null;
	}
	
	@Override
	public final void run()
	{
		ClientConnectionManager connectionManager = null;
		
		try
		{
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			
			// A positive port applies to both schemes, so plain and TLS requests target the same
			// port.
			if( port > 0 )
			{
				schemeRegistry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 
						port ));
				schemeRegistry.register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 
						port ));
			}
			else
			{
				schemeRegistry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 
						80 ));
				schemeRegistry.register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 
						443 ));
			}
			
			HttpParams httpParameters = new BasicHttpParams();
			
			HttpProtocolParams.setVersion( httpParameters, HttpVersion.HTTP_1_1 );
			HttpProtocolParams.setContentCharset( httpParameters, "UTF-8" );
			HttpProtocolParams.setUserAgent( httpParameters, "MH_Android" );
			
			// The connect timeout comes from the config's batchLimit and the read timeout from
			// timeoutMillis, both in milliseconds. The config object must be an ApiEndpoints.
			HttpConnectionParams.setConnectionTimeout( httpParameters, 
					((ApiEndpoints) AppConfig.getInstance().getConfig()).batchLimit );
			HttpConnectionParams.setSoTimeout( httpParameters, 
					((ApiEndpoints) AppConfig.getInstance().getConfig()).timeoutMillis );
			
			// Each run gets its own manager and client; the finally block shuts the manager down
			// to release its connections.
			connectionManager = new ThreadSafeClientConnManager( 
					httpParameters, schemeRegistry );
			
			HttpClient client = new DefaultHttpClient( connectionManager, httpParameters );
			HttpGet getQuote = new HttpGet( url );
			
			HttpResponse response = client.execute( getQuote );
			
			// Only statuses 200 through 207 are parsed; any other status ends the task silently,
			// with no listener notified.
			if( response.getStatusLine().getStatusCode() >= HttpStatus.SC_OK && 
				response.getStatusLine().getStatusCode() <= HttpStatus.SC_MULTI_STATUS )
			{
				XmlResponseHandler handler;
				
				// The response body stream is wrapped for SAX parsing by the handler chosen below.
				InputSource in = new InputSource( response.getEntity().getContent() );
				
				// pick the response parser by message ID
				switch( msgId )
				{
					case 100003:
						handler = new StockQuoteXmlHandler( in );
						break;
					case 100004:
						handler = new StockXmlParser( in );
						break;
					case 100005:
						handler = new QuoteXmlParser( in );
						break;
					case 100011:
						
						if( code != null )
							handler = new ResponseHandler( in, code );
						else
							handler = new ResponseHandler( in );
						
						break;
					case 100006:
						handler = new QuoteXmlHandler( in );
						break;
					case 100007:
						handler = new StockXmlHandler( in );
						break;
					case 100009:
						handler = new FieldMapXmlHandler( in );
						break;
					case 100010:
						handler = new ResponseHandler( in );
						break;
					case 100012:
						handler = new StockQuoteParser( in );
						break;
					case 100013:
						handler = new QuoteXmlHandler3( in );
						break;
					case 100014:
						handler = new QuoteXmlHandler2( in );
						break;
					case 100015:
						handler = new QuoteXmlHandler4( in );
						break;
					case 100017:
						handler = new QuoteXmlHandler5( in );
						break;
					case 100018:
						handler = new QuoteXmlHandler6( in );
						break;
					case 100002:
					case 100016:
					case 100020:
						
						// Code is non-null here only for 100002, so 100016 and 100020 always take
						// the two-argument constructor.
						if( code != null )
							handler = new AccountSession( in, msgId, code );
						else
							handler = new AccountSession( in, msgId );
						
						break;
					case 100019:
						handler = new StockQuoteHandler( in );
						break;
					case 100021:
						handler = new StockListParser( in );
						break;
					case 100022:
						handler = new QuoteFeedHandler( in, "SH" );
						break;
					case 100008:
						handler = new QuoteFeedHandler( in, "HK" );
						break;
					default:
						
						// An unmapped ID is logged and dropped; returning inside try still runs
						// the finally shutdown.
						Log.w( "SNAPSHOT QUOTE WARNING", "UNKNOWN MSG ID: " + msgId );
						
						return;
				}
				
				// A status from the request takes precedence over the plain result path, so a
				// handler receives exactly one of the two calls.
				if( mode != null )
					handler.applyStatus( mode );
				else
					handler.onResult();
			}
		}
		catch( ConnectTimeoutException exception )
		{
			// Both timeout types are IOException subclasses, so their catch blocks must precede
			// the IOException catch, which would otherwise swallow them.
			exception.printStackTrace();
			
			ErrorListenerRegistry.getInstance().clearListeners();
		}
		catch( SocketTimeoutException exception )
		{
			exception.printStackTrace();
			
			ErrorListenerRegistry.getInstance().pruneListeners();
		}
		catch( IOException exception )
		{
			exception.printStackTrace();
			
			ErrorListenerRegistry.getInstance().refreshListeners();
		}
		catch( Exception exception )
		{
			// Any other failure, including a ClassCastException from the constructor-side
			// assumptions or a parser error, gets the same refresh as an I/O error.
			exception.printStackTrace();
			
			ErrorListenerRegistry.getInstance().refreshListeners();
		}
		finally
		{
			// Null when the failure happened before the manager was built, such as in scheme or
			// config setup.
			if( connectionManager != null )
				connectionManager.shutdown();
		}
	}
}
