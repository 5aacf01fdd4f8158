/*
 * Shows a dialog where the user enters a decimal amount through the app's own KeyboardOverlay,
 * then passes the parsed value to a NumericCallback. onCreate wires the buttons and the field and
 * opens the overlay. The overlay reports keys to onKeyPress, which turns the submit key into a
 * click on the submit button, so typed and tapped submissions both end in onClick. On success
 * onClick calls back and dismisses; on failure it shows a toast, clears the field and stays open.
 */
package com.evvevik.ayers.accountpage.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evvevik.ayers.accountpage.callback.NumericCallback;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.util.helper.AndroidHelper;

import java.math.BigDecimal;

/**
 * Decimal input dialog
 *
 */
public final class DecimalInputDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, KeyPressListener {

	/** Provides callback to the parent class to set new amount **/
	private NumericCallback amountCallback = null;
	/** Parent activity **/
	private Activity activity = null;
	/** Numeric field to enter new amount **/
	private EditText amountField = null;
	/** Submit button **/
	private Button submitButton = null;
	/** Cancel button **/
	private Button cancelButton = null;

	/**
	 * Creates a new DecimalInputDialog instance
	 */
	public DecimalInputDialog(Activity activity, NumericCallback callback) {
		super(activity);
		amountCallback = callback;
		this.activity = activity;
	}

	/** @see android.app.Dialog#onCreate(Bundle) **/
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.decimal_input_dialog);

		submitButton = (Button) findViewById(R.id.decimalSubmitButton);
		submitButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.decimalCancelButton);
		cancelButton.setOnClickListener(this);

		amountField = (EditText) findViewById(R.id.decimalInputField);
		amountField.setOnTouchListener(this);
		// The overlay opens as soon as the layout is set, so typing can start before the field is
		// touched; onTouch passes the same short argument when it reopens it.
		KeyboardOverlay.getInstance().showForDialog(this, this, amountField, (short) 3);
	}

	/** @see android.view.View.OnClickListener#onClick(View) **/
	@Override
	public final void onClick(View v) {
		if (v.equals(submitButton)) {
			try {
				// BigDecimal parses the text exactly, and setScale(3) with no rounding mode forces
				// three decimals. "1.5" becomes "1.500" and then 1.5f, while "1.2345" throws
				// ArithmeticException. That case, an empty field or any non-number lands in the
				// catch below.
				Float amount = new Float( (new BigDecimal(amountField.getText().toString())).setScale(3).toPlainString() );

				amountCallback.onFloatValue(amount.floatValue());
			} catch ( Exception e ) {
				AndroidHelper.showToast(activity, activity.getText(R.string.invalidAmountMessage).toString());

				amountField.setText("");
				// Returning here skips dismiss, so the dialog stays open for another try.
				return;
			}
		} else if (v.equals(amountField)) {
			amountField.setText("");
			return;
		}

		// Reached after a successful submit and for the cancel button, so both of these close the
		// dialog.
		dismiss();
	}

	@Override
	public final void onKeyPress(View v, byte keyPressed) {
		if ( v.equals(amountField) ) {
			// Key 15 submits the entered value
			if ( keyPressed == 15 ) {
				submitButton.performClick();
			}
		}
	}


	/** @see android.view.View.OnTouchListener#onTouch(View, MotionEvent) **/
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean haveConsumeEvent = false;

		if (v.equals(amountField)) {
			amountField.setText("");

			int inputType = amountField.getInputType();
			// The input type is 0 only while the field handles the touch, so cursor placement
			// still happens without the system soft keyboard opening. The original type is
			// restored at once, and the overlay is reopened in the keyboard's place.
			amountField.setInputType(0);
			amountField.onTouchEvent(event);
			amountField.setInputType(inputType);

			KeyboardOverlay.getInstance().showForDialog(this, this, amountField, (short) 3);
			// Returning true consumes the touch; touches on any other view return false and pass
			// on.
			haveConsumeEvent = true;
		}

		return haveConsumeEvent;
	}

}
