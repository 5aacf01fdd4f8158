/*
 * Dialog that creates a new named watchlist holding the current page. On Add, the name must be
 * non-empty and must not match any loaded watchlist name, ignoring case. The new record, with the
 * page in slot 0, is then sent through WatchlistRequests, with this dialog as the callback.
 * onRecordLoaded may store the returned record as the user's default and reloads the watchlists.
 * notifyChanged, from the manager listener registered in onCreate, posts a toast, dismisses the
 * dialog and calls saveSelection. Cancel also ends in saveSelection, so the listener is removed on
 * either exit path.
 */
package com.evvevik.gui.streamer.fundamental.dialog;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;

public final class AddPortfolioDialog extends BaseMTDialog implements View.OnClickListener, WatchlistListener, WatchlistCallback {
    private EditText nameInput;
    private RadioButton defaultRadio;
    private RadioButton otherRadio;
    private Button cancelButton;
    private Button addButton;
    /**
     * -1 marks the type as not yet read. onCreate replaces it with the stored preference.
     */
    private byte portfolioType = -1;
    /**
     * Created on the thread that builds the dialog. Toast runnables posted here run on that
     * thread's looper.
     */
    Handler handler = new Handler();
    private Context context;
    
    /**
     * Page id written into slot 0 of the new watchlist record.
     */
    private int groupId;

    public AddPortfolioDialog(Context context, MTActivity activity, int groupId) {
	super(context, activity);
	this.context = context;
	this.groupId = groupId;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	setContentView(R.layout.add_portfolio_dialog);
	nameInput = (EditText) findViewById(R.id.add_portfolio_name_input);
	defaultRadio = (RadioButton) findViewById(R.id.add_portfolio_default_radio);
	otherRadio = (RadioButton) findViewById(R.id.add_portfolio_other_radio);
	cancelButton = (Button) findViewById(R.id.add_portfolio_cancel_button);
	cancelButton.setOnClickListener(this);
	addButton = (Button) findViewById(R.id.add_portfolio_add_button);
	addButton.setOnClickListener(this);
	
	if (portfolioType < 0) {
		portfolioType = PreferenceStore2.getInstance().getPortfolioType();
	}
	
	// The listener is keyed by the portfolio type. saveSelection removes it by the same key, so
	// portfolioType must not change between the two calls.
	WatchlistManager.getInstance().addListener(Byte.valueOf(portfolioType), this);
    }
    
    /**
     * Unregisters the manager listener and writes the portfolio type back to PreferenceStore2. It
     * is called after the dialog is dismissed on both cancel and change notification.
     */
    private void saveSelection() {
		WatchlistManager.getInstance().removeListener(Byte.valueOf(portfolioType));
		PreferenceStore2.getInstance().setPortfolioType(portfolioType);
    }

    @Override
    protected final void refreshContent() {
	final TextView title = (TextView) this.findViewById(R.id.add_portfolio_title);
	title.setText(R.string.add_portfolio_title);
	if (nameInput != null) {
	    nameInput.setHint(R.string.add_portfolio_name_hint);
	}
	final TextView subtitle = (TextView) this.findViewById(R.id.add_portfolio_subtitle);
	subtitle.setText(R.string.add_portfolio_subtitle);
	
	if (defaultRadio != null) {
	    defaultRadio.setText(R.string.add_portfolio_set_default);
	}
	if (otherRadio != null) {
	    otherRadio.setText(R.string.add_portfolio_keep_default);
	}
	if (addButton != null) {
	    addButton.setText(R.string.add);
	}
	if (cancelButton != null) {
	    cancelButton.setText(R.string.cancel);
	}
    }

    @Override
    public final void onClick(View v) {
	if (v == addButton) {
	    // A missing input field or an empty name shows the empty-name toast and leaves the dialog
	    // open.
	    if (nameInput == null || "".equalsIgnoreCase(nameInput.getText()
		    .toString())) {
			// Toasts use the Context stored under STREAMER_TAB_ACTIVITY_CONTEXT in SessionStore.
			// The dialog's own context only resolves the message text.
			Toast.makeText(
				(Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + getContext().getText(R.string.portfolio_name_empty),
				Toast.LENGTH_LONG).show();
	    } else {
	    ArrayList<WatchlistRecord> watchlists;
	    boolean duplicate = false;

		watchlists = WatchlistManager.getInstance().getWatchlists();

		String nameAdded = nameInput.getText().toString();

		// If the watchlists are not loaded yet (null), the duplicate check is skipped. For
		// example, "Growth" counts as a duplicate of an existing "growth".
		if (watchlists != null) {
			for (WatchlistRecord watchlist : watchlists) {
				if (nameAdded.equalsIgnoreCase(watchlist.getText())) {
					duplicate = true;
					break;
				}
			}
		}

		if (!duplicate) {
		    final WatchlistRecord newWatchlist = new WatchlistRecord();
		    newWatchlist.setText(nameInput.getText().toString());
		    newWatchlist.putInt(0, groupId);
		    try {
				// Any exception is only printed, and the dialog stays open with no message shown.
				WatchlistRequests.getInstance().addWatchlist(this, newWatchlist);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		} else {
			Toast.makeText(
					(Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
					"" + getContext().getText(R.string.portfolio_name_exists),
					Toast.LENGTH_LONG).show();
		}
	    }
	} else if (v == cancelButton) {
	    this.dismiss();
	    saveSelection();
	}
    }

	@Override
	public final void onRecordsLoaded(final ArrayList<WatchlistRecord> records) {}

	@Override
	public final void onRecordSaved(final WatchlistRecord record) {}

	@Override
	public final void onRecordLoaded(final WatchlistRecord record) {
		// When "set default" is checked, the returned record's code is stored under
		// "<quoteUserId>|DEFAULT_PORTFOLIO". For user id 42, the key is "42|DEFAULT_PORTFOLIO".
		if (record != null && defaultRadio != null && defaultRadio.isChecked()) {
				PreferenceStore.
						putInt(context, SessionToken.token, "" + SessionManager.getInstance().getQuoteUserId() + "|" + "DEFAULT_PORTFOLIO", record.getCode());
		}
		
		if (record != null) {
			// Any non-null result triggers a watchlist reload, whether or not it was made the
			// default.
			WatchlistManager.getInstance().loadWatchlists();
		}
	}

	@Override
	public final void onRecordUpdated(final WatchlistRecord record) {}

	@Override
	public final void onError(int errorCode) {}

	@Override
	public final void notifyChanged() {
		try {
			// The toast is posted rather than shown directly. Any exception from posting is
			// printed, and the dismiss and saveSelection below still run.
			handler.post(new ShowErrorToast(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dismiss();
		saveSelection();
	}

}
