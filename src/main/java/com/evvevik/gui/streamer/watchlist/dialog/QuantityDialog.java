/*
 * Dialog that picks a stock number for the watchlist and passes it to the activity's addStock. The
 * number comes either from the text input, typed through the app's keyboard overlay, or from a
 * spinner of market items. fromList records which source OK should use: true reads the input,
 * while false keeps the value stored by the spinner selection. Touching one source resets the
 * other, and the spinner's list is loaded from MarketDataCache on touch.
 */
package com.evvevik.gui.streamer.watchlist.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.streamer.watchlist.activity.StreamingWatchlistPageActivity;
import com.evvevik.gui.streamer.watchlist.adapter.WatchlistAdapter;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.g.model.Detail;

import java.util.ArrayList;

public final class QuantityDialog extends BaseMTDialog implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemSelectedListener, KeyPressListener{

	private EditText quantityInput;
	private Spinner stockSpinner;
	private StreamingWatchlistPageActivity activity;
	private Button okButton;
	private Button cancelButton;
	private WatchlistAdapter adapter;
	/**
	 * Holds the value handed to addStock; zero means nothing has been chosen, and OK does nothing
	 * while it stays zero.
	 */
	private int quantity;
	private ArrayList<Detail> stocks;
	private boolean fromList;
	
	public QuantityDialog(Context context, MTActivity instance) {
		super(context, instance);
		this.activity = (StreamingWatchlistPageActivity) super.activity;
		quantity = 0;
		fromList = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_stock_dialog);
		
		quantityInput = (EditText) findViewById(R.id.stock_code_input);
		quantityInput.setOnTouchListener(this);
		
		stockSpinner = (Spinner) findViewById(R.id.stock_spinner);
		stockSpinner.setOnItemSelectedListener(this);
		stockSpinner.setOnTouchListener(this);
		
		okButton = (Button) findViewById(R.id.add_stock_ok_button);
		okButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(R.id.add_stock_cancel_button);
		cancelButton.setOnClickListener(this);
		
		KeyboardOverlay.getInstance().showForDialog(this, this, quantityInput, (short) 2);
	
	}
	
	@Override
	protected void refreshContent() {
		TextView dialogTitle = (TextView) findViewById(R.id.add_stock_title);
		dialogTitle.setText(R.string.add_stock_title);
		dialogTitle.setHint(R.string.add_stock_title_hint);
		
		((TextView) findViewById(R.id.stock_spinner_label)).setText(R.string.stock_spinner_label);
		
		if (okButton != null) {
			okButton.setText(R.string.ok);
		}
		if (cancelButton != null) {
			cancelButton.setText(R.string.cancel);
		}
		
	}

	@Override
	public void dismiss() {
		if (quantityInput != null) {
			quantityInput.setText("");
			// Clearing the input here means a reopened dialog starts with an empty input.
			quantityInput.performClick();
		}
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
	
		if (v == okButton) {
			KeyboardOverlay.getInstance().hide();
			
			if(fromList){
			
				try {
					if (quantityInput != null && !"".equalsIgnoreCase(quantityInput.getText().toString())) {
						// Text that is not a whole number sets quantity to zero, so OK keeps the
						// dialog open; an empty input leaves quantity at its last value.
						quantity = Integer.valueOf(quantityInput.getText().toString()).intValue();
					}
				} catch (Exception e) {
					quantity = 0;
				}
			
			}
			if (quantity != 0) {
				activity.addStock(quantity);
				quantity = 0;
				
				dismiss();
			}
					
		} else if (v == cancelButton) {
			KeyboardOverlay.getInstance().hide();
			dismiss();
		}
	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		if(parent == stockSpinner){
			fromList = false;
			// The adapter returns an item's code, so choosing from the spinner stores that code
			// directly and clears the typed text.
			quantity = (Integer)adapter.getItem(position);
			if(quantityInput != null){
				quantityInput.setText("");
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v == stockSpinner ){
			
			// The list is rebuilt only when none is held or the current adapter is empty, but a
			// new adapter is set on every touch of the spinner.
			if((adapter != null && adapter.isEmpty()) || stocks == null){
		    		
				ArrayList<Detail> searchList = MarketDataCache.getInstance().getItemList();
		    	ArrayList<Detail> filteredList = new ArrayList<Detail>();
		    	
		    	if (searchList != null) {
		    		for (Detail p : searchList) {
		    			// Items whose name contains HSIF are left out of the spinner.
		    			if(p.getName().contains("HSIF")){
		    				continue;
		    			}
		    			filteredList.add(p);
		    		}
		    		stocks = filteredList;
		    	} 
		    	else {
		    		stocks = null;
		    	}
		    }
		    	
		    adapter = new WatchlistAdapter(getContext(), stocks);
		    stockSpinner.setAdapter(adapter);
			
		}
		else if (v.equals(quantityInput)) {
			
			// Touching the input empties the spinner and switches OK back to reading the typed
			// text.
			stocks = null;
			adapter = new WatchlistAdapter(getContext(), stocks);
		    stockSpinner.setAdapter(adapter);
		    
		    fromList = true;
		    
			quantityInput.setText("");
			
			// force show virtual keyboard
			int inType = quantityInput.getInputType();
			// The touch reaches the EditText while its input type is briefly zero, and the
			// original type is restored before the overlay is shown.
			quantityInput.setInputType(0);
			quantityInput.onTouchEvent(event);
			quantityInput.setInputType(inType);
			
			KeyboardOverlay.getInstance().showForDialog(this, this, quantityInput, (short) 2);
			
			// Returning true consumes the touch on the input, while spinner touches return false
			// so the spinner's own handling still runs.
			return true;
		}	
		return false;
	}

	@Override
	public void onKeyPress(View v, byte code) {
		if (v.equals(quantityInput)) {
			switch (code) {
				// Key code 15 from the overlay is treated as a press of OK and runs the same path
				// as tapping the button.
				case 15: 
					
					okButton.performClick();
					
					break;
			}
		}
	}

}
