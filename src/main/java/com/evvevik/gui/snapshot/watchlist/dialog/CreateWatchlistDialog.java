/*
 * Dialog that asks for a name for a new watchlist and turns down blank or already-used names.
 * onCreate binds the name field and the two buttons and sends both clicks to onClick.
 * refreshContent sets the title, hint and button texts from string resources. On confirm, the name
 * is compared without regard to case against every watchlist WatchlistManager holds. A new name is
 * passed to the owning watchlist page and the dialog closes; an empty or duplicate name shows a
 * long toast and the dialog stays open.
 */
package com.evvevik.gui.snapshot.watchlist.dialog;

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
import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.manager.WatchlistManager;

import java.util.ArrayList;

public final class CreateWatchlistDialog extends BaseMTDialog implements View.OnClickListener
{
    /**
     * Field initialisers run after the superclass constructor returns, so this reads the inherited
     * activity as that constructor left it. A null activity gives null here, which the check
     * before use allows for; an activity of any other type makes the cast throw when the dialog is
     * built.
     */
    private SnapshotWatchlistPageActivity watchlistActivity = (SnapshotWatchlistPageActivity) activity;

    private EditText nameInput;
    private Button okButton;
    private Button cancelButton;

    public CreateWatchlistDialog(Context context, MTActivity activity)
    {
        super(context, activity);
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.create_watchlist_dialog);

        nameInput = (EditText) findViewById(R.id.create_watchlist_name_input);

        okButton = (Button) findViewById(R.id.create_watchlist_ok_button);
        okButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.create_watchlist_cancel_button);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view)
    {
        if (view == okButton)
        {
            // equalsIgnoreCase against "" is just an emptiness test, so a name made only of spaces
            // passes and is handled as a real name.
            if(nameInput != null && !"".equalsIgnoreCase(nameInput.getText().toString()))
            {
                boolean isDuplicate = false;
                String watchlistName = nameInput.getText().toString();

                // check for duplicate here
                ArrayList<WatchlistRecord> watchlists = WatchlistManager.getInstance().getWatchlists();

                // A null list from the manager counts as no existing watchlists, so any non-empty
                // name is accepted.
                if(watchlists != null)
                {
                    for (WatchlistRecord wr : watchlists)
                    {
                        // With an existing watchlist "Tech", typing "TECH" or "tech" matches here
                        // and counts as a duplicate; the loop stops at the first match.
                        if(watchlistName.equalsIgnoreCase(wr.getText()))
                        {
                            isDuplicate = true;
                            break;
                        }
                    }
                }

                if(!isDuplicate)
                {
                    if (watchlistActivity != null)
                    {
                        // The text is read again from the field, which still holds the same string
                        // as watchlistName; clearing it afterwards makes the next opening start
                        // blank.
                        watchlistActivity.addStockToWatchlist(nameInput.getText().toString());
                    }

                    nameInput.setText("");
                    this.dismiss();
                }
                // failed to create new due to same name issue
                else
                {
                    // The toast uses the context stored in SessionStore under
                    // STREAMER_TAB_ACTIVITY_CONTEXT, not the dialog's own context; the field is
                    // cleared so the user types a new name.
                    Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), "" + getContext().getText(R.string.watchlist_name_exists), Toast.LENGTH_LONG).show();
                    nameInput.setText("");
                }
            }
            else
            {
                // Any exception from building or showing the empty-name toast is printed and
                // dropped, so the click then does nothing more.
                try
                {
                    Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), getContext().getText(R.string.watchlist_name_empty), Toast.LENGTH_LONG).show();
                } catch ( Exception  e)
                {
                    e.printStackTrace();
                }
            }
        } else if (view == cancelButton)
        {
            this.dismiss();
        }
    }

    @Override
    protected final void refreshContent()
    {
        // The title view is looked up on every call, but the field and buttons are only assigned
        // in onCreate, hence their null checks.
        TextView dialogTitle = (TextView) findViewById(R.id.create_watchlist_title);
        dialogTitle.setText(R.string.create_watchlist_title);

        if (nameInput != null)
            nameInput.setHint(R.string.watchlist_name_hint);

        if (okButton != null)
            okButton.setText(R.string.confirm);

        if (cancelButton != null)
            cancelButton.setText(R.string.cancel);
    }
}
