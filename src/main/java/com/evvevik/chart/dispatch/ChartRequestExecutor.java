/*
 * Turns one chart request into a map of query parameter names to string values and runs a
 * BitmapFetchTask with that map on a thread pool. submitChartRequest throws a cached
 * MissingParameterException when sid, cperiod or ctype is missing, adds optional parameters only
 * when they are set, and always adds cmode, vol, acvalue and fsize. It is synchronized because all
 * callers share the one paramBuffer used to build indexed key names.
 */
package com.evvevik.chart.dispatch;

import com.evvevik.chart.error.MissingParameterException;
import com.evvevik.chart.errorcache.ErrorCache;
import com.evvevik.chart.image.BitmapFetchTask;
import com.evvevik.chart.util.period.ChartPeriodConverter;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * <p>Builds the image chart request parameters and submits each request to a thread pool.</p>
 *
 */

public final class ChartRequestExecutor {

	private static ChartRequestExecutor instance = new ChartRequestExecutor();
	
	private StringBuffer paramBuffer = null;
	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> taskQueue = null;
	
	/**
	 * With a SynchronousQueue the pool holds no backlog: each execute hands the task to an idle
	 * thread or starts a new one, up to Integer.MAX_VALUE threads. Threads beyond the one core
	 * thread end after 60 * 10 = 600 seconds idle.
	 */
	private final int corePoolSize = 1;
	private final int maxPoolSize = Integer.MAX_VALUE;
	private final long keepAliveTime = 10;
	
	public static ChartRequestExecutor getInstance() {
		return instance;
	}
	
	private ChartRequestExecutor() {
		// true makes the queue fair, so waiting threads take tasks in FIFO order.
		taskQueue = new SynchronousQueue<Runnable>(true);
		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60 * keepAliveTime, TimeUnit.SECONDS, taskQueue);
		paramBuffer = new StringBuffer();

		// Touched here so the converter singleton already exists before the first request needs
		// it.
		ChartPeriodConverter.getInstance();
	}
	
	public final synchronized void submitChartRequest(
				boolean isIntraday,
				String sid,
				byte cperiodCase, byte cperiodPeroid,
				String ctype, int width, int height, String lang,
				String ts,			// tstyle
				String xs,			// xstyle
				String ys,			// ystyle
				String df,			// df
	            boolean vol,		//  0 for OFF and 1 for ON. 
				String cr,			// cr
				// intTech1 and it1p<n>
                HashMap<String, ArrayList<String>> it1Hash,

                // mChart<n> and m<n>p<q>
                HashMap<String, ArrayList<String>> mChartHash,
				String ss,	// ststyle
				String market			// SH, SZ or US add a suffix to sid
				) throws MissingParameterException, LibraryNotLoadedException {

        HashMap<String, String> paramHash = new HashMap<String, String>();

		if (sid == null) {
			throw ErrorCache.getInstance().getMissingParameter("sid");
		} else {
            // The market adds a suffix, e.g. sid "1234" with market "SZ" becomes "1234.SZ"; null
            // or any other market leaves sid as given.
            if ("SH".equals(market)) {
                paramHash.put("sid", sid + ".SH");
            } else if ("SZ".equals(market)) {
                paramHash.put("sid", sid + ".SZ");
            } else if ("US".equals(market)) {
                paramHash.put("sid", sid + ".US");
            } else {
                paramHash.put("sid", sid);
            }
		}

		// Both bytes must be above 1; a value of 0 or 1 in either throws the cached "cperiod"
		// error before conversion.
		if (cperiodCase <= 1 || cperiodPeroid <= 1) {
			throw ErrorCache.getInstance().getMissingParameter("cperiod");
		} else {
			String imageChartCPeriod = ChartPeriodConverter.getInstance().toImageChartPeriod(
					isIntraday, cperiodCase, cperiodPeroid);
			paramHash.put("cperiod", imageChartCPeriod);

		}
		
		if (ctype == null) {
			throw ErrorCache.getInstance().getMissingParameter("ctype");
		} else {
			paramHash.put("ctype", ctype);
		}
		
		// cmode
		if (isIntraday) {
			paramHash.put("cmode", "1");	// cmode
		} else {
			paramHash.put("cmode", "2");	// cmode
		}

		// A width or height of zero or less is left out of the map rather than sent.
		if (width > 0) {
			paramHash.put("cwidth", String.valueOf(width));
		}
		
		if (height > 0) {
			paramHash.put("cheight", String.valueOf(height));
		}
		
		if (lang != null) {
			paramHash.put("lang", lang);
		}
		
		if (ts != null) {
			paramHash.put("tstyle", ts);
		}
		
		if (xs != null) {
			paramHash.put("xstyle", xs);
		}
		
		if (ys != null) {
			paramHash.put("ystyle", ys);
		}
		
		if (df != null) {
			paramHash.put("df", df);
		}
		
		if (vol) {
			paramHash.put("vol", "1");
		} else {
			paramHash.put("vol", "0");
		}
		
		if (cr != null) {
			paramHash.put("cr", cr);
		}
		
		// Only one intTech1 entry fits, so if several keys have non-empty lists the last one
		// visited in HashMap order wins, and its it1p values overwrite those at the same index.
		// For example, key "A" with ["14","3"] gives intTech1=A, it1p1=14, it1p2=3; keys with null
		// or empty lists add nothing.
		if ((it1Hash != null) && (it1Hash.size() > 0)) {
            ArrayList<String> ps = null;
            for (String key : it1Hash.keySet()) {
                ps = it1Hash.get(key);
                if (ps != null) {
                    int size = ps.size();
                    if (size > 0) {
                        paramHash.put("intTech1", key);

                        for (int i = 0; i < size; i++) {
                            paramBuffer.setLength(0);
                            paramBuffer.append("it1p");
                            paramBuffer.append(i + 1);
                            paramHash.put(paramBuffer.toString(), ps.get(i));
                        }
                    }
                }
            }
		}

        if ((mChartHash != null) && (mChartHash.size() > 0)) {
            // Overlays are numbered from 1 in key iteration order, and the counter advances for
            // every key, even one with a null or empty list; two keys give mChart1 and mChart2,
            // with values m1p1.. and m2p1..
            int nth_mChart = 1;
            ArrayList<String> ps = null;
            for (String key : mChartHash.keySet()) {

                paramBuffer.setLength(0);
                paramBuffer.append("mChart");
                paramBuffer.append(nth_mChart);
                paramHash.put(paramBuffer.toString(), key);

                ps = mChartHash.get(key);
                if (ps != null) {
                    int size = ps.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            paramBuffer.setLength(0);
                            paramBuffer.append("m");
                            paramBuffer.append(nth_mChart);
                            paramBuffer.append("p");
                            paramBuffer.append(i + 1);
                            paramHash.put(paramBuffer.toString(), ps.get(i));
                        }
                    }
                }
                nth_mChart++;
            }
        }


		if (ss != null) {
			paramHash.put("ststyle", ss);
		}
		
		// Fixed values sent with every request: acvalue as "1.0" and fsize as "15".
		paramHash.put("acvalue", String.valueOf(1.0f));
		paramHash.put("fsize", String.valueOf(15));		// font size
		
		// Fire the request
		executor.execute(new BitmapFetchTask(paramHash));
	}
	

}
