/*
 * Shows a session-timeout message in a non-cancelable dialog whose confirm button calls the
 * lifecycle listener's onReset. The layout and button are set up in onCreate, and refreshContent
 * sets the message and button text from string resources.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.callback.LifecycleListener;

public final class SessionTimeoutDialog extends BaseMTDialog 
implements 
	View.OnClickListener 
{
	//*****************************************************
	// GUI Member
	//*****************************************************
	private Button confirmButton;
	/**
	 * Stored from the constructor and used only when the confirm button is clicked.
	 */
	private LifecycleListener callback = null;

	//---------------------------------------------------------------
	/* Constructor */
	public SessionTimeoutDialog(Context context, LifecycleListener callback) {
		super(context);
		this.callback = callback;
	}

	//*****************************************************
	/* onCreate Method */
	//*****************************************************
	protected final void onCreate(Bundle savedInstanceState) {
		// The layout and button exist only after this runs, so confirmButton is null before the
		// dialog is first created.
		super.onCreate(savedInstanceState);
		// Setting the attributes of the dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.session_timeout_dialog_layout);
        // Setting the attributes of the dialog
        setCancelable(false);

        //Button Init
        confirmButton = (Button) findViewById(R.id.session_timeout_dialog_confirm_button);
        confirmButton.setOnClickListener(this);
	}

	//*****************************************************	
	/* Performs clicking action
	 * 
	 */	
	public final void onClick(View v) {
		// onReset is the only action taken; the dialog stays open unless the listener closes it.
		if(v == confirmButton) {
			callback.onReset();
		}
	}
	
	@Override
	protected final void refreshContent() {
		((TextView)findViewById(R.id.session_timeout_dialog_message_textview)).setText(R.string.session_timeout_dialog_message);
		// The null check skips the button text if onCreate has not yet assigned the button.
		if (confirmButton != null) confirmButton.setText(R.string.yes_button_label);
	}

}
