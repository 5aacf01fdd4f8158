/*
 * Keypad for decimal amounts. Digit, triple-zero and dot keys append to input (one dot at most),
 * backspace removes the last character and clear empties it. After each key the display is rebuilt
 * from input. Enter drops a trailing dot, reports the string and then the ENTER key to the
 * listener, and dismisses.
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

public final class DecimalKeypadDialog extends KeypadDialog
{

	private ImageButton backspaceButton = null;
	
	private ImageButton enterButton = null;
	
	private Button clearButton = null;
	
	private Button tripleZeroButton = null;
	
	private Button dotButton = null;
	
	private StringBuffer decimalBuffer = null;
		
	public DecimalKeypadDialog(
			final Context context,
			final View anchorView,
			final KeypadListener listener,
			final int title,
			final int width, 
			final int height)
	{
		// The limit is fixed at 10 and counts the dot too, e.g. 123456789. is already full.
		super(context,
			   anchorView,
			   listener,
			   title,
			   10,
			   width, 
			   height
		);
		// Scratch buffer for the display text while input ends with a dot.
		decimalBuffer = new StringBuffer();
	}	
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lookups follow super.onCreate because the layout is set there.
		enterButton = (ImageButton)findViewById(R.id.keypadEnterIcon);
		enterButton.setOnClickListener(this);
		backspaceButton = (ImageButton)findViewById(R.id.keypadBackspace);
		backspaceButton.setOnClickListener(this);
		clearButton = (Button)findViewById(R.id.keypadClear);
		clearButton.setOnClickListener(this);
		tripleZeroButton = (Button)findViewById(R.id.keypadTripleZero);
		tripleZeroButton.setOnClickListener(this);
		dotButton = (Button)findViewById(R.id.keypadDot);
		dotButton.setOnClickListener(this);
	}
	
	@Override
	public final void onClick(View v)
	{
		if(v.equals(enterButton))
		{
			// A trailing dot is dropped, so 12. is reported as 12.
			if(input.length() > 0 && input.charAt(input.length() - 1) == '.')
			{
				input.deleteCharAt(input.length() - 1);
			}
			// The value goes out before the ENTER key, then the dialog closes.
			listener.onValue(this.anchorView,input.toString());
			listener.onKey(this.anchorView,KeypadDialog.Key.ENTER);
			dismiss();
		}
		else
		{
			if(v.equals(backspaceButton))
			{
				// After a backspace the code still continues below to redraw the display.
				if(input.length() > 0)
				{
					input.deleteCharAt(input.length() - 1);
				}
				
			}
		
			// Keys other than clear apply only while input is shorter than maxDigits. A limit of
			// zero or less means no limit.
			if(input.length() < maxDigits || maxDigits <= 0 || v.equals(clearButton))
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
				else if(v.equals(tripleZeroButton))
				{
					input.append(0);
					input.append(0);
					input.append(0);
				}
				else if(v.equals(dotButton) && input.indexOf(".") < 0)
				{
					// A second dot is ignored by the check above.
					input.append('.');
				}
				else if(v.equals(clearButton))
				{
					input.setLength(0);
				}
			}
			if(input.length() > 0)
			{
			
				// There are three display forms. Input ending in a dot shows its formatted digits
				// plus the dot. Input with an inner dot shows as typed. Dotless input is parsed
				// and formatted, so 007 shows as 7 while input keeps 007.
				if(input.toString().contains("."))
				{
					if(input.charAt(input.length() - 1) == '.')
					{
						// Removing the only dot leaves just the digits typed before it.
						final String integerPart = input.toString().replace(".","");
						decimalBuffer.setLength(0);
						// a leading dot leaves no digits to format
						if(integerPart.length() > 0)
						{
							decimalBuffer.append(NumberFormatter.format(new BigDecimal(integerPart),groupingUsed));
						}
						decimalBuffer.append(".");
						display.setText(decimalBuffer.toString());	
					}
					else if(input.toString().contains("."))
					{
						display.setText(input.toString());
					}
				}
				else
				{
					BigDecimal amount = new BigDecimal(input.toString());
					display.setText(NumberFormatter.format(amount,groupingUsed));
				}
				
			}
			else
			{
				// Empty input clears the display.
				display.setText(input.toString());
			}
		}
			
		
	}
	
	@Override
	protected final void layoutContent()
	{
		// Screens 480 pixels tall or less get the small layout; both layouts must carry the same
		// view ids.
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		if(screenHeight <= 480){
			setContentView(R.layout.decimal_keypad_small);
		} else {
			setContentView(R.layout.decimal_keypad);
		}
		
	}
	
}
