/*
 * Downloads a chart image for one stock on a background thread, turns it a quarter turn, scales
 * it, and hands it to a Handler as a BitmapDrawable. The loop in run repeats the download after
 * sleeping a minute while the hour check passes. The flag it tests is cleared by stop, by the hour
 * check, or by any exception. Failures are not rethrown; each one becomes an ErrorCodeException
 * message on the separate error handler. The constructor sets the flag to true, so a loader
 * stopped before run starts does no work.
 */
package com.evvevik.gui.snapshot.quote.chart;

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
import com.evvevik.gui.snapshot.quote.handler.ResultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public final class ChartImageLoader
        implements Runnable {
    /**
     * Loop flag for run; set by the constructor and cleared by stop, by the time-of-day check or
     * by any caught exception.
     */
    private boolean running = false;
    private Bitmap sourceBitmap;
    private boolean chartMode;
    private Context context;
    private com.evvevik.gui.handler.ResultHandler errorHandler;
    private InputStream inputStream;
    private int period;
    private ResultHandler resultHandler;
    private String stockCode;
    private URL url;
    private boolean rotateClockwise;

    /**
     * resultHandler receives the drawable on success and errorHandler receives failures.
     * rotateClockwise picks +90 or -90 degrees, and chartMode true sends cmode 1 while false sends
     * 2.
     */
    public ChartImageLoader(Context context, ResultHandler resultHandler, com.evvevik.gui.handler.ResultHandler errorHandler, String stockCode, boolean rotateClockwise, boolean chartMode, int period) {
        this.context = context;
        this.stockCode = stockCode;
        this.resultHandler = resultHandler;
        this.rotateClockwise = rotateClockwise;
        running = true;
        this.url = null;
        this.sourceBitmap = null;
        this.inputStream = null;
        this.period = period;
        this.chartMode = chartMode;
        this.errorHandler = errorHandler;
    }

    /**
     * Wraps a fixed error code in an ErrorCodeException and posts it as the obj of a Message from
     * the pool kept by Message.obtain.
     */
    private void reportError() {
        ErrorCodeException error = new ErrorCodeException(10002);
        Message message = Message.obtain();
        message.obj = error;
        errorHandler.sendMessage(message);
    }

    /**
     * Only clears the flag; a download or one-minute sleep already under way finishes before the
     * loop test sees it.
     */
    public final void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            try {
                int width;
                int height;
                float matrix_x;
                float matrix_y;
                WeakReference weakBitmap;
                WeakReference weakScaled;
                int bitmap_width;
                int bitmap_height;
                Matrix matrix;

                String lang = "0";

                // Locale equals needs an exact match, so Chinese locales other than these two
                // constants also send 0.
                if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
                    lang = "1";
                } else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                    lang = "2";
                }
                // Width and height are in the current orientation; they set both the requested
                // size and the scale factors below.
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                width = display.getWidth();
                height = display.getHeight();
                String chartMode = "1";

                if (!this.chartMode) {
                    chartMode = "2";
                }
                // The chart is requested with the screen dimensions swapped and rotated into place below
                url = new URL(new StringBuilder(String.valueOf(ChartConfig.chartImageUrl)).append("sid=")
                        .append(String.format("%05d", Integer.parseInt(stockCode), 10)).append("&cmode=")
                        .append(chartMode).append("&cperiod=").append(String.valueOf(period)).append("&ctype=6&cwidth=")
                        .append(height + 5).append("&cheight=").append(width).append("&fsize=13&lang=")
                        .append(lang).append("&vol=1&tstyle=2&cr=108").toString());
                // The URL above zero-pads the code, so 5 becomes 00005; a stock code that does not
                // parse as an int throws NumberFormatException there and ends the loop.
                HttpURLConnection httpUrlConnection = (HttpURLConnection) this.url.openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.connect();
                inputStream = httpUrlConnection.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // decodeStream gives null for data it can't decode, and the getHeight call below
                // then throws and ends the loop through the general catch.
                sourceBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                httpUrlConnection.disconnect();

                weakBitmap = new WeakReference(sourceBitmap);
                bitmap_height = ((Bitmap) weakBitmap.get()).getHeight();
                bitmap_width = ((Bitmap) weakBitmap.get()).getWidth();
                matrix = new Matrix();

                if (rotateClockwise) {
                    matrix.postRotate(90F);
                } else {
                    matrix.postRotate(-90F);
                }

                // Worked case: on a 480x800 display the request is 805 wide and 480 high, so x is
                // 805/480 ≈ 1.68 and y is 480/800 = 0.6. Applied after the rotation, which makes
                // the image 480 by 805, this gives about 805 by 483.
                matrix_x = (float) bitmap_width / width;
                matrix_y = (float) bitmap_height / height;
                matrix.postScale(matrix_x, matrix_y);
                // Applies rotation and scale over the whole source area in one pass with
                // filtering. The rotation makes createBitmap return a new bitmap, so recycling the
                // source below leaves the sent drawable intact.
                Bitmap bitmap_new = Bitmap.createBitmap((Bitmap) weakBitmap.get(), 0, 0, bitmap_width, bitmap_height, matrix, true);
                weakScaled = new WeakReference(bitmap_new);
                BitmapDrawable bitmapDrawable = new BitmapDrawable((Bitmap) weakScaled.get());

                Message message = Message.obtain();
                message.obj = bitmapDrawable;
                resultHandler.sendMessage(message);
                sourceBitmap.recycle();
                weakBitmap.clear();
                weakScaled.clear();
                sourceBitmap = null;
                Thread.currentThread();
                Thread.sleep(3);
                System.gc();
                Thread.currentThread();
                Thread.sleep(3);
                // The hour comes from Calendar.getInstance in the default time zone; 10:00 counts
                // as inside the window and 16:00 as outside.
                Calendar currentTime = Calendar.getInstance();

                // Keep refreshing every minute between 10:00 and 16:00
                if (currentTime.get(Calendar.HOUR_OF_DAY) < 16 && currentTime.get(Calendar.HOUR_OF_DAY) >= 10) {
                    Thread.yield();
                    Thread.sleep(60000);
                } else {
                    running = false;
                }
            } catch (MalformedURLException e) {
                // Every failure path stops the loop and posts the same error code, so the receiver
                // gets no detail about the cause.
                running = false;
                reportError();
            } catch (IOException | NumberFormatException | InterruptedException e) {
                // An interrupt during either sleep also lands here and is reported as an error.
                running = false;
                reportError();
            } catch (Exception e) {
                running = false;
                reportError();
            }

        }
    }

}
