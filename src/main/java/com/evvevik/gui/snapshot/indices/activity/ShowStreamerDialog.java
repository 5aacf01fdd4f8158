/*
 * Posted from the showDisclaimer JavaScript callback. It shows a DisclaimerDialog2 on the context
 * stored under STREAMER_TAB_ACTIVITY_CONTEXT and does nothing when no context is stored; any
 * exception from creating or showing the dialog is printed and swallowed.
 */
package com.evvevik.gui.snapshot.indices.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;

import com.evvevik.gui.disclaimer.DisclaimerDialog2;

final class ShowStreamerDialog implements Runnable
{
	final SnapshotIndicesPageActivity activity;
	
	ShowStreamerDialog(SnapshotIndicesPageActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		Context ctx = (Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
		if (ctx != null){
			try {
				DisclaimerDialog2 dialog = new DisclaimerDialog2(ctx);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
