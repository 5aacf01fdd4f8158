package com.evvevik.mtrader.gui.setting.activity;

final class PostLogoutRunnable implements Runnable {
	
	final TradeInsideSettingsPageActivity.HoldRepeater logoutTask;

	PostLogoutRunnable(final TradeInsideSettingsPageActivity.HoldRepeater logoutTask) {
		this.logoutTask = logoutTask;
	}

	@Override
	public final void run() {
		// Logs out with the repeater's own context, not the activity's.
		logoutTask.activity.logout(logoutTask.context);
	}
}
