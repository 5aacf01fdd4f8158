/*
 * Returns the maker and model joined by a bar, or null when the build fingerprint is null or
 * empty; the fingerprint itself is only tested and is never part of the result.
 */
package com.evvevik.bs.device;

import android.os.Build;

/**
 * The device's identifier sent as the client reference when no trading account is known yet.
 */
public final class DeviceId {

	private DeviceId() {
	}

	public static String get() {
		String serial = Build.FINGERPRINT;
		return serial == null || serial.length() == 0 ? null : Build.MANUFACTURER + "|" + Build.MODEL;
	}
}
