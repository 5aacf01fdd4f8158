package com.evvevik.gui.streamer.watchlist.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.resources.watchlist.LayoutIds;
import com.evvevik.gui.resources.watchlist.ResourceStrings;
import com.evvevik.gui.resources.watchlist.ViewIds;
import com.evvevik.gui.streamer.watchlist.activity.StreamingWatchlistPageActivity;
import com.evvevik.util.ServiceRegistry;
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
		activity = (StreamingWatchlistPageActivity) parentActivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.add_watchlist_dialog);
		
		nameInput = (EditText) findViewById(ViewIds.watchlist_name_input);
		
		addButton = (Button) findViewById(ViewIds.add_watchlist_button);
		addButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(ViewIds.add_watchlist_cancel_button);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == addButton) {
			// An empty name is refused with a toast, and the dialog stays open.
			if (nameInput != null && !"".equalsIgnoreCase(nameInput.getText().toString())) {
				
				boolean sameName = false;
				final String inputWatchlistName = nameInput.getText().toString();
				
				ArrayList<WatchlistRecord> watchlists = WatchlistManager.getInstance().getWatchlists();
				if (watchlists != null) {
					Iterator<WatchlistRecord> i = watchlists.iterator();
					while (i.hasNext()) {
						WatchlistRecord wl = i.next();
						// Names are compared without regard to case, so "Tech" matches an existing
						// "TECH".
						if(inputWatchlistName.equalsIgnoreCase(wl.getText())){
							sameName = true;
							break;
						}
					}
				}
							
				// The activity is only asked to add the watchlist when no existing list has the
				// same name.
				if(sameName == false){
					if (activity != null) {
						activity.addWatchlist(nameInput.getText().toString());
					}
					nameInput.setText("");
					this.dismiss();
				}
				else{
					// The toast uses the context stored in the session under this key, not the
					// dialog's own context.
					Toast.makeText((Context) ServiceRegistry.SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), 
							getContext().getText(ResourceStrings.watchlist_name_exists)+"", Toast.LENGTH_LONG).show();
					nameInput.setText("");
				}
				
				
			} else {
				// A failure while showing this toast is only logged.
				try {
					Toast.makeText((Context) ServiceRegistry.SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), 
							getContext().getText(ResourceStrings.watchlist_name_empty), Toast.LENGTH_LONG).show();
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
		((TextView) findViewById(ViewIds.add_watchlist_title)).setText(ResourceStrings.add_watchlist_title);
		
		if (nameInput != null) {
			nameInput.setHint(ResourceStrings.watchlist_name_hint);
		}
		
		if (addButton != null) {
			addButton.setText(ResourceStrings.add);
		}
		if (cancelButton != null) {
			cancelButton.setText(ResourceStrings.cancel);
		}
	}

}
