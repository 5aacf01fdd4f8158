/*
 * Shows a lost-connection notice that only its confirm button can close; confirming first tells
 * the given LifecycleListener to hide its connecting state and then dismisses the dialog.
 */
package com.evvevik.gui.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.callback.LifecycleListener;

/**
 * Notice that the connection to the trading server was lost; confirm closes it and tells the page
 * to hide its connecting state.
 */
public final class NetworkProblemDialog extends BaseMTDialog implements View.OnClickListener {
	private Button confirmButton;
	private LifecycleListener callback = null;

	public NetworkProblemDialog(Context context, LifecycleListener callback) {
		super(context);
		this.callback = callback;
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.network_problem_dialog_layout);
		// Not cancelable, so the back key and outside taps cannot close it without onHide being
		// called.
		setCancelable(false);
		confirmButton = (Button) findViewById(R.id.network_problem_dialog_confirm_button);
		confirmButton.setOnClickListener(this);
	}

	public final void onClick(View v) {
		if (v == confirmButton) {
			// The constructor's listener must be non-null, as it is called here without a check.
			callback.onHide();
			dismiss();
		}
	}

	@Override
	protected void refreshContent() {
	}
}
