/*
 * Lets the user type a symbol and add it as a new watchlist record for the given portfolio id.
 * Empty text and names already present (case-insensitive) are rejected with a toast. On create it
 * registers itself with WatchlistManager under the stored portfolio type. The add request answers
 * through onRecordLoaded, which may save the record's code as the user's default portfolio and
 * then reloads the watchlists. notifyChanged then toasts, dismisses and unregisters through
 * persistSettings; cancel does the same, so the listener added in onCreate is removed on both
 * exits.
 */
package com.evvevik.gui.snapshot.quote.dialogs;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.session.SessionManager;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;

public final class AddSymbolDialog extends BaseMTDialog implements OnClickListener, WatchlistListener, WatchlistCallback {

	private EditText symbolInput;
	private RadioButton defaultRadio;
	private RadioButton otherRadio;
	private Button confirmButton;
	private Button cancelButton;

	private Context context;
	/**
	 * -1 means the type has not been read yet; onCreate fills it from PreferenceStore2 only while
	 * it is negative, so a value set before then is kept.
	 */
	private byte portfolioType = -1;
	private int portfolioId;

	/**
	 * Created with the dialog, so it posts to the looper of the thread that constructed the
	 * dialog; notifyChanged uses it for the added toast.
	 */
	Handler handler = new Handler();

	public AddSymbolDialog(Context context, MTActivity activity, int portfolioId) {
		super(context, activity);
		this.context = context;
		this.portfolioId = portfolioId;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_symbol_dialog);

		symbolInput = (EditText) findViewById(R.id.symbol_input);

		defaultRadio = (RadioButton) findViewById(R.id.default_portfolio_radio);

		otherRadio = (RadioButton) findViewById(R.id.other_portfolio_radio);

		cancelButton = (Button) findViewById(R.id.add_symbol_cancel_button);
		cancelButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.add_symbol_add_button);
		confirmButton.setOnClickListener(this);

		if (portfolioType < 0)
			portfolioType = PreferenceStore2.getInstance().getPortfolioType();
		// Registration is keyed by portfolioType and persistSettings removes by the same key, so
		// the type must not change between the two calls.
		WatchlistManager.getInstance().addListener(portfolioType, this);
	}

	/**
	 * Unregisters this dialog and writes the type back to PreferenceStore2; runs after the
	 * dismiss, from cancel or from notifyChanged.
	 */
	private void persistSettings() {
		WatchlistManager.getInstance().removeListener(portfolioType);
		PreferenceStore2.getInstance().setPortfolioType(portfolioType);
	}

	@Override
	protected final void refreshContent() {

		TextView textView = (TextView) findViewById(R.id.symbol_label);
		textView.setText(R.string.addSymbolTitle);

		if (symbolInput != null)
			symbolInput.setHint(R.string.symbolHint);

		TextView selectPortLabel = (TextView) findViewById(R.id.portfolio_label);
		selectPortLabel.setText(R.string.selectPortfolioLabel);

		if (defaultRadio != null)
			defaultRadio.setText(R.string.defaultPortfolio);

		if (otherRadio != null)
			otherRadio.setText(R.string.otherPortfolio);

		if (confirmButton != null)
			confirmButton.setText(R.string.confirm);

		if (cancelButton != null)
			cancelButton.setText(R.string.cancel);
	}

	@Override
	public final void onClick(View v) {

		if (v == confirmButton) {

			// Only text of length zero goes to the emptySymbol toast; whitespace-only text passes
			// this check.
			if (symbolInput != null && !"".equalsIgnoreCase(symbolInput.getText().toString())) {

				boolean isDuplicate = false;
				String symbol = symbolInput.getText().toString();
				// The typed symbol is compared with every existing record's text ignoring case, so
				// "abc" matches "ABC"; a null list counts as no duplicates.
				ArrayList<WatchlistRecord> portfolios = WatchlistManager.getInstance().getWatchlists();

				if (portfolios != null) {
					for (WatchlistRecord portfolio : portfolios) {
						if (symbol.equalsIgnoreCase(portfolio.getText())) {
							isDuplicate = true;
							break;
						}
					}
				}
				if (!isDuplicate) {
					WatchlistRecord newPortfolio = new WatchlistRecord();
					newPortfolio.setText(symbolInput.getText().toString());
					// Slot 0 of the new record holds the portfolio id given to the constructor.
					newPortfolio.putInt(0, portfolioId);

					try {
						// The dialog stays open while the request runs; a failure to send is only
						// printed, and no message is shown.
						WatchlistRequests.getInstance().addWatchlist(this, newPortfolio);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Toasts use the context stored under STREAMER_TAB_ACTIVITY_CONTEXT in
					// SessionStore, not the dialog's own context.
					Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
							getContext().getText(R.string.duplicateSymbol) + "",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
						getContext().getText(R.string.emptySymbol) + "",
						Toast.LENGTH_LONG).show();
			}
		} else if (v == cancelButton) {
			this.dismiss();
			persistSettings();
		}
	}

	@Override
	public final void onRecordsLoaded(ArrayList<WatchlistRecord> portfolios) {
		;
	}

	@Override
	public final void onRecordSaved(WatchlistRecord portfolio) {
		;
	}

	@Override
	public final void onRecordLoaded(WatchlistRecord portfolio) {
		if (portfolio != null) {
			// The returned record's code is stored only when the default radio is checked, under
			// "<quote user id>|DEFAULT_PORTFOLIO" (user 42 gives "42|DEFAULT_PORTFOLIO"); the
			// watchlists are reloaded either way.
			if (defaultRadio != null && defaultRadio.isChecked()) {
				PreferenceStore.putInt(context,
						SessionToken.token,
						SessionManager.getInstance().getQuoteUserId() + "|" + "DEFAULT_PORTFOLIO",
						portfolio.getCode());
			}
			WatchlistManager.getInstance().loadWatchlists();
		}
	}

	@Override
	public final void onRecordUpdated(WatchlistRecord portfolio) {
		;
	}

	@Override
	public final void onError(int resultCode) {
		;
	}

	@Override
	public final void notifyChanged() {
		// The watchlists were reloaded after the add: the updated toast is posted, then the dialog
		// closes and unregisters.
		try {
			handler.post(new ShowAddedToast(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dismiss();
		persistSettings();
	}

}
