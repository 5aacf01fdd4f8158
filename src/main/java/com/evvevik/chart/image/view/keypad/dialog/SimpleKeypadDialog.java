/*
 * Keypad for whole numbers. Digit keys append while input is shorter than maxDigits (any length
 * when it is 0 or less), backspace removes the last digit, and the display shows input parsed and
 * formatted. Enter reports the raw digits and the ENTER key to the listener, then dismisses.
 */
package com.evvevik.chart.image.view.keypad.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evvevik.chart.image.view.keypad.KeypadDialog;
import com.evvevik.chart.image.view.keypad.NumberFormatter;
import com.evvevik.chart.image.view.keypad.listener.KeypadListener;

import java.math.BigDecimal;

public final class SimpleKeypadDialog extends KeypadDialog {
	
	private ImageButton backspaceButton = null;
	
	private Button enterButton = null;
		
	public SimpleKeypadDialog(final Context context,
			final View anchorView,
			final KeypadListener listener, 
			final int title,
			final int maxDigits,
			final int width, 
			final int height)
	{
		super(context, 
				anchorView, 
				listener, 
				title,
				maxDigits,
				width, 
				height
				);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		enterButton = (Button)findViewById(R.id.keypadEnter);
		enterButton.setOnClickListener(this);
		backspaceButton = (ImageButton)findViewById(R.id.keypadBackspace);
		backspaceButton.setOnClickListener(this);

	}
	
	@Override
	public final void onClick(View v)
	{
		if(v.equals(enterButton))
		{
			// The raw buffer is reported, so leading zeros stay and an untouched keypad reports an
			// empty string.
			listener.onValue(this.anchorView,input.toString());
			listener.onKey(this.anchorView,KeypadDialog.Key.ENTER);
			dismiss();
		}
		else
		{
			if(v.equals(backspaceButton))
			{
				if(input.length() > 0)
				{
					input.deleteCharAt(input.length() - 1);
				}
				
			}
		
			if(input.length() < maxDigits || maxDigits <= 0)
			{
				if(v.equals(button0))
				{
					input.append(0);
				}
				else if(v.equals(button1))
				{
					input.append(1);
				}
				else if(v.equals(button2))
				{
					input.append(2);
				}
				else if(v.equals(button3))
				{
					input.append(3);
				}
				else if(v.equals(button4))
				{
					input.append(4);
				}
				else if(v.equals(button5))
				{
					input.append(5);
				}
				else if(v.equals(button6))
				{
					input.append(6);
				}
				else if(v.equals(button7))
				{
					input.append(7);
				}
				else if(v.equals(button8))
				{
					input.append(8);
				}
				else if(v.equals(button9))
				{
					input.append(9);
				}
			}
			if(input.length() > 0)
			{
				// Input holds only digits, so parsing succeeds; 0012 displays as 12.
				display.setText(NumberFormatter.format(new BigDecimal(input.toString()),groupingUsed));
			}
			else
			{
				display.setText(input.toString());
			}
		}
	}
	
	@Override
	protected final void layoutContent()
	{
		// Screens 480 pixels tall or less use the small layout.
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		if(screenHeight <= 480){
			setContentView(R.layout.number_keypad_small);
		} else {
			setContentView(R.layout.number_keypad);
		}
	}
}
