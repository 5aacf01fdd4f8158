/*
 * Sends a validation request by HTTP GET and updates SessionManager from the plain-text reply.
 * setUrl has to be called before run, because with a null URL execute throws and the error is only
 * printed. The body is read as UTF-8 and trimmed. A body containing "ST" together with either
 * marker resets the session, and any other body is read as an integer error code. Statuses outside
 * 200 to 207 and any exception leave the session unchanged.
 */
package com.evvevik.f.net;

import com.evvevik.request.ValidateRequest;
import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.f.manager.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class UrlFetchTask implements Runnable {

	private String url = null;

	public final void setUrl(final ValidateRequest request) {
		// The URL is kept until the next setUrl call, so the same task can run again with it.
		url = request.toString();
	}

	public final void run() {
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUserAgent(params, "Android");
			HttpConnectionParams.setConnectionTimeout(params, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).connectTimeout);
			HttpConnectionParams.setSoTimeout(params, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).socketTimeout);

			HttpClient client = new DefaultHttpClient(params);
			HttpResponse response = client.execute(new HttpGet(url));

			if (response.getStatusLine().getStatusCode() >= 200 &&
					response.getStatusLine().getStatusCode() <= 207) {
				String responseContent = readStream(response.getEntity().getContent()).trim();
				if (responseContent.contains("ST") && (responseContent.contains("MTValidate-Android") || responseContent.contains("DEFAULT_USER"))) {
					// reset the session
					SessionManager.getInstance().resetState();
				} else {
					// -1 is used when the body is not a plain integer. "401" gives 401, while
					// "abc" or an empty body gives -1.
					int errorCode = -1;
					try {
						errorCode = Integer.valueOf(responseContent);
					} catch (Exception e) {
					}
					SessionManager.getInstance().handleErrorCode(errorCode);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns "" for a null stream. If a read fails, the error is printed and the text read so far
	 * is returned, and the stream is closed either way.
	 */
	private static String readStream(InputStream is) throws IOException {
		String content = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				is.close();
			}
			content = writer.toString();
		}
		return content;
	}
}
