/*
 * Downloads an image over HTTP, decodes it into a Bitmap, optionally turns it a quarter turn, and
 * delivers it through ListenerDispatcher. If the task has a stock code, the drawable goes into a
 * StockCache ImageEntry sent to notifyChart; otherwise the bare drawable goes to notifyImage.
 * setStockCode has to be called before run for the cache path to apply.
 */
package com.evvevik.d.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.evvevik.marketdata.cache.StockCache;
import com.evvevik.d.config.ChartConfig;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.d.model.ImageEntry;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ImageLoaderTask implements Runnable {

	private boolean autoRepeat = true;
	private String imageUrl = null;
	private boolean rotateRight = false;
	private boolean rotate = false;
	private boolean keepRunning = true;
	private boolean throttled = false;
	private Integer stockId = null;
	private String stockCode = null;
	
	public ImageLoaderTask(boolean autoRepeat, String url) {
		this.autoRepeat = autoRepeat;
		this.imageUrl = url;
		// throttled is fixed at false here and has no setter, so keepRunning ends up false and run
		// makes a single pass.
		throttled = false;
		rotate = false;
		rotateRight = false;
		// the loop only repeats when throttled
		if (throttled) {
			keepRunning = true;
		} else {
			keepRunning = false;
		}
	}
	
	public final void setStockCode(String stock) {
		this.stockCode = stock;
		stockId = null;
	}

	@Override
	public final void run() {
		try {
			URL url;
			HttpURLConnection conn;
			BufferedInputStream in;
			BitmapFactory.Options options;
			Bitmap bitmap;
			BitmapDrawable drawable;
			
			do {
				url = new URL(imageUrl);
				conn = (HttpURLConnection)url.openConnection(); 
				in = null;
				// The finally closes the stream and disconnects even when decoding throws; in is
				// null-checked because getInputStream can throw before it is assigned.
				try {
					in = new BufferedInputStream(conn.getInputStream(), 2048);
					
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					bitmap = BitmapFactory.decodeStream(in, null, options);
				} finally {
					if (in != null) {
						in.close();
					}
					conn.disconnect();
				}
				// decodeStream returns null for data it cannot decode; in that case nothing is
				// delivered.
				if (bitmap != null) {
					Matrix matrix;
					Bitmap rotated;
					
					int height = bitmap.getHeight();
					int width = bitmap.getWidth();
					matrix = new Matrix();
					if (rotate) {
						if (rotateRight) {
							matrix.postRotate(90);
						} else {
							matrix.postRotate(-90);
						}
					}
					rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					drawable = new BitmapDrawable(rotated);
					// The id is tried before the code and has to be positive, so an id of 0 or
					// below falls through to the code check.
					if (stockId != null && stockId.intValue() > 0) {
						ImageEntry entry = StockCache.getInstance().getById(stockId.intValue());
						entry.setImage(drawable);
						deliverResult(entry);
					} else if (stockCode != null && !"".equals(stockCode)) {
						ImageEntry entry = StockCache.getInstance().getByName(stockCode);
						entry.setImage(drawable);
						deliverResult(entry);
					} else {
						deliverResult(drawable);
					}
					// When throttled, the thread yields and then sleeps cacheDurationMs (60,000 ms
					// by default) before the next pass; an interrupt during the sleep ends the
					// loop.
					if (throttled) {
						Thread.yield();
						
						try {
							Thread.sleep(ChartConfig.cacheDurationMs);
						} catch (InterruptedException e) {
							keepRunning = false;
						}
					}
				}
			} while (keepRunning);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes by runtime type: an ImageEntry goes to notifyChart and a BitmapDrawable to
	 * notifyImage; any other object, null included, is dropped.
	 */
	private static void deliverResult(Object obj) {

		if (obj instanceof ImageEntry) {
			ListenerDispatcher.getInstance().notifyChart((ImageEntry)obj);
		} else if (obj instanceof BitmapDrawable) {
			ListenerDispatcher.getInstance().notifyImage((BitmapDrawable) obj);
		}
	}
}
