/*
 * Shows a small menu that leads to the watchlist dialogs for one portfolio id. Add opens
 * AddSymbolDialog, the middle button (shown only in multi-choice mode) opens
 * PortfolioPickerDialog, and Close only dismisses. Each route dismisses this dialog before showing
 * the next one and passes on the same portfolio id.
 */
package com.evvevik.gui.snapshot.quote.dialogs;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;

public final class OptionsDialog extends BaseMTDialog implements OnClickListener {

	private boolean isMultiChoice;
	private Button addButton;
	private Button middleButton;
	private Button closeButton;

	private int portfolioId;

	public OptionsDialog(Context context, MTActivity activity, boolean isMultiChoice, int portfolioId) {
		super(context, activity);
		this.isMultiChoice = isMultiChoice;
		this.portfolioId = portfolioId;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.options_dialog);

		addButton = (Button) findViewById(R.id.optionsAddButton);
		addButton.setOnClickListener(this);

		middleButton = (Button) findViewById(R.id.optionsMiddleButton);
		middleButton.setOnClickListener(this);
		// GONE rather than INVISIBLE, so in single-choice mode the hidden button takes no space.
		if (isMultiChoice)
			middleButton.setVisibility(View.VISIBLE);
		else
			middleButton.setVisibility(View.GONE);

		closeButton = (Button) findViewById(R.id.optionsCloseButton);
		closeButton.setOnClickListener(this);
	}

	@Override
	protected final void refreshContent() {

		TextView textView = (TextView) findViewById(R.id.optionsTitle);
		textView.setText(R.string.optionsTitle);

		TextView selectPortLabel = (TextView) findViewById(R.id.optionsLabel);
		selectPortLabel.setText(R.string.optionsMessage);

		if (addButton != null)
			addButton.setText(R.string.addOption);

		if (middleButton != null)
			middleButton.setText(R.string.pickPortfolio);

		if (closeButton != null)
			closeButton.setText(R.string.cancel);
	}

	@Override
	public final void onClick(View v) {

		if (v == addButton) {
			try {
				this.dismiss();

				// The activity is not declared in this class and is handed on with the context, so
				// the add dialog is built the same way as this one; any exception while creating
				// or showing it is only printed.
				AddSymbolDialog addSymbolDialog = new AddSymbolDialog(getContext(), activity, portfolioId);
				addSymbolDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (v == middleButton) {
			this.dismiss();
			// The picker is built from the context and portfolio id only, with no activity.
			PortfolioPickerDialog portfolioPickerDialog = new PortfolioPickerDialog(getContext(), portfolioId);
			portfolioPickerDialog.show();
		} else if (v == closeButton)
			this.dismiss();
	}
}
