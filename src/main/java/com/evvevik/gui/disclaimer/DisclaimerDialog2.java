package com.evvevik.gui.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvevik.brightsmart.mtrader.activity.R;

/**
 * The data disclaimer the pages' disclaimer buttons open: the text and a close button.
 */
public final class DisclaimerDialog2 extends BaseMTDialog implements View.OnClickListener {
	private Button closeButton;

	public DisclaimerDialog2(Context context) {
		super(context);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_disclaimer_dialog);
		closeButton = (Button) findViewById(R.id.data_disclaimer_close_button);
		closeButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		dismiss();
	}

	@Override
	protected void refreshContent() {
	}
}
