/*
 * Dialog that lets the user pick an existing watchlist from a spinner. OK stores the chosen id as
 * the user's default portfolio and requests that watchlist, with this dialog as the callback. When
 * the record arrives in onRecordSaved, it is loaded into FundamentalPageCache with groupId as the
 * current page. If that page is absent, it is written into a free slot and sent back with
 * editWatchlist. onRecordUpdated then posts the "updated" toast. The three handlers post the
 * success, already-present and load-failed toasts.
 */
package com.evvevik.gui.streamer.fundamental.dialog;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.fundamental.adapter.ItemListAdapter;
import com.evvevik.gui.streamer.fundamental.cache.FundamentalPageCache;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;

public final class DefaultPortfolioDialog extends BaseMTDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, WatchlistListener, WatchlistCallback {
    private Button okButton;
    private Button cancelButton;
    private Spinner portfolioSpinner;
    /**
     * Holds -1 until the spinner reports a selection.
     */
    private int selectedId;

    /**
     * Each handler is bound to the thread that constructed the dialog.
     */
    Handler notifyHandler = new Handler();
    Handler warningHandler = new Handler();
    Handler errorHandler = new Handler();
    
    private int groupId;

    public DefaultPortfolioDialog(Context context, int groupId) {
	super(context);
	
	this.groupId = groupId;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	setContentView(R.layout.default_portfolio_dialog);
	selectedId = -1;
	portfolioSpinner = (Spinner) findViewById(R.id.default_portfolio_spinner);
	portfolioSpinner.setOnItemSelectedListener(this);
	// A null list (watchlists not loaded yet) is shown as an empty spinner.
	ArrayList<WatchlistRecord> watchlists = WatchlistManager.getInstance().getWatchlists();
	if (watchlists == null) {
	    watchlists = new ArrayList<WatchlistRecord>();
	}
	// Names and records are passed in the same order, so spinner position i shows the name of
	// record i.
	final ItemListAdapter adapter = new ItemListAdapter(getContext(), R.layout.item_list_row, toNames(watchlists), watchlists);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	portfolioSpinner.setAdapter(adapter);
	okButton = (Button) findViewById(R.id.default_portfolio_ok_button);
	okButton.setOnClickListener(this);
	cancelButton = (Button) findViewById(R.id.default_portfolio_cancel_button);
	cancelButton.setOnClickListener(this);
    }

    /**
     * Builds the display names in list order. An empty list gives an empty array.
     */
    private static String[] toNames(final ArrayList<WatchlistRecord> watchlists) {
	final String[] names = new String[watchlists.size()];
	int idx = 0;
	for (final WatchlistRecord watchlist : watchlists) {
	    names[idx++] = watchlist.getText();
	}
	return names;
    }

    @Override
    protected final void refreshContent() {
	if (okButton != null) {
	    okButton.setText(R.string.confirm);
	}
	if (cancelButton != null) {
	    cancelButton.setText(R.string.cancel);
	}
    }

    @Override
    public final void onClick(final View v) {
	if (v == okButton) {
	    // The key has the form "<quoteUserId>|DEFAULT_PORTFOLIO", the same one AddPortfolioDialog
	    // writes.
	    PreferenceStore.
		putInt(getContext(), SessionToken.token, "" + SessionManager.getInstance().getQuoteUserId() + "|" + "DEFAULT_PORTFOLIO", this.selectedId);
	    
		try {
			// The dialog is dismissed right after the request is made and does not wait for the
			// callback.
			WatchlistRequests.getInstance().requestWatchlist(this, this.selectedId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dismiss();
	} else if (v == cancelButton) {
	    this.dismiss();
	}
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	if (parent == portfolioSpinner) {
	    // The row's tag holds the watchlist id
	    this.selectedId = ((Integer) ((TextView) view.findViewById(R.id.itemText)).getTag()).intValue();
	}
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public final void onRecordLoaded(final WatchlistRecord record) {}
    
	@Override
	public final void onRecordsLoaded(final ArrayList<WatchlistRecord> records) {}

	@Override
	public final void onRecordSaved(final WatchlistRecord record) {
    	if (record != null) {
    		// The current page is set before loadPages, so the checks below test groupId.
    		FundamentalPageCache.getInstance(getContext()).setCurrentPage(groupId);
    		// A false return means the cache could not load the record's pages, and the failed
    		// toast is posted instead.
    		if (FundamentalPageCache.getInstance(getContext()).loadPages(record)) {
    		    if (!FundamentalPageCache.getInstance(getContext()).containsPage(FundamentalPageCache.getInstance(getContext()).getCurrentPage())) {
    		    	
	    		    // Slot choice: if the first empty index is 2, the page goes to slot 2. If
	    		    // there is no empty slot (-1) and the filled count is 3, it goes to slot 3,
	    		    // after the filled ones.
	    		    if (FundamentalPageCache.getInstance(getContext()).getFirstEmptyIndex() != -1) {
	    		    	record.putInt(FundamentalPageCache.getInstance(getContext()).getFirstEmptyIndex(), FundamentalPageCache.getInstance(getContext()).getCurrentPage());			
	    		    } else {
	    		    	record.putInt(FundamentalPageCache.getInstance(getContext()).getFilledCount(), FundamentalPageCache.getInstance(getContext()).getCurrentPage());
	    		    }
		    		    	
    		    	// The edit is not wrapped in a try, unlike the request in onClick.
    		    	WatchlistRequests.getInstance().editWatchlist(this, record);
    		    } else {
    		    	final ShowDuplicateToast toast = new ShowDuplicateToast(this);
    		    	warningHandler.post(toast);
    		    }
    		} else {
    			// Cache not loaded properly.
    		    final ShowFailedToast toast = new ShowFailedToast(this);
    		    errorHandler.post(toast);
    		}
    	}
    	// The dialog is dismissed on every outcome, including a null record.
    	this.dismiss();
	}

	@Override
	public final void onRecordUpdated(final WatchlistRecord record) {
		// The toast is posted for every update callback, without checking the record.
		final ShowAddedToast toast = new ShowAddedToast(this);
		notifyHandler.post(toast);
	}
	
	@Override
	public final void onError(int errorCode) {}

	@Override
	public final void notifyChanged() {
	}
}
