/*
 * Flashes a view by swapping its background for a row-flash drawable and, unless told to keep it,
 * restoring the earlier background 500 ms later; a weak map remembers each view's original
 * background while a flash is pending.
 */
package com.evvevik.gui.effect;

import com.evvevik.brightsmart.mtrader.activity.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Flashes a view whose value changed: its background turns to the row-flash drawable for a moment
 * and then back.
 */
public final class FlashAnimator {

	private static final long FLASH_MILLIS = 500;

	private static FlashAnimator instance = null;

	private final Map<View, Drawable> originals = new WeakHashMap<View, Drawable>();

	private FlashAnimator() {
	}

	public static synchronized FlashAnimator getInstance() {
		if (instance == null) {
			instance = new FlashAnimator();
		}
		return instance;
	}

	/**
	 * @param row   the row of the view in its list; even and odd rows flash in their own colour
	 * @param keep  true leaves the flash background on the view
	 */
	public void flash(Context context, final View view, int row, boolean keep) {
		if (context == null || view == null) {
			return;
		}
		// A view that is still flashing reuses its saved original, so flashes at 0 and 200 ms
		// restore the real background at 500 and 700 ms, not the flash drawable.
		final Drawable previous = originals.containsKey(view) ? originals.get(view) : view.getBackground();
		// A negative odd row gives a remainder of -1 and so also takes the odd drawable.
		view.setBackgroundResource(row % 2 == 0 ? R.drawable.even_row_flash : R.drawable.odd_row_flash);
		if (!keep) {
			originals.put(view, previous);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setBackground(previous);
					originals.remove(view);
				}
			}, FLASH_MILLIS);
		}
	}
}
