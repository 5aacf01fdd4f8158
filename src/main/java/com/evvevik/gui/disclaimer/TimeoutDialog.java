/*
 * A dialog with no content of its own. A click matching its confirm button reports onHide to its
 * LifecycleListener, and refreshContent changes nothing on start.
 */
package com.evvevik.gui.disclaimer;

import android.view.View;
import android.widget.Button;

import com.evvevik.gui.callback.LifecycleListener;

public final class TimeoutDialog extends BaseMTDialog implements View.OnClickListener {
	
	private Button confirmButton;
	private LifecycleListener listener;
	
	protected TimeoutDialog() {
		super(null);
	}

	@Override
	public final void onClick(View v) {
		if(v.equals(confirmButton)) {
			listener.onHide();
		}
	}

	@Override
	protected final void refreshContent() {
		
	}
}
