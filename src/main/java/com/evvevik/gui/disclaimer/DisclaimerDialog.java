/*
 * Shows the trading disclaimer with agree and decline buttons; either button closes it, and only
 * agree then runs the optional Refreshable given to the constructor.
 */
package com.evvevik.gui.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.callback.Refreshable;

/**
 * The trading disclaimer: agree goes on (the caller's refresh, e.g. the login), decline closes it.
 */
public final class DisclaimerDialog extends BaseMTDialog implements View.OnClickListener {
	private Button agreeButton;
	private Button declineButton;
	private Refreshable callback = null;

	public DisclaimerDialog(Context context) {
		// Without a callback, agree only closes the dialog.
		this(context, null);
	}

	public DisclaimerDialog(Context context, Refreshable callback) {
		super(context);
		this.callback = callback;
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer_dialog_layout);
		agreeButton = (Button) findViewById(R.id.disclaimer_dialog_agree_button);
		agreeButton.setOnClickListener(this);
		declineButton = (Button) findViewById(R.id.disclaimer_dialog_decline_button);
		declineButton.setOnClickListener(this);
	}

	public final void onClick(View v) {
		// The dialog is dismissed on either button before any callback runs.
		dismiss();
		if (v == agreeButton && callback != null) {
			callback.refresh();
		}
	}

	@Override
	protected void refreshContent() {
	}
}
