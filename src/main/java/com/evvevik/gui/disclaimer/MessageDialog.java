/*
 * Shows the last login time taken from a login response, with a close button. Unlike the
 * BaseMTDialog subclasses, it keeps the standard back-key behaviour of Dialog.
 */
package com.evvevik.gui.disclaimer;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.ayers.response.LoginResponse;

public final class MessageDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Must be non-null before onCreate, which reads it directly.
	 */
	private LoginResponse message;
	private Button closeButton;

	public MessageDialog(Activity context, LoginResponse message) {
		super(context);
		this.message = message;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_dialog);
		
		TextView messageView = (TextView)findViewById(R.id.messageText);
		// When the response has no last login time, the text view keeps whatever text the layout
		// gives it.
		if (message.getLastLoginTime() != null) {
			messageView.setText(message.getLastLoginTime());
		}
		
		closeButton = (Button)findViewById(R.id.messageCloseButton);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			dismiss();
		}
	}
}
