/*
 * Refreshes the quote header on the snapshot page from one quote result.
 * SnapshotFundamentalPageActivity.onQuote posts this runnable once the first row's symbol matches
 * the code being viewed. run then writes price, change, percent and stock name into views under
 * the activity's title bar. Change values whose getters throw count as zero, and a formatting
 * failure blanks only its own field, so the other fields still update.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;
import android.widget.TextView;
import android.view.View;

import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.gui.model.Colors;
import com.evvevik.util.common.PriceFormatter;

/**
 * Runnable to update quote ticker data
 * 
 * 
 */
final class QuoteUpdateRunnable implements Runnable {

	final SnapshotFundamentalPageActivity activity;
	
	private final StockList quote;

	/**
	 * Constructor
	 * 
	 * @param activity Parent activity context
	 */
	QuoteUpdateRunnable(final SnapshotFundamentalPageActivity activity, final StockList quote) {
		this.activity = activity;
		this.quote = quote;
	}

	@Override
	public final void run() {
		Float f = 0f;
		// Only the first row is shown; onQuote posts this runnable only after checking that the
		// list is non-empty.
		final StockRow item = quote.getItems().get(0);
		float priceChange = 0f;
		float priceChangePercent = 0f;
		
		try {
			// A failing getter leaves the change at zero, which later selects white for both
			// change fields.
			priceChange = item.getChange();
		} catch (Exception e) {
			e.printStackTrace();
			priceChange = f.valueOf("0");
		}
		try {
			priceChangePercent = item.getChangePercent();
		} catch (Exception e) {
			e.printStackTrace();
			priceChangePercent = f.valueOf("0");
		}
		
		// All three numeric fields are looked up inside the title bar, and each is updated only if
		// found there.
		View contentPane = activity.findViewById(R.id.title_bar);
		TextView priceTextView = (TextView) contentPane.findViewById(R.id.price_text);
		TextView priceChangeTextView = (TextView) contentPane
				.findViewById(R.id.price_change_text);
		TextView percentTextView = (TextView) contentPane
				.findViewById(R.id.percent_text);

		/* update the price field */
		if (priceTextView != null) {
			try {
				priceTextView.setText(PriceFormatter.getInstance()
						.format(2, item.getLastPrice()));
			} catch (Exception ex) {
				priceTextView.setText("");
			}
			priceTextView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
		}

		/* update the price change field */
		if (priceChangeTextView != null) {
			try {
				priceChangeTextView.setText(PriceFormatter
						.getInstance().format(3,
								priceChange));

				// The sign picks the colour: for example a change of -0.35 shows red and 0 shows
				// white.
				if (priceChange > 0) {
					priceChangeTextView.setTextColor(Color
							.parseColor(Colors.GREEN_COLOR));

				} else if (priceChange < 0) {
					priceChangeTextView.setTextColor(Color
							.parseColor(Colors.RED_COLOR));

				} else {
					priceChangeTextView.setTextColor(Color
							.parseColor(Colors.WHITE_COLOR));

				}
			} catch (final Exception ex) {
				priceChangeTextView.setText("");
			}
		}

		/* update the percent field */
		if (percentTextView != null) {
			try {
				String value = PriceFormatter
						.getInstance().format(4,
								priceChangePercent);
				// An empty formatter result leaves the field blank instead of showing "(%)";
				// otherwise a formatted "1.25" becomes "(1.25%)".
				if (!"".equalsIgnoreCase(value)) {
					percentTextView.setText("(" + value + "%)");

				} else {
					percentTextView.setText("");
				}

				// The percent field is coloured by the sign of the absolute change, not of the
				// percentage, so both fields always share a colour.
				if (priceChange > 0) {
					percentTextView.setTextColor(Color
							.parseColor(Colors.GREEN_COLOR));

				} else if (priceChange < 0) {
					percentTextView.setTextColor(Color
							.parseColor(Colors.RED_COLOR));

				} else {
					percentTextView.setTextColor(Color
							.parseColor(Colors.WHITE_COLOR));

				}
			} catch (final Exception ex) {
				/* do nothing or show default value */
				percentTextView.setText("");
			}

		}
		
		// The name line is the localized prefix followed by the quote's title.
		if (activity.nameView != null) {
			activity.nameView.setText(activity.getResources().getText(R.string.quote_prefix) +
					quote.getTitle());
		}
	}
}
