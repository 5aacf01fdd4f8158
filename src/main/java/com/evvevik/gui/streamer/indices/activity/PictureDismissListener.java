/*
 * Set on the constituent web view: the first new picture after a load dismisses the progress
 * dialog and clears the field, so later pictures do nothing until showProgress opens another.
 */
package com.evvevik.gui.streamer.indices.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class PictureDismissListener implements WebView.PictureListener{
	
	final StreamingIndicesPageActivity activity;
	
	PictureDismissListener(StreamingIndicesPageActivity ref){
		activity = ref;
	}
	
	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		if(activity.progressDialog != null){
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
}
