/*
 * Downloads one chart image for a stock over HTTP and hands it to the UI as a BitmapDrawable. The
 * constructor builds the full request URL once. run opens the connection, decodes the stream and
 * posts the drawable in a Message to the quote handler. A failure during the download instead
 * posts an ErrorCodeException to the error handler, so a run ends by posting to one handler or the
 * other.
 */
package com.evvevik.gui.bmp.quote.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import com.evvevik.d.config.ChartConfig;
import com.evvevik.gui.bmp.quote.handler.QuoteHandler;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.util.helper.AndroidHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ChartBitmapLoader
  implements Runnable
{
  private URL url;
  private QuoteHandler handler = null;
  private ResultHandler errorHandler = null;
  private String stockId;
  private Bitmap bitmap;
  private InputStream stream;
  private boolean ready = true;
  private boolean running;
  private String baseUrl = ChartConfig.chartImageUrl;
  private int width;
  private int height;
  private String widthPx;
  private String heightPx;
  private String period;
  private String chartMode;
  
  public ChartBitmapLoader(String stockId, String chartType, QuoteHandler handler, ResultHandler errorHandler, Context context, int width, int height)
  {
    this.width = width;
    this.height = height;
    // The requested image size is fixed at 285 by 115 dp, converted to pixels for this device; the
    // width and height arguments do not enter the URL.
    this.widthPx = String.valueOf(AndroidHelper.dpToPx(context, 285.0F));
    this.heightPx = String.valueOf(AndroidHelper.dpToPx(context, 115.0F));
    
    this.stockId = stockId;
    this.bitmap = null;
    this.handler = handler;
    this.errorHandler = errorHandler;
    this.running = true;
    this.period = "1000101";
    this.chartMode = "1";
    try
    {
      // The stock id is zero-padded to five digits, so "5" becomes sid=00005. If the id is not
      // numeric, url stays null, and run later fails and reports through the error handler.
      this.url = new URL(this.baseUrl + "sid=" + String.format("%05d", new Object[] { Integer.valueOf(Integer.parseInt(this.stockId)), Integer.valueOf(10) }) + "&cmode=" + this.chartMode + "&cperiod=" + String.valueOf(this.period) + "&ctype=999&cwidth=" + this.widthPx + "&cheight=" + this.heightPx + "&fsize=" + 12 + "&lang=" + 1 + "&vol=" + 0 + "&tstyle=" + 1 + "&mChart1=" + chartType + "&m1p1=" + 14 + "&cr=" + 108);
    }
    catch (MalformedURLException e)
    {
    }
    catch (NumberFormatException e) {}
  }
  
  public final void run()
  {
    // The loop body runs at most once: success breaks out, and any failure clears running.
    while (this.running == true) {
      try
      {
        Object current = (HttpURLConnection)this.url.openConnection();
        ((HttpURLConnection)current).connect();
        this.stream = ((HttpURLConnection)current).getInputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        this.bitmap = BitmapFactory.decodeStream(this.stream, null, options);
        current = new BitmapDrawable(this.bitmap);
        Message message = Message.obtain();
        message.obj = current;
        this.handler.sendMessage(message);
        // The drawable in the message still holds the bitmap; only this loader's own reference is
        // dropped.
        this.bitmap = null;
        System.gc();
        // One successful download is enough
        break;
      }
      catch (IOException e)
      {
        this.running = false;
        sendError();
      }
      catch (Exception e)
      {
        this.running = false;
        sendError();
      }
    }
  }
  
  private void sendError()
  {
    Object error = new ErrorCodeException(10002);
    Message message = Message.obtain();
    message.obj = error;
    this.errorHandler.sendMessage(message);
  }
}
