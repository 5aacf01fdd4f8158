/*
 * Shows two notice messages and a confirm button whose click is reported to a LifecycleListener as
 * onShow. Because it extends BaseMTDialog, back and search keys are swallowed and the texts are
 * reloaded on every start.
 */
package com.evvevik.gui.disclaimer;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.callback.LifecycleListener;

public final class NoticeDialog extends BaseMTDialog implements View.OnClickListener {
	
	private LifecycleListener listener = null;
	
	private Button confirmButton;

	public NoticeDialog(Context context, LifecycleListener l) {
		super(context);
		this.listener = l;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notice_dialog);
		
		confirmButton = (Button)this.findViewById(R.id.noticeConfirmButton);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		if(v == confirmButton) {
			// The click does not dismiss the dialog here; only the listener passed to the
			// constructor is called, and it must be non-null.
			this.listener.onShow();
		}
	}
	
	@Override
	protected final void refreshContent() {
		TextView tv_msg1 = (TextView)findViewById(R.id.noticeMessage1Text);
		tv_msg1.setText(R.string.noticeMessage1);
		
		TextView tv_msg2 = (TextView)findViewById(R.id.noticeMessage2Text);
		tv_msg2.setText(R.string.noticeMessage2);
		
		if (confirmButton != null) {
			confirmButton.setText(R.string.confirmLabel);
		}
	}
	
}
