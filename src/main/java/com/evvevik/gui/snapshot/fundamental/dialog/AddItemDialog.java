/*
 * Dialog that creates a new named watchlist holding the current page and can mark it as the user's
 * default portfolio. Creation checks that the name is non-empty and not already in use, ignoring
 * case, then sends the new record through WatchlistRequests with the dialog as callback. When a
 * record comes back it may be stored as the default, and the watchlists are reloaded. While open,
 * the dialog is registered with WatchlistManager under the portfolio type, and each close path
 * calls persistType to unregister it and save the type.
 */
package com.evvevik.gui.snapshot.fundamental.dialog;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;
import java.util.Iterator;

public final class AddItemDialog extends BaseMTDialog implements View.OnClickListener, WatchlistListener, WatchlistCallback {

    private EditText nameInput;
    private RadioButton defaultRadio;
    private RadioButton otherRadio;
    private Button okButton;
    private Button cancelButton;
    /**
     * Negative until onCreate reads the saved portfolio type, so -1 marks it as not yet loaded.
     */
    private byte type = -1;
    /**
     * Built when the dialog is constructed, so it posts to the Looper of the constructing thread.
     */
    Handler handler = new Handler();
    private Context context;
    /**
     * Page id written into slot 0 of any newly created watchlist.
     */
    private int portfolioId;
    
    public AddItemDialog(Context context, MTActivity activity, int defaultValue) {
        super(context, activity);
        
        this.context = context;
        this.portfolioId = defaultValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_item_dialog);
        
        nameInput = (EditText) findViewById(R.id.nameInput);
        defaultRadio = (RadioButton) findViewById(R.id.defaultRadio);
        otherRadio = (RadioButton) findViewById(R.id.otherRadio);
        
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        
        // The stored type is read only while type is still negative, so a value already set
        // survives a second onCreate.
        if (type < 0) type = PreferenceStore2.getInstance().getPortfolioType();
        // The type is the registration key, and persistType later removes the listener under that
        // same key.
        WatchlistManager.getInstance().addListener(Byte.valueOf(type), this);
    }
    
    /**
     * Called after dismiss on both close paths; it drops the listener registered in onCreate and
     * writes the type back to PreferenceStore2.
     */
    private void persistType() {
        WatchlistManager.getInstance().removeListener(Byte.valueOf(type));
        
        PreferenceStore2.getInstance().setPortfolioType(type);
    }

    @Override
    protected void refreshContent() {
        TextView nameText = (TextView) findViewById(R.id.nameLabel);
        nameText.setText(R.string.nameLabel);
        if (nameInput != null)
            nameInput.setHint(R.string.nameHint);
        
        TextView defaultText = (TextView) findViewById(R.id.defaultLabel);
        defaultText.setText(R.string.defaultLabel);
        if (defaultRadio != null) 
            defaultRadio.setText(R.string.defaultOption);
        if (otherRadio != null)
            otherRadio.setText(R.string.otherOption);
                
        // The button held in cancelButton carries the create label and okButton the close label;
        // onClick gives them the same roles.
        if (cancelButton != null)
            cancelButton.setText(R.string.create);         
        if (okButton != null)
            okButton.setText(R.string.close);
    }
    
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // Comparing with the empty string rejects a blank name before any lookup, but a name
            // made only of spaces still passes.
            if (nameInput == null || "".equalsIgnoreCase(nameInput.getText().toString())) {
                Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
                Toast.makeText(context, ""+getContext().getText(R.string.nameEmpty), Toast.LENGTH_LONG).show();
            } else {
                String checkName = nameInput.getText().toString();
                boolean isDuplicate = false;
                ArrayList<WatchlistRecord> items = WatchlistManager.getInstance().getWatchlists();
                if(items != null){
                    // Linear scan that stops at the first case-insensitive match, so "Tech" is
                    // rejected when "tech" exists; a null list counts as having no duplicates.
                    for(Iterator<WatchlistRecord> iter1 = items.iterator();iter1.hasNext();)
                    {
                        String name = iter1.next()
                        .getText();
                        if (checkName.equalsIgnoreCase(name)) {
                            isDuplicate = true;
                            break;
                        }
                    }
                }
                
                if(!isDuplicate){
                    WatchlistRecord newRecord = new WatchlistRecord();
                    newRecord.setText(nameInput.getText().toString());
                    // The current page goes into the first slot of the new portfolio.
                    newRecord.putInt(0, portfolioId);  
                    
                    // Passes this dialog as the callback; an exception is only printed, and the
                    // dialog stays open.
                    try {
                        WatchlistRequests.getInstance().addWatchlist(this, newRecord);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
                    Toast.makeText(context, ""+getContext().getText(R.string.nameExists), Toast.LENGTH_LONG).show();
                }
                
            }
        } else if (v == okButton) {
            // Closing without creating still runs persistType so the listener is removed.
            dismiss();
            persistType();
        }
    }

    @Override
    public void onRecordsLoaded(ArrayList<WatchlistRecord> record) {
    }

    @Override
    public void onRecordSaved(WatchlistRecord record) {
    }

    @Override
    public void onRecordLoaded(WatchlistRecord record) {
        // A null record is ignored entirely, including the reload.
        if(record != null)
        {
            if(defaultRadio != null){
                // Saves the record's code under quoteUserId plus "|DEFAULT_PORTFOLIO", e.g. user
                // id 42 gives "42|DEFAULT_PORTFOLIO", the same key SelectPortfolioDialog writes.
                if(defaultRadio.isChecked())
                PreferenceStore.putInt(context, SessionToken.token, SessionManager.getInstance().getQuoteUserId() + "|DEFAULT_PORTFOLIO", record.getCode());
            }
            
            // Refreshes the manager's watchlists after the new record has been loaded.
            WatchlistManager.getInstance().loadWatchlists();
        }
        
    }

    @Override
    public void onRecordUpdated(WatchlistRecord record) {
    }

    @Override
    public void onError(int id_error) {
    }

    @Override
    public void notifyChanged() {
        // The toast is posted to the handler instead of shown directly so it runs on the handler's
        // thread; a failed post is printed and closing still goes ahead.
        try {
            handler.post(new AddItemToastRunnable(this)); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Same order as the close button: dismiss first, then persistType to unregister and save
        // the type.
        dismiss();
        persistType();
        
    }

}
