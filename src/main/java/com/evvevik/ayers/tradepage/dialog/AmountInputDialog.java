/*
 * Keypad dialog that reads a decimal number and passes it to the ValuesListener through
 * onStopPriceChanged. KeyboardOverlay's keypad is attached in onCreate and again on every touch of
 * the input. Its confirm key routes through okButton, so onClick does all parsing and closing. A
 * bad entry shows a toast, clears the field and keeps the dialog open; cancel just dismisses.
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

public final class AmountInputDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, KeyPressListener
{
	public AmountInputDialog(Activity activity, ValuesListener l)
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
        setContentView(R.layout.amount_input_dialog);
        
        // associate UI objects with variables;
        okButton = (Button)findViewById(R.id.amountOkButton);
        okButton.setOnClickListener(this);
        
        cancelButton = (Button)findViewById(R.id.amountCancelButton);
        cancelButton.setOnClickListener(this);
        
        input = (EditText)findViewById(R.id.amountInput);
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
		// OK parses with Float.valueOf, so "12.5" gives 12.5f. Empty or non-numeric text throws
		// NumberFormatException and lands in the catch.
		if (v.equals(this.okButton)) {
			try {
				float stopPrice = Float.valueOf(input.getText().toString());
				listener.onStopPriceChanged(stopPrice);
			}
			catch (Exception e)
			{
                AndroidHelper.showToast((Context) activity, activity.getText(R.string.invalidPriceMessage).toString());
                input.setText("");
                // Returning here skips dismiss so the user can retype.
                return;
			}
		} else if (v.equals(input)) {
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
			// performClick sends the keypad confirmation through onClick, so keypad and button
			// share one path.
			okButton.performClick();
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (view.equals(input)) {
			input.setText("");

			int inputType = input.getInputType();
			// The field gets the touch while its input type is TYPE_NULL, so it can take focus and
			// cursor without bringing up the system soft keyboard; its old type is restored right
			// after.
			input.setInputType(InputType.TYPE_NULL);
			input.onTouchEvent(event);
			input.setInputType(inputType);
			
			KeyboardOverlay ko = KeyboardOverlay.getInstance();
	        ko.showForDialog(this, this, input, (short) 3);
			// Returning true consumes the event, since the field has already been given it.
			return true;
		} else {
			return false;
		}
	}
}
