/*
 * Shows a missing-user-name warning. The layout and button are wired in onCreate, and
 * refreshContent sets the title, message and button text from string resources. The confirm button
 * only dismisses the dialog.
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

public final class EmptyUserNameWarningDialog extends BaseMTDialog 
implements 
	View.OnClickListener 
{
	private Button confirmButton;

	public EmptyUserNameWarningDialog(Context context) {
		super(context);
	}
	
	/**
	 * Content is built here rather than in the constructor, so confirmButton stays null until the
	 * dialog is first created.
	 */
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.empty_user_name_warning_dialog_layout);

        //Button Init
        confirmButton = (Button) findViewById(R.id.empty_user_name_warning_dialog_confirm_button);
        confirmButton.setOnClickListener(this);
	}

	public final void onClick(View v) {
		// A reference comparison is enough because this listener is attached only to the confirm
		// button.
		if(v == confirmButton) {
			dismiss();
		}
	}

	@Override
	protected final void refreshContent() {
		((TextView)findViewById(R.id.empty_user_name_warning_dialog_title_textview)).setText(R.string.login_page_missing_login_name_dialog_title);
		((TextView)findViewById(R.id.empty_user_name_warning_dialog_message_textview)).setText(R.string.login_page_missing_login_name_dialog_message);
		// The null check skips the button text if onCreate has not yet assigned the button.
		if (confirmButton != null) confirmButton.setText(R.string.yes_button_label);
	}
}
