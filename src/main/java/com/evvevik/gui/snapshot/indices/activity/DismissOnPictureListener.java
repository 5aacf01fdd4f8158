/*
 * Closes the activity's loading dialog as soon as the constituents WebView reports a new picture.
 */
package com.evvevik.gui.snapshot.indices.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class DismissOnPictureListener implements WebView.PictureListener
{
	final SnapshotIndicesPageActivity activity;
	
	DismissOnPictureListener(SnapshotIndicesPageActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onNewPicture(WebView view, Picture picture)
    {
		if (activity.progressDialog != null)
		{
			activity.progressDialog.dismiss();
			// Clearing the field makes the other tasks' null checks skip the dialog until
			// showProgress creates another one.
			activity.progressDialog = null;
		}
    }
}
