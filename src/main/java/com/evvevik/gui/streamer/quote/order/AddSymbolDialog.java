/*
 * Lets the user create a watchlist named by the typed text, then closes once the watchlist manager
 * reports a change. onCreate registers the dialog with WatchlistManager under quoteType. Add
 * checks the text against the names of the loaded watchlists and, when no name matches, sends a
 * new record through WatchlistRequests with this dialog as callback. onRecordLoaded may save the
 * record's code as the user's default portfolio and then reloads the watchlists. notifyChanged
 * shows a toast, dismisses and calls releaseListener, which must use the same quoteType the
 * listener was added under.
 */
package com.evvevik.gui.streamer.quote.order;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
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

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.quote.activity.R;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;
import java.util.Iterator;

public final class AddSymbolDialog extends BaseMTDialog implements OnClickListener, WatchlistListener, WatchlistCallback {

    /**
     * Bound to the looper of the thread that constructs the dialog; notifyChanged posts its toast
     * here so the toast runs on that thread.
     */
    Handler                handler = new Handler();
    private Context        context;

    private EditText       symbolInput;
    private RadioButton    defaultPortfolioRadio;
    private RadioButton    otherPortfolioRadio;
    /**
     * Written into slot 0 of every record this dialog creates.
     */
    private int            portfolioId;
    private Button         addButton;
    private Button         cancelButton;

    /**
     * -1 marks it as not yet read; it keys both addListener and removeListener and is written back
     * to PreferenceStore2 on release.
     */
    private byte           quoteType = -1;


    public AddSymbolDialog(Context context, MTActivity tradingActivity,int portfolioId) {
	super(context, tradingActivity);
	this.context = context;
	this.portfolioId = portfolioId;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.add_symbol_dialog);

	symbolInput = (EditText) findViewById(R.id.symbol_input);
	defaultPortfolioRadio = (RadioButton) findViewById(R.id.default_portfolio_radio);
	otherPortfolioRadio = (RadioButton) findViewById(R.id.other_portfolio_radio);

	cancelButton = (Button) findViewById(R.id.add_symbol_cancel_button);
	cancelButton.setOnClickListener(this);

	addButton = (Button) findViewById(R.id.add_symbol_add_button);
	addButton.setOnClickListener(this);


	if(quoteType<0)quoteType = PreferenceStore2.getInstance().getPortfolioType();

	WatchlistManager.getInstance().addListener(quoteType, this);
    }


    /**
     * Undoes the registration from onCreate; cancel and notifyChanged are the only callers here,
     * each calling it after dismiss().
     */
    private void releaseListener() {

	WatchlistManager.getInstance().removeListener(quoteType);

	PreferenceStore2.getInstance().setPortfolioType(quoteType);
    }


    @Override
    protected final void refreshContent() {

	TextView symbolPrompt = (TextView) findViewById(R.id.symbol_label);
	symbolPrompt.setText(R.string.symbol_prompt);
	if (symbolInput != null) {
	    symbolInput.setHint(R.string.symbol_hint);
	}
	TextView portfolioPrompt = (TextView) findViewById(R.id.portfolio_label);
	portfolioPrompt.setText(R.string.portfolio_prompt);
	if (defaultPortfolioRadio != null) {
	    defaultPortfolioRadio.setText(R.string.default_portfolio);
	}
	if (otherPortfolioRadio != null) {
	    otherPortfolioRadio.setText(R.string.other_portfolio);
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

	    // Only the exact empty string counts as missing, so input made of spaces passes on to the
	    // name check.
	    if (symbolInput != null && !"".equalsIgnoreCase(symbolInput.getText().toString())) {

		String symbolCode = symbolInput.getText().toString();
		ArrayList<WatchlistRecord> portfolios = WatchlistManager.getInstance().getWatchlists();
		Iterator<WatchlistRecord> iterator;
		boolean codeExists = false;
		// every watchlist's name is compared
		if (portfolios != null) for (iterator = portfolios.iterator(); !codeExists && iterator.hasNext();) {
		    codeExists = symbolCode.equalsIgnoreCase(iterator.next().getText());
		}
		if (!codeExists) {
		    WatchlistRecord portfolio = new WatchlistRecord();
		    portfolio.setText(symbolInput.getText().toString());
		    portfolio.putInt(0, portfolioId);
		    // A failing request only prints its trace; the dialog stays open with its text.
		    try {
			WatchlistRequests.getInstance().addWatchlist(this, portfolio);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		} else {
		    // Toasts use the Context stored in SessionStore under this key, not the dialog's own.
		    Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
			    "" + getContext().getText(R.string.symbol_exists), Toast.LENGTH_LONG).show();
		}
	    } else {

		Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
			    "" + getContext().getText(R.string.symbol_required), Toast.LENGTH_LONG).show();
	    }
	} else if (v == cancelButton) {
	    dismiss();
	    releaseListener();
	}
    }


    /**
     * Like onRecordSaved, onRecordUpdated and onError, this callback does nothing here; only
     * onRecordLoaded reacts to a request result.
     */
    @Override
    public final void onRecordsLoaded(ArrayList<WatchlistRecord> portfolios) {
    }


    @Override
    public final void onRecordSaved(WatchlistRecord portfolio) {
    }


    @Override
    public final void onRecordLoaded(WatchlistRecord portfolio) {

	// A null record does nothing, not even a reload. With the default radio checked, the record's
	// code is saved under the user id plus "|DEFAULT_PORTFOLIO", the same key
	// PortfolioPickerDialog writes.
	if (portfolio != null) {
	    if (defaultPortfolioRadio != null && defaultPortfolioRadio.isChecked()) {
		 
		PreferenceStore.putInt(
			context,
			    SessionToken.token,
			    SessionManager.getInstance().getQuoteUserId() + "|DEFAULT_PORTFOLIO",
			    portfolio.getCode());
	    }
	    WatchlistManager.getInstance().loadWatchlists();
	}
    }
    
    


    @Override
    public final void onRecordUpdated(WatchlistRecord portfolio) {
    }


    @Override
    public final void onError(int errorType) {
    }


    @Override
    public final void notifyChanged() {

	try {
	    // The toast is queued before dismiss(); it reads the dialog's context when it runs and
	    // shows watchlist_updated. An exception from posting is printed and the close continues.
	    handler.post(new DuplicateSymbolToast(this));
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	dismiss();
	releaseListener();
    }



}//end class
