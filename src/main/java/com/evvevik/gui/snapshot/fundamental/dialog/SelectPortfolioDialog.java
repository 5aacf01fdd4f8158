/*
 * Dialog that lists the existing watchlists in a spinner and, on confirm, saves the chosen one as
 * the user's default portfolio and requests that watchlist. The selected spinner item supplies the
 * id through a tag on its label view. When a saved record comes back, the page given at
 * construction goes into the first free slot of that record, or after the filled slots, and the
 * edited record is sent back. That happens unless the page is already there or the pages fail to
 * load, and each outcome posts its own toast.
 */
package com.evvevik.gui.snapshot.fundamental.dialog;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.snapshot.fundamental.adapter.FundamentalAdapter;
import com.evvevik.gui.streamer.fundamental.cache.FundamentalPageCache;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectPortfolioDialog extends BaseMTDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, WatchlistListener, WatchlistCallback {


    private Button selectButton;
    private Button cancelButton;
    private Spinner portfolioSpinner;
    /**
     * Stays -1 until the spinner reports a selection; onCreate resets it each time the dialog is
     * created.
     */
    private int selectedId;
    /**
     * Three handlers bound to the constructing thread's Looper, one for each kind of toast posted
     * from callbacks.
     */
    Handler selectHandler = new Handler();
    Handler errorHandler = new Handler();
    Handler duplicateHandler = new Handler();
    /**
     * Page id that onRecordSaved adds to the chosen record.
     */
    private int portfolioId;

    public SelectPortfolioDialog(Context context, int selection) {
        super(context);
        
        portfolioId = selection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_portfolio_dialog);

        selectedId = -1;
        portfolioSpinner = (Spinner) findViewById(R.id.portfolioSpinner);
        portfolioSpinner.setOnItemSelectedListener(this);
        
        ArrayList<WatchlistRecord> records = WatchlistManager.getInstance().getWatchlists();
        // A missing list becomes an empty one, so the adapter gets zero items instead of null.
        if (records == null) {
            records = new ArrayList<WatchlistRecord>();
        }
        // Names and records are passed in the same order, so spinner position i matches
        // records.get(i).
        FundamentalAdapter adapter = new FundamentalAdapter(getContext(),  R.layout.portfolio_spinner_item, namesOf(records), records);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        portfolioSpinner.setAdapter(adapter);
        
        
        selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(this);
        
        cancelButton = (Button) findViewById(R.id.selectCancelButton);
        cancelButton.setOnClickListener(this);
    }
    
    /**
     * Copies each record's text into an array in iteration order; an empty list gives an empty
     * array.
     */
    private static String[] namesOf(ArrayList<WatchlistRecord> watchlists)
    {
        String[] results = new String[watchlists.size()];
        
        int idx = 0;
        // idx advances in the loop update, after each assignment, so it stays aligned with the
        // element just read.
        for(Iterator<WatchlistRecord> iter = watchlists.iterator();iter.hasNext();idx++)
        {
            WatchlistRecord watchlist = iter.next();
            results[idx] = watchlist.getText();
        }
        
        return results;
    }

    @Override
    protected void refreshContent() {
        if (selectButton != null)
            selectButton.setText(R.string.select);
        
        if (cancelButton != null)
            cancelButton.setText(R.string.close);
    }

    @Override
    public void onClick(View v) {
        if(v == selectButton){
            // The id is written before the request, so it is stored even if requestWatchlist
            // throws; if the spinner never reported a selection, -1 is stored.
            PreferenceStore.putInt(getContext(), SessionToken.token, SessionManager.getInstance().getQuoteUserId() + "|DEFAULT_PORTFOLIO", selectedId);           
            try {
                WatchlistRequests.getInstance().requestWatchlist(this, selectedId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog closes right after sending, whether or not the request threw.
            dismiss();
            
        }
        else if(v == cancelButton){
            dismiss();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections from any other AdapterView are ignored.
        if (parent == portfolioSpinner) {
            // The item's tag holds the portfolio id.
            TextView textView = (TextView) view.findViewById(R.id.itemLabel);
            // Requires the adapter to have set an Integer tag on the itemLabel view, since the tag
            // is unboxed straight into selectedId.
            selectedId = (Integer) textView.getTag();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onRecordLoaded(WatchlistRecord arg0) {
    }

    @Override
    public void onError(int id_error) {
    }

    @Override
    public void onRecordUpdated(WatchlistRecord record) {
        // The updated toast is posted via selectHandler so it runs on the thread that built the
        // dialog.
        selectHandler.post(new SelectToastRunnable(this));              
    }

    @Override
    public void onRecordsLoaded(ArrayList<WatchlistRecord> arg0) {
    }

    @Override
    public void onRecordSaved(WatchlistRecord record) {
        if(record != null)
        {
            // The page to add becomes the cache's current page before the record's pages are
            // loaded.
            FundamentalPageCache cache = FundamentalPageCache.getInstance(getContext());
            cache.setCurrentPage(portfolioId);
            
            
            // A false result from loadPages leads to the addFailed toast on duplicateHandler.
            if(FundamentalPageCache.getInstance(getContext()).loadPages(record))
            {
                // A page already present in the record skips the edit and posts the alreadyAdded
                // toast instead.
                if(!FundamentalPageCache.getInstance(getContext()).containsPage(FundamentalPageCache.getInstance(getContext()).getCurrentPage()))
                {
                    // Use the first free slot, otherwise append after the filled ones.
                    if(FundamentalPageCache.getInstance(getContext()).getFirstEmptyIndex() != -1)
                    {
                        // E.g. if slot 1 is the first empty slot, the page id is written to index
                        // 1.
                        record.putInt(FundamentalPageCache.getInstance(getContext()).getFirstEmptyIndex(), FundamentalPageCache.getInstance(getContext()).getCurrentPage());
                    } else {
                        // Reached when getFirstEmptyIndex returned -1; with 3 filled slots the
                        // page id goes to index 3, just after them.
                        record.putInt(FundamentalPageCache.getInstance(getContext()).getFilledCount(), FundamentalPageCache.getInstance(getContext()).getCurrentPage());
                    }                    
                    // Sends the edited record back with this dialog as the callback.
                    WatchlistRequests.getInstance().editWatchlist(this, record);
                } else {
                    errorHandler.post(new PortfolioToastRunnable(this));
                }
            } else {
                duplicateHandler.post(new PortfolioFailToastRunnable(this));
            }
        }
        // Runs for every outcome, including a null record.
        dismiss();              
    }

    @Override
    public void notifyChanged() {
    }

}
