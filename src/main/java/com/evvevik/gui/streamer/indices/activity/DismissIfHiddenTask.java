/*
 * Posted by the activity's onResult for error code 10001; it calls dismiss on the progress dialog
 * only when one exists and is not showing.
 */
package com.evvevik.gui.streamer.indices.activity;

final class DismissIfHiddenTask implements Runnable{
	
	DismissIfHiddenTask(StreamingIndicesPageActivity ref){
		activity = ref;
	}
	
	final StreamingIndicesPageActivity activity;
	
	@Override
	public final void run() {
		if(activity.progressDialog != null && !activity.progressDialog.isShowing()){
			activity.progressDialog.dismiss();
		}
	}
}
