/*
 * Final logout step, posted by LogoutRunnable to the activity's uiHandler; it shows page 3 through
 * EventBus using the context it was given.
 */
package com.evvevik.mtrader.gui.setting.activity;

import com.evvevik.util.common.EventBus;
import android.content.Context;


final class RestartRunnable implements Runnable {
	
	final LogoutRunnable logoutTask;
	
	private final Context context;

	RestartRunnable(final LogoutRunnable logoutTask, final Context context) {
		this.logoutTask = logoutTask;
		this.context = context;
	}

	@Override
	public final void run() {
		EventBus.getInstance().showPage(this.context, Short.valueOf((short) 3));
	}
}
