/*
 * Shows the quote data disclaimer text with one close button, and any click it receives dismisses
 * it.
 */
package com.evvevik.gui.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evvevik.brightsmart.mtrader.activity.R;

/**
 * The quote data disclaimer shown by the quote pages and the toolbar's second-tier button: its text
 * and a close button.
 */
public final class DisclaimerDialog2 extends BaseMTDialog implements View.OnClickListener {

	public DisclaimerDialog2(Context context) {
		super(context);
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quote_disclaimer_dialog);
		// Only the close button gets this listener, so onClick needs no check of which view was
		// pressed.
		findViewById(R.id.quote_disclaimer_close_button).setOnClickListener(this);
	}

	public final void onClick(View v) {
		dismiss();
	}

	@Override
	protected void refreshContent() {
	}
}
