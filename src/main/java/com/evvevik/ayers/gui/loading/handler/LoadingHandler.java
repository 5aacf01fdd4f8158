/*
 * Android Handler that keeps the loading activity it was built with and, for any message it
 * handles, whatever its content, calls that activity's go2LoginPage on the handler's thread.
 */
package com.evvevik.ayers.gui.loading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.ayers.gui.loading.activity.AyersLoadingPageActivity;

public final class LoadingHandler extends Handler {

	private AyersLoadingPageActivity activity = null;
	
	public LoadingHandler(AyersLoadingPageActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		AyersLoadingPageActivity loadingActivity = activity;
		Object obj = msg.obj;
		loadingActivity.go2LoginPage();
	}
}
