/*
 * Small menu that closes itself and opens either AddSymbolDialog or PortfolioPickerDialog, passing
 * along its portfolioId; the picker button and its label are hidden when showPortfolioOption is
 * false, and Close only dismisses.
 */
package com.evvevik.gui.streamer.quote.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.streamer.quote.activity.R;

public final class QuoteMenuDialog extends BaseMTDialog implements OnClickListener {

    private Button addStockButton;
    private Button portfolioButton;
    private Button closeButton;
    
    
    /**
     * Decided by the caller; onCreate reads it once to show or hide the picker entry.
     */
    private boolean showPortfolioOption;
    /**
     * Handed unchanged to whichever dialog the user opens.
     */
    private int portfolioId;
   

    public QuoteMenuDialog(Context context, MTActivity tradingActivity,boolean showPortfolioOption,int portfolioId) {

	super(context, tradingActivity);
	
	this.showPortfolioOption = showPortfolioOption;
	this.portfolioId = portfolioId;

    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.quote_menu_dialog);

	addStockButton = (Button) findViewById(R.id.add_stock_button);
	addStockButton.setOnClickListener(this);

	portfolioButton = (Button) findViewById(R.id.portfolio_button);
	portfolioButton.setOnClickListener(this);
	
	if(showPortfolioOption){
	    portfolioButton.setVisibility(View.VISIBLE);
	}else{
	    portfolioButton.setVisibility(View.GONE);
	    // its label stands beside it and goes with it
	    findViewById(R.id.menu_portfolio_label).setVisibility(View.GONE);
	}

	closeButton = (Button) findViewById(R.id.close_button);
	closeButton.setOnClickListener(this);

    }


    @Override
    protected final void refreshContent() {

	((TextView) findViewById(R.id.menu_add_stock_label)).setText(R.string.add_stock_description);
	((TextView) findViewById(R.id.menu_portfolio_label)).setText(R.string.portfolio_description);

	if (addStockButton != null) {
	    addStockButton.setText(R.string.add_stock);
	}

	if (portfolioButton != null) {
	    portfolioButton.setText(R.string.select_portfolio);
	}

	if (closeButton != null) {
	    closeButton.setText(R.string.cancel);
	}
    }


    @Override
    public final void onClick(View v) {

	if (v == addStockButton) {

	    try {
		// dismiss() comes first so only the new dialog stays up; a failure while closing or
		// opening is printed and nothing else happens.
		dismiss();
		new AddSymbolDialog(getContext(), activity,portfolioId).show();   
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	} else if (v == portfolioButton) {
	   
	    dismiss();
	    // The picker gets no MTActivity, unlike AddSymbolDialog, which receives the inherited
	    // activity field.
	    new PortfolioPickerDialog(getContext(),portfolioId).show();
	    
	} else if (v == closeButton) {
	    dismiss();
	}
    }

}// end class
