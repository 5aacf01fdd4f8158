/*
 * Small menu dialog with three actions: open AddItemDialog to create a new watchlist, open
 * SelectPortfolioDialog to pick an existing one, or close. The selection value given at
 * construction is passed unchanged to whichever dialog is opened, and showRemove decides whether
 * the middle button appears at all.
 */
package com.evvevik.gui.snapshot.fundamental.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;

public final class MenuDialog extends BaseMTDialog implements View.OnClickListener{

    private Button addButton;
    private Button removeButton;
    private Button closeButton;
    private boolean showRemove;
    /**
     * Page id handed on as the portfolioId of the next dialog.
     */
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
        setContentView(R.layout.menu_dialog);
        
        addButton = (Button) findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        removeButton = (Button) findViewById(R.id.removeButton);
        removeButton.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if(showRemove)
        {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }
        
        closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void refreshContent() {
        TextView addtext = (TextView) findViewById(R.id.addLabel);
        addtext.setText(R.string.addLabel);
        
        TextView removetext = (TextView) findViewById(R.id.removeLabel);
        removetext.setText(R.string.removeLabel);
        
        if (addButton != null)
            addButton.setText(R.string.addNew);
        
        if (removeButton != null)
            removeButton.setText(R.string.remove);
            
        if (closeButton != null)
            closeButton.setText(R.string.close);
    }

    @Override
    public void onClick(View v) {
            // Each branch dismisses this menu before showing the next dialog, so only one is on
            // screen at a time.
            if(v == addButton)
            {
                try {
                    // If building or showing AddItemDialog throws, the error is printed and the
                    // menu has already been dismissed.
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
                // Unlike AddItemDialog, this dialog is built without the activity argument.
                SelectPortfolioDialog dialog = new SelectPortfolioDialog(getContext(), selection);
                dialog.show();
            }
            else if(v == closeButton)
            {
                dismiss();
            }
    }    
}
