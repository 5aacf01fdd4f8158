/*
 * Lets the user pick one of the loaded watchlists and adds the dialog's portfolioId to it. The
 * spinner is filled from WatchlistManager, and a selection stores the row's id in
 * selectedPortfolio. Confirm saves that id as the user's default portfolio, requests that
 * watchlist with this dialog as callback and dismisses at once, so the result callbacks run after
 * the dialog is closed. onRecordSaved fits the id into the record through PortfolioManager and
 * sends an edit, or posts a limit or failure toast; onRecordUpdated posts the success toast.
 */
package com.evvevik.gui.streamer.quote.order;

import com.evvevik.util.common.PreferenceStore;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.quote.activity.R;
import com.evvevik.gui.streamer.quote.adapter.QuoteListAdapter;
import com.evvevik.gui.streamer.quote.portfolio.PortfolioManager;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;

public final class PortfolioPickerDialog extends BaseMTDialog implements OnClickListener, OnItemSelectedListener, WatchlistCallback {

    /**
     * Each Handler binds to the constructing thread's looper; the toasts posted through them run
     * there.
     */
    Handler       addedHandler   = new Handler();
    Handler       limitHandler   = new Handler();
    Handler       failureHandler = new Handler();

    private Spinner  portfolioSpinner;
    private Button   confirmButton;
    private Button   cancelButton;
    /**
     * -1 until the spinner reports a selection; Confirm sends whatever value it holds.
     */
    private int      selectedPortfolio;
    /**
     * The entry that onRecordSaved adds to the chosen watchlist.
     */
    private int      portfolioId;

    public PortfolioPickerDialog(Context context,int portfolioId) {
	
	super(context);
	
	this.portfolioId = portfolioId;
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.portfolio_picker_dialog);
	selectedPortfolio = -1;
	portfolioSpinner = (Spinner)findViewById(R.id.portfolio_spinner);
	portfolioSpinner.setOnItemSelectedListener(this);
	ArrayList<WatchlistRecord> portfolios = WatchlistManager.getInstance().getWatchlists();
	if (portfolios == null) {
	    portfolios = new ArrayList<WatchlistRecord>();
	}
	// Names and records go to the adapter in the same order. A null list is shown as an empty
	// spinner.
	QuoteListAdapter adapter = new QuoteListAdapter(getContext(),R.layout.portfolio_spinner_item,toSymbolNames(portfolios),portfolios);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	portfolioSpinner.setAdapter(adapter);
	confirmButton = (Button)findViewById(R.id.portfolio_confirm_button);
	confirmButton.setOnClickListener(this);
	cancelButton = (Button)findViewById(R.id.portfolio_cancel_button);
	cancelButton.setOnClickListener(this);
    }


    /**
     * Builds labels index for index with the list: records named "A" and "B" give {"A", "B"}; an
     * empty list gives an empty array.
     */
    private static String[] toSymbolNames(ArrayList<WatchlistRecord> portfolios) {

	String[] symbolNames = new String[portfolios.size()];
	int count = 0;
	for (WatchlistRecord portfolio : portfolios) {
	    symbolNames[count] = portfolio.getText();
	    count++;
	}
	return symbolNames;
    }


    @Override
    protected final void refreshContent() {

	if (confirmButton != null) {
	    confirmButton.setText(R.string.confirm);
	}
	if (cancelButton != null) {
	    cancelButton.setText(R.string.cancel);
	}

    }


    @Override
    public final void onClick(View v) {

	if (v == confirmButton) {
             
                        // Same key as AddSymbolDialog uses: the quote user id plus
                        // "|DEFAULT_PORTFOLIO".
                        PreferenceStore.putInt(getContext(),
                            SessionToken.token,
                            SessionManager.getInstance().getQuoteUserId() + "|DEFAULT_PORTFOLIO",
                            selectedPortfolio);
			// A failing request is only printed; the dialog is dismissed either way.
			try {
			    WatchlistRequests.getInstance().requestWatchlist(this, selectedPortfolio);
			} catch (Exception ex) {
			    ex.printStackTrace();
			}
	        
	    dismiss();
	} else if (v == cancelButton) {
	    dismiss();
	}

    }


    @Override
    public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

	if (parent == portfolioSpinner) {
	    TextView textView = (TextView) v.findViewById(R.id.item_label);
	    // The id comes from the Integer tag on the row's item_label view, not from the row
	    // position.
	    selectedPortfolio = (Integer) textView.getTag();
	}
    }


    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public final void onRecordsLoaded(ArrayList<WatchlistRecord> portfolios) {
    }


    @Override
    public final void onRecordSaved(WatchlistRecord portfolio) { 
        // Makes portfolioId the manager's selected index and loads the record's entries, posting
        // the failure toast if that fails. If the selected index is not yet among them, it is
        // stored at the first default slot, or at getCount() when getFirstDefaultIndex is -1, and
        // an edit is sent; if it is already present, the limit toast is posted. Example: with no
        // default slot and 5 entries, the id is written at index 5.
        if(portfolio!=null){
            PortfolioManager.getInstance(getContext()).setSelectedIndex(portfolioId);
            if (PortfolioManager.getInstance(getContext()).loadEntries(portfolio)) {
    
                if (!PortfolioManager.getInstance(getContext()).containsId(PortfolioManager.getInstance(getContext()).getSelectedIndex())) {
    
                    if (PortfolioManager.getInstance(getContext()).getFirstDefaultIndex() != -1) {
                        portfolio.putInt(PortfolioManager.getInstance(getContext()).getFirstDefaultIndex(), PortfolioManager.getInstance(getContext()).getSelectedIndex());
                    } else {
                        portfolio.putInt(PortfolioManager.getInstance(getContext()).getCount(), PortfolioManager.getInstance(getContext()).getSelectedIndex());
                    }
                    WatchlistRequests.getInstance().editWatchlist(this, portfolio);
                } else {
                    limitHandler.post(new LimitReachedToast(this));
                }
            } else {
                failureHandler.post(new FailureToast(this));
            }
        }
        // Runs for every result, null included, after any edit request has been sent.
        dismiss();
    }


    @Override
    public final void onRecordLoaded(WatchlistRecord portfolio) {

	
    }


    @Override
    public final void onRecordUpdated(WatchlistRecord portfolio) {
        
        // Any update result, null included, posts the success toast.
        addedHandler.post(new AddedToast(this));
    }


    @Override
    public final void onError(int errorType) {

    }
    
    
    
   
}//end class
