/*
 * Runs one HTTP GET for a request, picks an XML parser by the request's type code, and lets that
 * parser publish its result. The URL and type are taken in the constructor, so run can execute
 * later on another thread. A status from 200 to 207 leads to parsing. Other statuses, connect
 * timeouts, socket timeouts and other failures are each reported through HttpErrorDispatcher. Each
 * run builds its own connection manager and shuts it down in finally.
 */
package com.evvevik.f.net;

import com.evvevik.core.protocol.UrlRequest;
import com.evvevik.core.protocol.XmlResponseHandler;
import com.evvevik.f.e.parse.AuthInfoParser;
import com.evvevik.f.e.parse.GroupListHandler;
import com.evvevik.f.e.parse.ResultParser;
import com.evvevik.f.e.parse.TimeIpHandler;
import com.evvevik.f.e.parse.TokenResponseParser;
import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.f.manager.HttpErrorDispatcher;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;

public final class ResponseTask implements Runnable {

	private final String url;
	private final int responseType;

	public ResponseTask(final UrlRequest request) {
		// The URL string is captured here, so later changes to the request do not affect the task.
		url = request.toString();
		responseType = request.getRequestType();
	}

	public final void run() {
		ThreadSafeClientConnManager connectionManager = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUserAgent(params, "Android");
			// The timeouts are read on every run. If the config is not a ServiceConfig, the cast
			// throws and the error ends up as a server error.
			HttpConnectionParams.setConnectionTimeout(params, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).connectTimeout);
			HttpConnectionParams.setSoTimeout(params, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).socketTimeout);

			// The schemes are registered as SnapshotQuoteTask does, so the platform's SSL socket
			// factory is taken through its plain SocketFactory side.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
			HttpClient client = new DefaultHttpClient(connectionManager, params);
			HttpResponse response = client.execute(new HttpGet(url));

			// Only statuses 200 to 207 inclusive count as success. A 301 or 404, for example, is
			// reported as a server error.
			if (response.getStatusLine().getStatusCode() >= 200 &&
					response.getStatusLine().getStatusCode() <= 207) {
				// responses of type 110104 carry nothing to parse
				if (responseType != 110104) {
					// Each parser parses in its own constructor, so the body is read as soon as a
					// case matches. An unlisted type leaves parser null and the body unread.
					InputSource is = new InputSource(response.getEntity().getContent());
					XmlResponseHandler parser = null;
					switch (responseType) {
					case 110002:
						parser = new TokenResponseParser(is);
						break;
					case 110102:
						parser = new AuthInfoParser(is);
						break;
					case 110103:
						parser = new ResultParser(is);
						break;
					case 110202:
						parser = new GroupListHandler(is);
						break;
					case 110204:
						parser = new TimeIpHandler(is);
						break;
					}
					if (parser != null) {
						// handleResult publishes what the constructor has already parsed.
						parser.handleResult();
					}
				}
			} else {
				HttpErrorDispatcher.getInstance().reportServerError();
			}
		} catch (ConnectTimeoutException ex) {
			// Both timeout catches must stay ahead of the IOException catch, because both types
			// are IOExceptions and would otherwise be reported as server errors.
			HttpErrorDispatcher.getInstance().reportConnectionError();
		} catch (SocketTimeoutException ex) {
			HttpErrorDispatcher.getInstance().reportTimeoutError();
		} catch (IOException ex) {
			ex.printStackTrace();
			HttpErrorDispatcher.getInstance().reportServerError();
		} catch (Exception ex) {
			ex.printStackTrace();
			HttpErrorDispatcher.getInstance().reportServerError();
		} finally {
			if (connectionManager != null) {
				// connectionManager is still null if setup failed before it was built, which is
				// why this null check is needed.
				connectionManager.shutdown();
			}
		}
	}
}
