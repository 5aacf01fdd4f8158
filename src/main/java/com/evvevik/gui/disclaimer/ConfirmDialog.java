/*
 * Shows a confirm/cancel prompt that cannot be cancelled by back press or outside touch.
 * Confirming broadcasts through the EventBus singleton and then closes; cancelling only closes.
 */
package com.evvevik.gui.disclaimer;

import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;


public final class ConfirmDialog extends Dialog implements View.OnClickListener {
	
	private Button confirmButton = null;
	private Button cancelButton = null;

	public ConfirmDialog(Context context) {
		// The false argument makes the dialog non-cancelable, so the two buttons are the only way
		// out.
		super(context, false, (DialogInterface.OnCancelListener) null);
	};
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.confirm_dialog);
		
		confirmButton = (Button)this.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);
		
		cancelButton = (Button)this.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		// The notification comes before dismiss, so listeners run while the dialog is still
		// showing.
		if(v.equals(this.confirmButton)) {
			EventBus.getInstance().notifyConfirmed();
			this.dismiss();
		} else if(v.equals(this.cancelButton)) {
			this.dismiss();
		}
	}
}
