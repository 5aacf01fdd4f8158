/*
 * Draws a one-row market depth bar from the bid and ask order queues held in SessionStore, re-read
 * on every draw. Each draw first sums the non-negative volumes of both queues over 5 or 10 levels
 * into sumVolume, then lays segments left to right: bids from the deepest level to level 0, then
 * asks from level 0 to the deepest. Each segment's width is its volume scaled so that the whole
 * sum spans totalVolume pixels.
 */
package com.evvevik.gui.view;

import com.evvevik.util.common.SessionStore;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evvevik.market.response.OrderQueueResponse;

public final class DepthBarView extends View {

	private static final String[] BID_COLORS_FULL      = {"#CAEBFC", "#B6E4FC", "#A2DEFC", "#8DD7FC", "#7AD1FC", "#65CAFC", "#51C3FC", "#3DC3FC", "#29B6FC", "#15AFFC"};
	private static final String[] ASK_COLORS_FULL      = {"#FDD2CD", "#FDBBB9", "#FDA4A5", "#FD8D91", "#FD767D", "#FD5F69", "#FD4855", "#FD3141", "#FD1A2D", "#FD0319"};
	private static final String[] BID_COLORS_COMPACT	 = {"#CAEBFC", "#8DD7FC", "#65CAFC", "#3DC3FC", "#15AFFC"};
	private static final String[] ASK_COLORS_COMPACT   = {"#FDD2CD", "#FD8D91", "#FD5F69", "#FD3141", "#FD0319"};
	private OrderQueueResponse bidQueue = null;
	private OrderQueueResponse askQueue = null;
	/**
	 * Fixed height in pixels of every drawn segment.
	 */
	private int barHeight = 30;
	/**
	 * Used as the pixel span that the summed volume of both queues is scaled to, not as a volume.
	 */
	private long totalVolume = -1;
	private long sumVolume = -1;
	/**
	 * Picks 10 levels and the ten-entry colour arrays when true, 5 levels and the five-entry
	 * arrays otherwise; each colour array has exactly as many entries as levels read.
	 */
	private boolean tenLevels = false;

	public DepthBarView(Context context, int totalVolume, boolean tenLevels) {
		super(context);
		this.totalVolume = totalVolume;
		this.tenLevels = tenLevels;
	}

	@Override
	protected final void onDraw(Canvas canvas) {

		float x = 0;

		// A missing queue is null here, so that side is skipped and adds 0 to the sum.
		bidQueue = (OrderQueueResponse) SessionStore.getInstance().get("CURRENT_WATCHING_STOCK_BID_QUEUE_RESPONSE");
		askQueue = (OrderQueueResponse) SessionStore.getInstance().get("CURRENT_WATCHING_STOCK_ASK_QUEUE_RESPONSE");

		long sumBidVolume = 0;
		if (this.bidQueue != null) {
			for (int i = 0; i < (this.tenLevels ? 10 : 5); i++) {
				// Negative level volumes are left out of the sum and later drawn with zero width.
				if (this.bidQueue.getVolume(i) >= 0) {
					sumBidVolume += (this.bidQueue.getVolume(i) >= 0 ? this.bidQueue.getVolume(i) : 0);
				}
			}
		}

		long sumAskVolume = 0;
		if (this.askQueue != null) {
			for (int i = 0; i < (this.tenLevels ? 10 : 5); i++) {
				if (this.askQueue.getVolume(i) >= 0) {
					sumAskVolume += (this.askQueue.getVolume(i) >= 0 ? this.askQueue.getVolume(i) : 0);
				}
			}
		}

		if (sumBidVolume >= 0 && sumAskVolume >= 0) {
			// Must be set before any segment is drawn, since volumeToWidth divides by it.
			this.sumVolume = sumBidVolume + sumAskVolume;
		}

		// draw the bid volume order queues (deepest level first)
		if (this.bidQueue != null) {
			// Bids run from the deepest level down to level 0, so bid level 0 ends where ask level
			// 0 starts.
			for (int i = (this.tenLevels ? 10 : 5) - 1; i >= 0; i--) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				if (this.tenLevels) {
					paint.setColor(Color.parseColor(BID_COLORS_FULL[i]));
				} else {
					paint.setColor(Color.parseColor(BID_COLORS_COMPACT[i]));
				}
				canvas.drawRect(x, 0, x + this.volumeToWidth(this.bidQueue.getVolume(i)), this.barHeight, paint);
				// Advancing x by the same width keeps segments adjacent with no gaps.
				x += this.volumeToWidth(this.bidQueue.getVolume(i));
			}
		}

		// draw the ask volume order queues (best level first)
		if (this.askQueue != null) {
			for (int i = 0; i < (this.tenLevels ? 10 : 5); i++) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				if (this.tenLevels) {
					paint.setColor(Color.parseColor(ASK_COLORS_FULL[i]));
				} else {
					paint.setColor(Color.parseColor(ASK_COLORS_COMPACT[i]));
				}
				canvas.drawRect(x, 0, x + this.volumeToWidth(this.askQueue.getVolume(i)), this.barHeight, paint);
				x += this.volumeToWidth(this.askQueue.getVolume(i));
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * Scales a level volume to pixels as totalVolume / sumVolume * volume; e.g. totalVolume 300,
	 * sumVolume 600 and volume 200 give 100 px, and a negative volume gives 0.
	 */
	private float volumeToWidth(long volume) {
		if (volume < 0) {
			return 0;
		}
		try {
			return (new Float(Long.valueOf(this.totalVolume).floatValue()) / new Float(Long.valueOf(this.sumVolume).floatValue())) * new Float(Long.valueOf(volume).floatValue());
		} catch (Exception e) {
			return 0;
		}
	}
}
