/*
 * Fetches a stock chart image over HTTP on a background thread, turns it 90 degrees and posts it
 * as a BitmapDrawable to a QuoteDataHandler, whose handleMessage then runs on that handler's
 * looper thread. The request size comes from the default display with width and height swapped,
 * and the language comes from the default locale. While the local hour is 10 to 15, the loop
 * fetches again every minute; outside that window it stops after one image. Any exception ends the
 * loop and sends error code 10002 to the error handler, and stop() only clears the flag that is
 * checked before each pass.
 */
package com.evvevik.gui.streamer.quote.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.evvevik.d.config.ChartConfig;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.streamer.quote.handler.QuoteDataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * Runnable that loads the chart image from the chart URL, rotates it and posts it to a handler
 * 
 */
public final class ChartImageLoader implements Runnable {

	private URL url;
	
	private String stockCode;
	
	private Context context;
	
	/**
	 * Cleared by stop(), by the hour check or by any caught exception, and read only at the top of
	 * each pass, so a pending 60-second sleep still runs to its end.
	 */
	private boolean running;
	
	private QuoteDataHandler resultHandler = null;
	
	private ResultHandler errorTarget = null;
	
	private Bitmap bitmap;
	
	private InputStream stream;
	
	/**
	 * Passed unchanged as the cperiod query value.
	 */
	private int period;
	
	private boolean rotateClockwise;
	
	private boolean compactMode;
	
	public ChartImageLoader(final Context ctx, final QuoteDataHandler returnToHandler, final ResultHandler errHandler, final String stock_code, final boolean rotate, final boolean compactmode, final int priod){
		context = ctx;
		stockCode = stock_code;
		resultHandler = returnToHandler;
		rotateClockwise = rotate;
		running = true;
		url = null;
		bitmap = null;
		stream = null;
		period = priod;			
		compactMode = compactmode;
		errorTarget = errHandler;
	}
		
	@Override
	public final void run(){
		while(running){
			try {
				String languageId = "0";

				// Locale.equals needs both language and country to match, so zh_TW gives 1, zh_CN
				// gives 2, and any other locale, including plain zh, keeps 0.
				if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)){
					languageId = "1";
				} else if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)){
					languageId = "2";
				}
				
				
				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

				// Width and height are swapped because the chart is requested in the other
				// orientation and rotated after decoding.
				int height = display.getWidth();
				int width = display.getHeight();

				String mode;
				if(compactMode){
					mode = "1";
				} else {
					mode = "2";
				}
				
				// The stock code is zero-padded to five digits, so "5" becomes "00005"; a
				// non-numeric code throws NumberFormatException, which ends the loop with an error
				// report. On a 480x800 display the query asks for cwidth=805 and cheight=480.
				url = new URL(ChartConfig.chartImageUrl + "sid=" + String.format("%05d", Integer.parseInt(stockCode), 10) + "&cmode=" + mode + "&cperiod=" + String.valueOf(period) + "&ctype=6" + "&cwidth=" + (width + 5) + "&cheight=" + height + "&fsize=13" +  "&lang=" + languageId + "&vol=1&tstyle=2&cr=108");
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try {
					connection.setDoInput(true);
					connection.connect();
					
					stream = connection.getInputStream();			
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					
					bitmap =BitmapFactory.decodeStream(stream,null,options);
				} finally {
					if(stream != null){
						stream.close();
						stream = null;
					}
					connection.disconnect();
				}
				WeakReference<Bitmap> wr_bitmap =new WeakReference<Bitmap> (bitmap); 
				
				// decodeStream returns null for data it cannot decode, and the
				// NullPointerException thrown here then falls into the generic catch.
				int original_weght 	= wr_bitmap.get().getHeight();
				int original_height	= wr_bitmap.get().getWidth();
				int weght = height;
				int thehght = width;
				
				Matrix mtx = new Matrix();
				if(rotateClockwise){
					mtx.postRotate(90);						//rotate clock-wise
				} else {
					mtx.postRotate(-90);					//rotate anti clock-wise
				}
				// Each factor divides a decoded dimension by a display dimension; for an 805x480
				// bitmap on a 480x800 display they are 805/480 ≈ 1.68 and 480/800 = 0.6.
				float scaleWidth = ((float) original_height) / weght;
				float scaleHeight = ((float) original_weght) / thehght;
				mtx.postScale(scaleWidth, scaleHeight);
				
				Bitmap rotatedBmp=Bitmap.createBitmap(wr_bitmap.get(), 0, 0, original_height, original_weght, mtx, true);
				WeakReference<Bitmap> wr_rotatedBmp = new WeakReference<Bitmap>(rotatedBmp );	
				BitmapDrawable draw	=	new BitmapDrawable(wr_rotatedBmp.get());

				Message msg = Message.obtain();
				msg.obj = draw;
				
				resultHandler.sendMessage(msg);					
				
				// Only the decoded bitmap is recycled; the rotated one is still referenced by the
				// drawable already sent.
				bitmap.recycle();
				
				wr_bitmap.clear();
				wr_rotatedBmp.clear();
				
				bitmap=null;

				Thread.currentThread();
				Thread.sleep(3); 
				System.gc();	
				Thread.currentThread();
				Thread.sleep(3);
				
				// Calendar.getInstance uses the device's default time zone, so the hour window
				// follows local time.
				Calendar cal = Calendar.getInstance();					
				//Keep refreshing every minute between 10:00 and 16:00, otherwise stop.
				if(cal.get(Calendar.HOUR_OF_DAY) < 16 && cal.get(Calendar.HOUR_OF_DAY) >= 10){						
					Thread.yield();
					Thread.sleep(60000);
				} else {
					running = false;
				}
			} catch (MalformedURLException e) {
				running = false;
				reportError();
			} catch (IOException e) {
				running = false;
				reportError();
			} catch (NumberFormatException e) {
				running = false;
				reportError();
			} catch (InterruptedException e) {
				running = false;
				reportError();
			} catch (Exception e) {
				running = false;
				reportError();				
			}
		} //end of while loop
	} //end of run method
		
	public final void stop(){
		running = false;
	}
	
	private void reportError() {
		ErrorCodeException error = new ErrorCodeException(10002);
		Message msg = Message.obtain();
	     msg.obj = error;
	     
	     errorTarget.sendMessage(msg);
	}
}
