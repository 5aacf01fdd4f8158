/*
 * Three-way menu for adding the current page to a portfolio. "New" opens AddPortfolioDialog,
 * "choose" opens DefaultPortfolioDialog, and cancel just closes. Each follow-up dialog receives
 * the same groupId.
 */
package com.evvevik.gui.streamer.fundamental.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;

public final class PortfolioChoiceDialog extends BaseMTDialog implements View.OnClickListener {
    private Button newPortfolioButton;
    private Button chooseButton;
    private Button cancelButton;
    private boolean showAllOptions;
    
    private int groupId;

    /**
     * When showAllOptions is false, the choose button is hidden, leaving only "new" and cancel.
     */
    public PortfolioChoiceDialog(Context context, MTActivity activity, boolean showAllOptions, int groupId) {
	super(context, activity);
	this.showAllOptions = showAllOptions;
	
	this.groupId = groupId;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	setContentView(R.layout.portfolio_choice_dialog);
	newPortfolioButton = (Button) findViewById(R.id.portfolio_choice_new_button);
	newPortfolioButton.setOnClickListener(this);
	chooseButton = (Button) findViewById(R.id.portfolio_choice_choose_button);
	chooseButton.setOnClickListener(this);	
	// GONE, unlike INVISIBLE, also removes the button's space from the layout.
	if (showAllOptions) {
	    chooseButton.setVisibility(View.VISIBLE);
	} else {
	    chooseButton.setVisibility(View.GONE);
	}
	cancelButton = (Button) findViewById(R.id.portfolio_choice_cancel_button);
	cancelButton.setOnClickListener(this);
    }

    @Override
    protected final void refreshContent() {
	final TextView title = (TextView) this.findViewById(R.id.portfolio_choice_title);
	title.setText(R.string.portfolio_choice_title);
	final TextView instruction = (TextView) this.findViewById(R.id.portfolio_choice_instruction);
	instruction.setText(R.string.portfolio_choice_instruction);
	if (newPortfolioButton != null) {
	    newPortfolioButton.setText(R.string.new_portfolio);
	}
	if (chooseButton != null) {
	    chooseButton.setText(R.string.choose_portfolio);
	}
	if (cancelButton != null) {
	    cancelButton.setText(R.string.cancel);
	}
    }

    @Override
    public final void onClick(View v) {
	if (v == newPortfolioButton) {
		try {
			// This dialog is dismissed before the next is shown, so only one is on screen. Any
			// exception from building or showing the add dialog is printed.
			this.dismiss();
		    final AddPortfolioDialog dialog = new AddPortfolioDialog(this.getContext(), this.activity, groupId);
		    dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else if (v == chooseButton) {
	    this.dismiss();
	    // Unlike the add dialog, this one is built without the MTActivity.
	    final DefaultPortfolioDialog dialog = new DefaultPortfolioDialog(this.getContext(), groupId);
	    dialog.show();
	} else if (v == cancelButton) {
	    this.dismiss();
	}
    }

}
