/*
 * Shows a fixed duplicate-login notice built in the constructor. Its confirm button hands control
 * to the close callback supplied at construction.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.callback.CloseCallback;
import com.evvevik.gui.disclaimer.BaseMTDialog;

public final class DuplicateLoginDialog extends BaseMTDialog 
implements 
	View.OnClickListener 
{
	private Button confirmButton = null;
	private CloseCallback callback = null;

	/* Constructor */
	public DuplicateLoginDialog(Context context, CloseCallback callback) {
		super(context);
		this.callback = callback;
		// Setting the attributes of the dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.duplicate_login_detected_dialog_layout);
		// Button Init
		confirmButton = (Button)findViewById(R.id.duplicate_logon_detected_confirm_button);
		
		confirmButton.setOnClickListener(this);
	}

	//*****************************************************	
	/* Performs clicking action
	 * 
	 */	
	public final void onClick(View v) {
		// The dialog does not dismiss itself here, so closing it or anything else is left to the
		// callback's onClose.
		if(v.equals(confirmButton)) {
			callback.onClose();
		}
	}

	/**
	 * Nothing is set here, so the layout keeps the text it was inflated with.
	 */
	@Override
	protected final void refreshContent() {}
}
