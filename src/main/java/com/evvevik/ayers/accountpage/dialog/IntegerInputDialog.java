/*
 * Shows a dialog where the user enters a whole quantity on the app's KeyboardOverlay, then passes
 * it to a NumericCallback as an int. onCreate wires the buttons and the field and opens the
 * overlay. onKeyPress turns the submit key into a click on the submit button. onClick parses the
 * text: it calls back and dismisses on success, or shows a toast, clears the field and stays open
 * on failure. Touching the field clears it and reopens the overlay instead of the system keyboard.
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

/**
 * Integer input dialog
 *
 */
public final class IntegerInputDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, KeyPressListener {

	/** Numeric callback upon editing the quantity **/
	private NumericCallback quantityCallback = null;
	/** Parent activity **/
	private Activity activity = null;
	/** Quantity input field **/
	private EditText quantityField = null;
	/** Submit button **/
	private Button submitButton = null;
	/** Cancel button **/
	private Button cancelButton = null;

	/**
	 * Creates a new IntegerInputDialog instance
	 */
	public IntegerInputDialog(Activity activity, NumericCallback callback) {
		super(activity);

		quantityCallback = callback;
		this.activity = activity;
	}

	/** @see android.app.Dialog#onCreate(Bundle) **/
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.integer_input_dialog);

		submitButton = (Button) findViewById(R.id.integerSubmitButton);
		submitButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.integerCancelButton);
		cancelButton.setOnClickListener(this);

		quantityField = (EditText) findViewById(R.id.integerInputField);
		quantityField.setOnTouchListener(this);
		KeyboardOverlay.getInstance().showForDialog(this, this, quantityField, (short) 2);
	}

	/** @see android.view.View.OnClickListener#onClick(View) **/
	@Override
	public final void onClick(View v) {
		if (v.equals(submitButton)) {
			try {
				// Integer.valueOf accepts only an optional sign and digits within int range. "12"
				// gives 12, while "1.5", "" or "3000000000" throw NumberFormatException and take
				// the catch path.
				int quantity = Integer.valueOf(quantityField.getText().toString());

				quantityCallback.onIntValue(quantity);
			} catch ( Exception e ) {
				AndroidHelper.showToast(activity, activity.getText(R.string.invalidQuantityMessage).toString());

				quantityField.setText("");
				// Returning skips dismiss, so an invalid quantity leaves the dialog open with an
				// empty field.
				return;
			}
		} else if (v.equals(quantityField)) {
			quantityField.setText("");
			return;
		}

		// Reached after a successful callback and for the cancel button.
		dismiss();
	}

	@Override
	public final void onKeyPress(View v, byte keyPressed) {
		if ( v.equals(quantityField) ) {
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

		if (v.equals(quantityField)) {
			quantityField.setText("");

			int inputType = quantityField.getInputType();
			// Input type 0 lets the field place its cursor for this touch without raising the
			// system keyboard. The saved type is put back right after, and the overlay is shown
			// again in its place.
			quantityField.setInputType(0);
			quantityField.onTouchEvent(event);
			quantityField.setInputType(inputType);

			KeyboardOverlay.getInstance().showForDialog(this, this, quantityField, (short) 2);

			// The touch is consumed only for the quantity field.
			haveConsumeEvent = true;
		}

		return haveConsumeEvent;
	}

}
