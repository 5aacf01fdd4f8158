/*
 * Dialog that asks for a new watchlist name and creates it through the streaming watchlist
 * activity. On Add, it rejects an empty name and any name matching an existing watchlist's text
 * ignoring case, showing a toast in either case. A new name is passed to the activity, then the
 * input is cleared and the dialog closed. refreshContent resets the title, hint and button labels
 * from string resources.
 */
package com.evvevik.gui.streamer.watchlist.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.streamer.watchlist.activity.StreamingWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.manager.WatchlistManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class AddWatchlistDialog extends BaseMTDialog implements View.OnClickListener {

	private EditText nameInput;
	private StreamingWatchlistPageActivity activity;
	private Button addButton;
	private Button cancelButton;
	
	public AddWatchlistDialog(Context context, MTActivity instance) {
		super(context, instance);
		// The base dialog's activity is cast here, so the dialog must be created with a
		// StreamingWatchlistPageActivity.
		this.activity = (StreamingWatchlistPageActivity) super.activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_watchlist_dialog);
		
		nameInput = (EditText) findViewById(R.id.watchlist_name_input);
		
		addButton = (Button) findViewById(R.id.add_watchlist_button);
		addButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(R.id.add_watchlist_cancel_button);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == addButton) {
			// Only the empty string is refused here; a name made of spaces passes this check.
			if (nameInput != null && !"".equalsIgnoreCase(nameInput.getText().toString())) {
				
				boolean sameName = false;
				final String inputWatchlistName = nameInput.getText().toString();
				
				ArrayList<WatchlistRecord> watchlists = WatchlistManager.getInstance().getWatchlists();
				if (watchlists != null) {
					Iterator<WatchlistRecord> i = watchlists.iterator();
					while (i.hasNext()) {
						WatchlistRecord wl = i.next();
						// Matching ignores case, so with an existing list named Banks the input
						// BANKS is rejected.
						if(inputWatchlistName.equalsIgnoreCase(wl.getText())){
							sameName = true;
							break;
						}
					}
				}
							
				if(sameName == false){
					if (activity != null) {
						// If the activity is null the name is not added, but the dialog still
						// clears its input and closes.
						activity.addWatchlist(nameInput.getText().toString());
					}
					nameInput.setText("");
					this.dismiss();
				}
				else{
					// Toasts are shown on the context stored in SessionStore under the streamer
					// tab key; after a duplicate name the input is cleared but the dialog stays
					// open.
					Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), 
							getContext().getText(R.string.watchlist_name_exists)+"", Toast.LENGTH_LONG).show();
					nameInput.setText("");
				}
				
				
			} else {
				try {
					Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), 
							getContext().getText(R.string.watchlist_name_empty), Toast.LENGTH_LONG).show();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		} else if (v == cancelButton) {
			this.dismiss();
		}
	}

	@Override
	protected void refreshContent() {
		((TextView) findViewById(R.id.add_watchlist_title)).setText(R.string.add_watchlist_title);
		
		if (nameInput != null) {
			nameInput.setHint(R.string.watchlist_name_hint);
		}
		
		if (addButton != null) {
			addButton.setText(R.string.add);
		}
		if (cancelButton != null) {
			cancelButton.setText(R.string.cancel);
		}
	}

}
