/*
 * Keypad dialog that reads a whole-number quantity and hands it to the ValuesListener through
 * onQuantityChanged. KeyboardOverlay's keypad is attached in onCreate and after every touch of the
 * input. Its confirm key clicks okButton, so onClick alone parses and closes. Bad input shows the
 * invalid-quantity toast, clears the field and keeps the dialog open.
 */
package com.evvevik.ayers.tradepage.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evvevik.ayers.tradepage.callbacks.ValuesListener;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.util.helper.AndroidHelper;

public final class QuantityInputDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, KeyPressListener
{
	/**
     * Creates a dialog that reports the entered quantity to the listener.
     */
    public QuantityInputDialog(Activity activity, ValuesListener l)
    {
    	super(activity);
        listener = l;
        this.activity = activity;
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quantity_input_dialog);
        
        // associate UI objects with variables;
        okButton = (Button)findViewById(R.id.quantityOkButton);
        okButton.setOnClickListener(this);
        
        cancelButton = (Button)findViewById(R.id.quantityCancelButton);
        cancelButton.setOnClickListener(this);
        
        input = (EditText)findViewById(R.id.quantityInput);
        input.setOnTouchListener(this);
        
        // assign keypad listener to the edittext;
        KeyboardOverlay ko = KeyboardOverlay.getInstance();
        ko.showForDialog(this, this, input, (short) 2);
    }

	private ValuesListener listener = null;
	private Activity activity = null;
	
	private EditText input = null;
	private Button okButton = null;
	private Button cancelButton = null;

	@SuppressWarnings("boxing")
	@Override
	public final void onClick(View v)
	{
		if (v.equals(this.okButton)) {
			try {
				// Integer.valueOf rejects decimals, empty text and values beyond int range: "300"
				// gives 300, while "12.5" or "3000000000" reach the catch.
				int i = Integer.valueOf(input.getText().toString());
				listener.onQuantityChanged(i);
			}
			catch (Exception e)
			{
                AndroidHelper.showToast((Context) activity, activity.getText(R.string.invalidQuantityMessage).toString());
                input.setText("");
                // Returning here keeps the dialog open for another try.
                return;
			}
		} else if (v.equals(input)) {
			// A click on the field clears it. Any other view, cancel included, falls through to
			// dismiss without reaching the listener.
			input.setText("");
			return;
		}
		
		// dialog closed;
		dismiss();
	}

	@Override
	public final void onKeyPress(View view, byte key) {
		// key 15 confirms the input
		if ( view.equals(input) && key == 15 ) {
			// The keypad's confirm key reuses the OK button's click path.
			okButton.performClick();
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (view.equals(input)) {
			input.setText("");

			int inputType = input.getInputType();
			// With TYPE_NULL set during the touch, the field takes focus and cursor without the
			// system soft keyboard; the saved type is restored afterwards.
			input.setInputType(InputType.TYPE_NULL);
			input.onTouchEvent(event);
			input.setInputType(inputType);
			
			KeyboardOverlay ko = KeyboardOverlay.getInstance();
	        ko.showForDialog(this, this, input, (short) 2);
			// Returning true marks the touch as handled.
			return true;
		} else {
			return false;
		}
	}
}
