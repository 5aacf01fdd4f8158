/*
 * Repeatedly downloads a fixed-size chart image for one stock and posts it as a BitmapDrawable to
 * an ActivityHandler. The URL is built once in the constructor, using a 285x115 dp size converted
 * to pixels and the caller's b as the mChart1 value. run() then fetches it every 10 seconds until
 * stop() clears the flag or an exception occurs, which stops the loop and sends error code 10002
 * to the error handler.
 */
package com.evvevik.gui.streamer.quote.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import com.evvevik.d.config.ChartConfig;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.streamer.quote.handler.ActivityHandler;
import com.evvevik.util.helper.AndroidHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loading the latest chart image in Quote Page
 * 
 */
public final class PeriodicChartLoader implements Runnable {

	private URL url;
	
	private InputStream stream;
	
	private boolean active;
	
	private String chartMode;
	
	private String baseUrl = ChartConfig.chartImageUrl;
	
	private String stockId;
	
	private Bitmap bitmap;
	
	private String widthParam;
	
	private String heightParam;
	
	private ActivityHandler target = null;
	
	private ResultHandler errorTarget = null;
	
	private boolean repeat = true;
	
	private String indicators;
	
	/**
	 * Stored but not used in the request; the size sent comes from widthParam and heightParam.
	 */
	private int width;
	
	private int height;
	
	public PeriodicChartLoader(String id, String b, ActivityHandler h, ResultHandler errHandler, Context context, int w, int hgt){

		width = w;
		height = hgt;
		widthParam = String.valueOf(AndroidHelper.dpToPx(context, 285.0F));
		heightParam = String.valueOf(AndroidHelper.dpToPx(context, 115.0F));
		
		stockId = id;
		bitmap = null;
		target = h;
		errorTarget = errHandler;
		active = true;
		indicators = "1000101";
		chartMode = "1";
		
		// A non-numeric id or a malformed base URL is swallowed here and leaves url null, so the
		// first pass of run() throws NullPointerException and reports an error.
		try {
			url = new URL(baseUrl + "sid=" + String.format("%05d", Integer.parseInt(stockId), 10) + "&cmode=" + chartMode + "&cperiod=" + String.valueOf(indicators) + "&ctype=999" + "&cwidth=" + widthParam + "&cheight=" + heightParam + "&fsize=12&lang=1&vol=0&tstyle=1&mChart1=" + b + "&m1p1=14&cr=108");
		} catch (NumberFormatException e) {	
		} catch (MalformedURLException e) {
		}
	}
		
	@Override
	public final void run() {		
		while(active){
			try {
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				
				stream	=	connection.getInputStream();			
				
				BitmapFactory.Options	options	=	new	BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				
				bitmap = BitmapFactory.decodeStream(stream,null,options);
				// Close and disconnect run only on success; if decoding throws, they are skipped
				// and the exception goes to the catches below.
				stream.close();
				connection.disconnect();
				BitmapDrawable draw	=	new BitmapDrawable(bitmap);

				Message msg = Message.obtain();
				msg.obj = draw;
				target.sendMessage(msg);
				bitmap = null;
				System.gc();

				// repeat starts true and nothing in this class changes it, so the loop ends only
				// through the active flag.
				if (!repeat) {
					break;
				} else {
					// Waits 10 * 1000 = 10000 ms before the next fetch; stop() takes effect only
					// after this sleep ends.
					Thread.sleep(Long.valueOf("10").longValue() * 1000);
				}
			} catch (IOException e) {		
				active = false;
				reportError();
			} catch (InterruptedException e) {
				active = false;
				reportError();
			} catch (Exception e) {
				active = false;
				reportError();
			}
		}	
	}

	private void reportError() {
		ErrorCodeException error = new ErrorCodeException(10002);
		Message msg = Message.obtain();
	    msg.obj = error;		     
	    errorTarget.sendMessage(msg);
	}
	
	public final void stop(){
		active = false;
	}
	
}
