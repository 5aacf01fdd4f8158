package com.evvevik.mtrader.gui.setting.activity;

final class PostLogoutRunnable implements Runnable {
	
	final TradeInsideSettingsPageActivity.HoldRepeater logoutTask;

	PostLogoutRunnable(final TradeInsideSettingsPageActivity.HoldRepeater logoutTask) {
		this.logoutTask = logoutTask;
	}

	@Override
	public final void run() {
		// One step of the session timeout while its button is held.
		logoutTask.activity.adjustSessionTimeout(logoutTask.increase);
	}
}
