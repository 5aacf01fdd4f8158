package com.evvevik.mtrader.gui.setting.activity;

import android.content.Context;

import com.evvevik.util.ServiceRegistry.EventBus;

/**
 * Posted by LogoutRunnable once teardown is done. It launches event 3 with the context passed in.
 */
final class RestartRunnable implements Runnable {
	
	final LogoutRunnable logoutTask;
	
	private final Context context;

	RestartRunnable(final LogoutRunnable logoutTask, final Context context) {
		this.logoutTask = logoutTask;
		this.context = context;
	}

	@Override
	public final void run() {
		EventBus.getInstance().launch(this.context, Short.valueOf((short) 3));
	}
}
