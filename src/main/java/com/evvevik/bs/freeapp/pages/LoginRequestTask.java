/*
 * Makes one login attempt: it picks the client IP, connects ServerConnection, builds a device
 * description and sends the login with the account, token and the LoginPage's locale. An
 * AyersException drives a retry counter kept on the LoginPage.
 */
package com.evvevik.bs.freeapp.pages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvevik.ayers.error.AyersException;
import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.bs.parser.TimeParser;
import com.evvevik.bs.net.LocalIp;
import com.evvevik.bs.freeapp.util.RootDetector;
import com.evvevik.gui.settings.LanguageCodes;

final class LoginRequestTask implements Runnable {
	final LoginPage controller;
	private final String account;
	private final String token;

	LoginRequestTask(final LoginPage controller, final String account, final String token) {
		this.controller = controller;
		this.account = account;
		this.token = token;
	}

	@Override
	public final void run() {
		try {
			String ip;
			// Uses the IP from TimeParser's time record when there is one, otherwise the device's
			// local address.
			if (TimeParser.getInstance().getTime() == null) {
				ip = LocalIp.getLocalIpAddress();
			} else {
				ip = TimeParser.getInstance().getTime().getIp();
			}

			ServerConnection.getInstance().connect();
			String deviceName;
			// Rooted devices get an [X] after the client tag, giving e.g. Client(ANDROID)[X]: IP
			// <ip> {<versionName>} once the version is added.
			if (RootDetector.isDeviceRooted()) {
				deviceName = "Client(ANDROID)[X]: IP " + ip;
			} else {
				deviceName = "Client(ANDROID): IP " + ip;
			}

			try {
				final PackageInfo pinfo = controller.activity.getPackageManager().getPackageInfo(controller.activity.getPackageName(), 0);
				final String versionName = pinfo.versionName;

				deviceName += " {" + versionName + "}";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			RequestSender.getInstance().login(account, 
					token, 
					LanguageCodes.getLocale(controller.languageCode), 
					true,
					deviceName
			);
		} catch (AyersException e) {
			// Trace from 0: failures at 0 and 1 increment and retry; at 2 Config gets the backup
			// host and a fixed port and the count becomes 3; failures at 3 and 4 retry; at 5
			// onError runs and the count returns to 0.
			if (controller.retryCount == 2) {
				// switch to the backup host on the third attempt
				Config.host = LoginPage.backupHost;
				Config.port = 10410;
				controller.retryCount++;

				LoginPage.retryLogin();
			} else {
				if (controller.retryCount < 5) {
					controller.retryCount++;

					LoginPage.retryLogin();
				} else {
					controller.onError();
					controller.retryCount = 0;
				}
			}
		}
	}
}
