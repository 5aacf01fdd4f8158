/*
 * Hosts two text inputs, each paired with a button and a display, that are edited through
 * KeyboardOverlay instead of the system keyboard. Touching an input opens the overlay for that
 * input, and the overlay reports keys back through onKeyPress. Key 15 or a button click copies
 * that input's text into its display and hides the overlay.
 */
package com.evvevik.gui.view.keyboard.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;

public class CustomKeyboardActivity extends Activity implements View.OnClickListener, View.OnTouchListener, KeyPressListener {

	private EditText firstInput = null;
	private Button firstButton = null;
	private TextView firstDisplay = null;
	
	private EditText secondInput = null;
	private Button secondButton = null;
	private TextView secondDisplay = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_keyboard);
		
		// Each input gets both listeners, but only the touch listener opens the overlay; onClick
		// takes no action for the inputs themselves.
		firstInput = (EditText) findViewById(R.id.first_input);
		firstInput.setOnClickListener(this);
		firstInput.setOnTouchListener(this);
		
		firstButton = (Button) findViewById(R.id.first_button);
		firstButton.setOnClickListener(this);
		
		firstDisplay = (TextView) findViewById(R.id.first_display);
		
		secondInput = (EditText) findViewById(R.id.second_input);
		secondInput.setOnClickListener(this);
		secondInput.setOnTouchListener(this);
		
		secondButton = (Button) findViewById(R.id.second_button);
		secondButton.setOnClickListener(this);
		
		secondDisplay = (TextView) findViewById(R.id.second_display);
	}
	
	@Override
	public final void onKeyPress(View keyLayout, byte key) {
		// Key 15 reported against an input submits it; other keys only edit it. Inputs are
		// matched before the hide key, and a null keyLayout would throw at the id check.
		if(keyLayout == firstInput && key == 15) {
			// performClick routes the submit through onClick, so key 15 and a tap on the button
			// share one path.
			firstButton.performClick();
		} else if(keyLayout == secondInput && key == 15) {
			secondButton.performClick();
		} else if(keyLayout.getId() == R.id.hide_key) {
			KeyboardOverlay.getInstance().hide();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == firstButton) {
			firstDisplay.setText(firstInput.getText());
			KeyboardOverlay.getInstance().hide();
			
		} else if(v == secondButton) {
			secondDisplay.setText(secondInput.getText());
			KeyboardOverlay.getInstance().hide();
		}
	}
	
	// Touch is passed on with the input type cleared so the system keyboard stays hidden.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == firstInput) {
			int inputType = firstInput.getInputType();
			firstInput.setInputType(InputType.TYPE_NULL);
			firstInput.onTouchEvent(event);
			// The original type is restored right after the touch is handled, so the field keeps
			// its configured input type outside this call.
			firstInput.setInputType(inputType);
			// The activity is passed both as host and as the KeyPressListener that receives keys.
			// The short value differs per input: 2 here and 3 for the second input.
			KeyboardOverlay.getInstance().showForActivity(this, this, firstInput, (short) 2);
			// Returning true consumes the event, since the input has already handled it through
			// the direct onTouchEvent call.
			return true;
			
		} else if(v == secondInput) {
			int inputType = secondInput.getInputType();
			secondInput.setInputType(InputType.TYPE_NULL);
			secondInput.onTouchEvent(event);
			secondInput.setInputType(inputType);
			KeyboardOverlay.getInstance().showForActivity(this, this, secondInput, (short) 3);
			return true;
		}
		
		// Any other view keeps its default touch handling.
		return false;
	}
	
}
