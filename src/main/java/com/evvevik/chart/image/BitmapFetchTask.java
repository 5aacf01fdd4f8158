/*
 * Fetches an image over HTTP or HTTPS on whatever thread runs it, and passes the decoded bitmap to
 * BitmapListenerRegistry. The constructor takes the query parameters, keeps the "sid" value and
 * reads the base URL from the chart configuration. run gets a server time, falling back to the
 * local clock, and hashes it between two fixed salt strings with MD5 to form a key. It then sends
 * the time, the key and every parameter in the query string. A 2xx response is decoded and
 * dispatched; a non-2xx status, an undecodable body or an exception goes to
 * HttpErrorListenerRegistry through a method chosen by the kind of failure.
 */
package com.evvevik.chart.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvevik.chart.config.ChartConfig;
import com.evvevik.chart.registry.ChartRegistry;
import com.evvevik.chart.dispatch.BitmapListenerRegistry;
import com.evvevik.chart.dispatch.HttpErrorListenerRegistry;
import com.evvevik.chart.xml.handler.TimeXmlHandler;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public final class BitmapFetchTask
  implements Runnable
{
  /**
   * Taken from the chart config's imageChartUrl in the constructor.
   */
  private String baseUrl = null;
  /**
   * Used twice per run: first for the salted text to hash, then cleared and reused for the request
   * URL.
   */
  private StringBuffer urlBuilder = null;
  private HashMap<String, String> params = null;

  /**
   * Set to 10 by the constructor and passed with the bitmap so listeners can tell which request it
   * answers.
   */
  private byte requestId = -1;
  private byte requestType = -1;
  /**
   * Copied from the "sid" parameter; the same value also reaches the query string through params.
   */
  private String sessionId = null;

  public final void run()
  {
    try
    {
      String serverTime = fetchServerTime();

      // the request key is the MD5 of the salted server time
      this.urlBuilder.append("SALT_PREFIX");
      this.urlBuilder.append(serverTime);
      this.urlBuilder.append("SALT_SUFFIX");

      String md5Text = md5Hex(this.urlBuilder.toString());
      // Clearing here is what keeps the salt text out of the URL built next.
      this.urlBuilder.setLength(0);

      this.urlBuilder.append(this.baseUrl);

      // The URL takes the form base?t=<time>&key=<md5>&k1=v1..., with parameters appended as given
      // in HashMap iteration order.
      this.urlBuilder.append("?");
      this.urlBuilder.append("t");
      this.urlBuilder.append("=");
      this.urlBuilder.append(serverTime);
      this.urlBuilder.append("&");
      this.urlBuilder.append("key");
      this.urlBuilder.append("=");
      this.urlBuilder.append(md5Text);
      if (this.params.size() > 0)
      {
        this.urlBuilder.append("&");
        Iterator localIterator = this.params.keySet().iterator();
        while (localIterator.hasNext())
        {
          String key = (String)localIterator.next();
          this.urlBuilder.append(key);
          this.urlBuilder.append("=");
          this.urlBuilder.append((String)this.params.get(key));
          // Puts "&" only between parameters, so the URL never ends with one.
          if (localIterator.hasNext()) {
            this.urlBuilder.append("&");
          }
        }
      }
      URL url = new URL(this.urlBuilder.toString());
      HttpURLConnection httpUrlConnection = null;
      // Only http and https are handled; any other protocol leaves the connection null, and the
      // throw below reaches the generic catch.
      if ("https".equals(url.getProtocol())) {
        httpUrlConnection = (HttpsURLConnection)url.openConnection();
      } else if ("http".equals(url.getProtocol())) {
        httpUrlConnection = (HttpURLConnection)url.openConnection();
      }
      if (httpUrlConnection == null) {
        throw new Exception();
      }
      httpUrlConnection.connect();
      // Any status outside 200 to 299, e.g. 404, reports through scanListenersAgain and returns
      // without reading the body.
      if ((httpUrlConnection.getResponseCode() < 200) || (httpUrlConnection.getResponseCode() >= 300))
      {
        HttpErrorListenerRegistry errorRegistry = HttpErrorListenerRegistry.getInstance();
        httpUrlConnection.getResponseCode();
        errorRegistry.scanListenersAgain();
        return;
      }
      // A sample size of 1 decodes the image at full size.
      BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
      bitmapOptions.inJustDecodeBounds = false;
      bitmapOptions.inSampleSize = 1;
      Bitmap bitmap = BitmapFactory.decodeStream(httpUrlConnection.getInputStream(), null, bitmapOptions);
      // decodeStream gives null when the body is not a decodable image, and that case is reported
      // as an error.
      if (bitmap != null) {
        BitmapListenerRegistry.getInstance().dispatchBitmap(this.requestId, bitmap);
      } else {
        HttpErrorListenerRegistry.getInstance().scanListenersAgain();
      }
      return;
    }
    catch (ClientProtocolException e)
    {
      // A protocol error is only logged and no listener is told.
      e.printStackTrace();
    }
    catch (ConnectTimeoutException e)
    {
      // Connect timeouts call scanListeners, read timeouts scanListenersOnce, and other I/O or any
      // other failure scanListenersAgain; the timeout catches come first because both are
      // subclasses of IOException.
      e.printStackTrace();
      HttpErrorListenerRegistry.getInstance().scanListeners();
    }
    catch (SocketTimeoutException e)
    {
      e.printStackTrace();
      HttpErrorListenerRegistry.getInstance().scanListenersOnce();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      HttpErrorListenerRegistry.getInstance().scanListenersAgain();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      HttpErrorListenerRegistry.getInstance().scanListenersAgain();
    }
  }

  // falls back to the local clock when the server time cannot be fetched
  private static String fetchServerTime()
  {
    // Uses the TimeMillis text that TimeXmlHandler reads from the time service; on any exception
    // it uses the local clock in epoch milliseconds instead.
    String serverTime = null;
    try
    {
      TimeXmlHandler handler = new TimeXmlHandler();
      serverTime = (String)handler.parse("https://xml.vendor.example/Xml/StaticInfo/GetTime.ashx");
    }
    catch (Exception e)
    {
      Calendar cal;

      serverTime = String.valueOf((cal = Calendar.getInstance()).getTimeInMillis());
    }
    return serverTime;
  }

  /**
   * Gives 32 lowercase hex digits; adding 256 to each byte forces three digits before the first is
   * dropped, e.g. 0x0A gives 266, then "10a", then "0a". Returns "" if MD5 or UTF-8 is
   * unavailable.
   */
  private static String md5Hex(String text)
  {
    String result = "";
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] hash = md.digest(text.getBytes("UTF-8"));

      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < hash.length; i++) {
        hexString.append(Integer.toString((hash[i] & 0xFF) + 256, 16).substring(1));
      }
      result = hexString.toString();
    }
    catch (NoSuchAlgorithmException e) {
    }
    catch (UnsupportedEncodingException e) {
    }
    return result;
  }

  /**
   * params must not be null, because it is read here and iterated in run; the config lookup must
   * yield a ChartConfig for the cast to succeed.
   */
  public BitmapFetchTask(HashMap<String, String> params) throws LibraryNotLoadedException
  {
      this.urlBuilder = new StringBuffer();
    this.urlBuilder.setLength(0);
    this.params = params;
    this.requestId = 10;
    this.requestType = 1;

    if(this.params.get("sid") != null) {
      this.sessionId = this.params.get("sid");
    } else {
      this.sessionId = null;
    }

    ChartConfig config = (ChartConfig) ChartRegistry.getInstance().getConfig();
    this.baseUrl = config.imageChartUrl;
  }
}
