/*
 * Handler that dismisses the activity's progress dialog on each message. For messages whose what
 * is 200, it shows a PopUpDialog built from a String array and the callback, then marks login as
 * pending.
 */
package com.evvevik.bs.freeapp.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvevik.bs.freeapp.callback.ValueCallback;
import com.evvevik.bs.freeapp.disclaimer.PopUpDialog;

final class DialogMessageHandler extends Handler {
	final FreeAppActivity activity;
	private final Context context;
	private final ValueCallback callback;

	DialogMessageHandler(FreeAppActivity activity, Context context, ValueCallback callback) {
		this.activity = activity;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void handleMessage(Message msg) {
        activity.dismissProgressDialog();

        if( msg.what == 200 ){

        	try{
            	// If obj is not a String array, or has fewer than two entries, this throws. The
            	// exception is caught below, no dialog is shown and setLoginPending is skipped.
            	String[] data = (String[])msg.obj;

            	PopUpDialog d = new PopUpDialog(context, data[0], data[1], callback);
            	d.show();
        		FreeAppActivity.setLoginPending();
        	}catch(Exception e){
            	e.printStackTrace();
        	}

        }
	}

}
