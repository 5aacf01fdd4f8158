/*
 * A Runnable that requests a URL and reports the HTTP status back through a CallbackHandler. run
 * obtains a Message, puts the status code in what and the URL in obj, and sends it, so the handler
 * can tell which URL a given code belongs to.
 */
package com.evvevik.gui.streamer.brightsmart.task;

import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import com.evvevik.gui.streamer.brightsmart.handler.CallbackHandler;

public final class ResponseCodeChecker
  implements Runnable
{
  CallbackHandler handler;
  private String url;
  
  public ResponseCodeChecker(CallbackHandler handler, String url)
  {
    this.handler = handler;
    this.url = url;
  }
  
  public final void run()
  {
    Message message = Message.obtain();
    // what carries the status, for example 200 for a reachable page. It is also 404 whenever an
    // exception occurred, so the handler cannot tell a real 404 from a failed request.
    message.what = fetchResponseCode();
    message.obj = url;
    handler.sendMessage(message);
  }
  
  // Returns the HTTP status code of the url, or 404 if it cannot be reached
  private int fetchResponseCode()
  {
    HttpClient client = new DefaultHttpClient();
    client.getParams().setIntParameter("http.connection.timeout", 300000);
    client.getParams().setIntParameter("http.socket.timeout", 300000);
    try
    {
      URL target = new URL(url);
      HttpURLConnection con = (HttpURLConnection)target.openConnection();
      // The connect and read timeouts are each 300000 ms, which is five minutes. A stalled server
      // can block this call that long before the resulting IOException yields 404.
      con.setConnectTimeout(300000);
      con.setReadTimeout(300000);
      return con.getResponseCode();
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    catch (IOException e1)
    {
      e1.printStackTrace();
    }
    return 404;
  }
}
