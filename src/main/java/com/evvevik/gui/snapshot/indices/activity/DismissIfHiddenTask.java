/*
 * Posted by onResult for error code 10001; it dismisses the activity's shared progress dialog when
 * one exists but is not currently showing.
 */
package com.evvevik.gui.snapshot.indices.activity;

final class DismissIfHiddenTask implements Runnable
{
	final SnapshotIndicesPageActivity activity;
	
	DismissIfHiddenTask(SnapshotIndicesPageActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (activity.progressDialog != null && !activity.progressDialog.isShowing())
		{
			activity.progressDialog.dismiss();
		}
	}
}
