/*
 * Keypad dialog that reads a price and passes it to the ValuesListener through onPriceChanged.
 * KeyboardOverlay's keypad is attached in onCreate and again on each touch of the input. Its
 * confirm key clicks okButton, so all parsing and closing happens in onClick. Invalid input shows
 * a toast, clears the field and keeps the dialog open; cancel dismisses without calling the
 * listener.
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

import java.math.BigDecimal;

public final class PriceInputDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, KeyPressListener
{
	public PriceInputDialog(Activity activity, ValuesListener l)
	{
		super(activity);
		listener = l;
		this.activity = activity;
	}
	
	/**
     * Called when the dialog is first created.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.price_input_dialog);
        
        // associate UI objects with variables;
        okButton = (Button)findViewById(R.id.priceOkButton);
        okButton.setOnClickListener(this);
        
        cancelButton = (Button)findViewById(R.id.priceCancelButton);
        cancelButton.setOnClickListener(this);
        
        input = (EditText)findViewById(R.id.priceInput);
        input.setOnTouchListener(this);
        
        // assign keypad listener to the edittext;
        KeyboardOverlay ko = KeyboardOverlay.getInstance();
        ko.showForDialog(this, this, input, (short) 3);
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
				// BigDecimal accepts plain and exponent forms; empty or other text throws
				// NumberFormatException.
				BigDecimal value = new BigDecimal(input.getText().toString());
				// setScale(3) with no rounding mode throws ArithmeticException when digits would
				// be lost. So "12.5" becomes 12.500 and then 12.5f, while "12.3456" is rejected
				// with the toast.
				Float f = Float.valueOf(value.setScale(3).toPlainString());
				listener.onPriceChanged(f.floatValue());
			}
			catch (Exception e) {
                AndroidHelper.showToast((Context) activity, activity.getText(R.string.invalidPriceMessage).toString());
                input.setText("");
                return;
			}
		} else if (v.equals(input)) {
			// Clicking the field clears it and leaves the dialog open.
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
			// Confirmation from the keypad goes through onClick like a button press.
			okButton.performClick();
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (view.equals(input)) {
			input.setText("");

			int inputType = input.getInputType();
			// Touching while the input type is TYPE_NULL lets the field take focus and cursor
			// without the system soft keyboard; the previous type is put back right after.
			input.setInputType(InputType.TYPE_NULL);
			input.onTouchEvent(event);
			input.setInputType(inputType);
			
			KeyboardOverlay ko = KeyboardOverlay.getInstance();
	        ko.showForDialog(this, this, input, (short) 3);
			return true;
		} else {
			return false;
		}
	}
}
