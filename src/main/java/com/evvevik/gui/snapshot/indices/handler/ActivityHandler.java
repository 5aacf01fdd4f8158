/*
 * Forwards each message it receives to SnapshotIndicesPageActivity.onIndexData, passing the
 * message's obj. IndicesPoller fills obj with a parsed IndexResponse.
 */
package com.evvevik.gui.snapshot.indices.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.snapshot.indices.activity.SnapshotIndicesPageActivity;

public final class ActivityHandler extends Handler {
	private SnapshotIndicesPageActivity activity;
	
	public ActivityHandler(SnapshotIndicesPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Only the payload is passed on; the message's what and arg fields are ignored.
		activity.onIndexData(msg.obj);
	}
}
