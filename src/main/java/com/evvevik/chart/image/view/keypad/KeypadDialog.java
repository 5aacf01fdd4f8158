/*
 * Base for the number-entry dialogs. It sets up the window, wires ten digit buttons to the
 * subclass's onClick and keeps the typed text in input, while subclasses choose the layout and
 * decide what each key does. onCreate calls layoutContent, which must set a content view holding
 * the title, display and digit button ids that are looked up right after. show sizes and places
 * the window once it is visible, and a press outside the window dismisses it.
 */
package com.evvevik.chart.image.view.keypad;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.chart.image.view.keypad.listener.KeypadListener;

public abstract class KeypadDialog extends Dialog implements View.OnClickListener{

	public static enum Key{
		ZERO,
		ONE,
		TWO,
		THREE,
		FOUR,
		FIVE,
		SIX,
		SEVEN,
		EIGHT,
		NINE,
		TRIPLE_ZERO,
		BACKSPACE,
		AC,
		DOT,
		ENTER;
	}

	
	protected final KeypadListener listener;
	
	/**
	 * Passed back as the first argument of every listener call.
	 */
	protected View anchorView = null;
	
	protected final Context context;
	
	/**
	 * Null until onCreate creates it, so onClick relies on the dialog having been created.
	 */
	protected StringBuffer input = null;
	
	/**
	 * Input length cap that the subclasses' onClick checks.
	 */
	protected final int maxDigits;
	
	protected TextView display = null;
	
	protected TextView titleView = null;
	
	/**
	 * Always false here, so NumberFormatter output carries no thousands separators.
	 */
	protected final boolean groupingUsed;
	
	private final int width;
	
	private final int height;
		
	private final int titleRes;
	
	protected Button button1 = null;
	protected Button button2 = null;
	protected Button button3 = null;
	protected Button button4 = null;
	protected Button button5 = null;
	protected Button button6 = null;
	protected Button button7 = null;
	protected Button button8 = null;
	protected Button button9 = null;
	protected Button button0 = null;
	
	private final int gravity;
	
	protected KeypadDialog(Context context,
						View anchorView,
						KeypadListener listener,
						int titleRes, 
						int maxDigits,
						int width, 
						int height)
	{
		super(context);
		this.anchorView = anchorView;
		this.listener = listener;
		this.titleRes = titleRes;
		// Fixed placement: the window sits at the left edge, centred vertically.
		this.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; 
		this.context = context;
		this.groupingUsed = false;
		this.maxDigits = maxDigits;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Window features must be requested before content is set, which is why this precedes
	    // layoutContent.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // No dimming behind the dialog and a transparent background, so only the inflated layout
	    // shows.
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		this.layoutContent();
		
		titleView = (TextView)findViewById(R.id.keypadTitle);
		// Resource ids are positive, so 0 or less keeps the layout's own title text.
		if(titleRes > 0){
			titleView.setText(this.titleRes);
		}
		
		display = (TextView)findViewById(R.id.keypadDisplay);
		
		button1 = (Button)findViewById(R.id.keypadButton1);
		button1.setOnClickListener(this);
		button2 = (Button)findViewById(R.id.keypadButton2);
		button2.setOnClickListener(this);
		button3 = (Button)findViewById(R.id.keypadButton3);
		button3.setOnClickListener(this);
		button4 = (Button)findViewById(R.id.keypadButton4);
		button4.setOnClickListener(this);
		button5 = (Button)findViewById(R.id.keypadButton5);
		button5.setOnClickListener(this);
		button6 = (Button)findViewById(R.id.keypadButton6);
		button6.setOnClickListener(this);
		button7 = (Button)findViewById(R.id.keypadButton7);
		button7.setOnClickListener(this);
		button8 = (Button)findViewById(R.id.keypadButton8);
		button8.setOnClickListener(this);
		button9 = (Button)findViewById(R.id.keypadButton9);
		button9.setOnClickListener(this);
		button0 = (Button)findViewById(R.id.keypadButton0);
		button0.setOnClickListener(this);
	
		// A fresh empty buffer on each creation.
		input = new StringBuffer();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The decor view's hit rect is compared with the event's window coordinates; a down
		// outside it dismisses, and the event is still dispatched normally.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        	KeypadDialog.this.dismiss();
	        }
	    }
		
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void show() {
		super.show();
		
		// Attributes are applied after super.show. horizontalMargin 0.1 leaves a tenth of the
		// container width as margin, and the window is then made fullscreen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = gravity;
		params.width = width;
		params.height = height;
		params.horizontalMargin = 0.1F;
		getWindow().setAttributes(params);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	
	/**
	 * Must call setContentView with a layout containing every id read in onCreate.
	 */
	protected abstract void layoutContent();
		
}
