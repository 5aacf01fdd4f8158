package com.evvevik.gui.snapshot.fundamental.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.streamer.res.Ids;
import com.evvevik.gui.streamer.res.LayoutIds;
import com.evvevik.gui.streamer.res.StreamerStrings;

/**
 * Entry menu with add, remove and close. The selection it holds is the page id passed on to
 * whichever follow-up dialog is opened.
 */
public final class MenuDialog extends BaseMTDialog implements View.OnClickListener{

    private Button addButton;
    private Button removeButton;
    private Button closeButton;
    private boolean showRemove;
    private int selection;

    public MenuDialog(Context context, MTActivity activity, boolean showRemoveSelection, int selection) {
        super(context, activity);
        
        this.showRemove = showRemoveSelection;
        this.selection = selection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.menuDialog);
        
        addButton = (Button) findViewById(Ids.addButton);
        addButton.setOnClickListener(this);
        removeButton = (Button) findViewById(Ids.removeButton);
        removeButton.setOnClickListener(this);
        // GONE rather than INVISIBLE, so a hidden remove button takes no space in the layout.
        if(showRemove)
        {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }
        
        closeButton = (Button) findViewById(Ids.closeButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void refreshContent() {
        TextView addtext = (TextView) findViewById(Ids.addLabel);
        addtext.setText(StreamerStrings.addLabel);
        
        TextView removetext = (TextView) findViewById(Ids.removeLabel);
        removetext.setText(StreamerStrings.removeLabel);
        
        if (addButton != null)
            addButton.setText(StreamerStrings.addNew);
        
        if (removeButton != null)
            removeButton.setText(StreamerStrings.remove);
            
        if (closeButton != null)
            closeButton.setText(StreamerStrings.close);
    }

    /**
     * Each branch dismisses this menu before opening its follow-up dialog, so only one dialog is
     * showing at a time.
     */
    @Override
    public void onClick(View v) {
            if(v == addButton)
            {
                try {
                    dismiss();
                    AddItemDialog dialog = new AddItemDialog(getContext(), activity, selection);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(v == removeButton)
            {
                dismiss();
                // The remove choice opens the portfolio picker with the same page selection.
                SelectPortfolioDialog dialog = new SelectPortfolioDialog(getContext(), selection);
                dialog.show();
            }
            else if(v == closeButton)
            {
                dismiss();
            }
    }    
}
