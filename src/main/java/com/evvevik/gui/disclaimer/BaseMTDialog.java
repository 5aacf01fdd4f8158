package com.evvevik.gui.disclaimer;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.evvevik.gui.activity.MTActivity;

public abstract class BaseMTDialog extends Dialog {
	
	protected MTActivity activity;

	public BaseMTDialog(Context context) {
		super(context);
		// A window feature must be requested before content is set, so it is requested at
		// construction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public BaseMTDialog(Context context, MTActivity activity) {
		super(context);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onStart() {
		// onStart runs after onCreate, so subclasses can find their views; texts are refreshed on
		// every start.
		refreshContent();
		super.onStart();
	}
	
	// Swallows the back and search keys so they cannot close the dialog.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}
	
	// Sets the dialog texts; called each time the dialog starts.
	protected abstract void refreshContent();
}
