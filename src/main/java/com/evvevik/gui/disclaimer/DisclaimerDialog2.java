package com.evvevik.gui.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
<<<<<<< HEAD
import android.view.Window;
=======
import android.widget.Button;
>>>>>>> stream

import com.evvevik.brightsmart.mtrader.activity.R;

/**
<<<<<<< HEAD
 * The quote data disclaimer shown by the quote pages and the toolbar's second-tier button: its text
 * and a close button.
 */
public final class DisclaimerDialog2 extends BaseMTDialog implements View.OnClickListener {
=======
 * The data disclaimer the pages' disclaimer buttons open: the text and a close button.
 */
public final class DisclaimerDialog2 extends BaseMTDialog implements View.OnClickListener {
	private Button closeButton;
>>>>>>> stream

	public DisclaimerDialog2(Context context) {
		super(context);
	}

<<<<<<< HEAD
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quote_disclaimer_dialog);
		findViewById(R.id.quote_disclaimer_close_button).setOnClickListener(this);
	}

=======
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_disclaimer_dialog);
		closeButton = (Button) findViewById(R.id.data_disclaimer_close_button);
		closeButton.setOnClickListener(this);
	}

	@Override
>>>>>>> stream
	public final void onClick(View v) {
		dismiss();
	}

	@Override
	protected void refreshContent() {
	}
}
