/*
 * Holds static state shared across screens: one progress-dialog slot that the order dialogs write,
 * boxed on and off flags, a display colour and a sort priority for each order status code, and an
 * exchange list.
 */
package com.evvevik.ayers.accountpage.status;

import android.app.ProgressDialog;

import com.evvevik.ayers.response.ExchangeListResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hold variables that can be accessed by fragments and activities
 *
 */
public final class OrderStatusColors {
	/**
	 * Only one reference is held; each dialog that shows a progress dialog overwrites the previous
	 * one.
	 */
	public static ProgressDialog progressDialog = null;
	public static final Integer FLAG_OFF = Integer.valueOf(0);
	public static final Integer FLAG_ON = Integer.valueOf(1);

	/**
	 * Values are "#RRGGBB" strings keyed by the same eight status codes that the filter dialog
	 * lists.
	 */
	public static final HashMap<String, String> STATUS_COLORS = new HashMap<String, String>();
	public static final HashMap<String, Integer> STATUS_PRIORITIES = new HashMap<String, Integer>();

	static {
		STATUS_COLORS.put("NEW", "#FFFD00");
		STATUS_COLORS.put("WA", "#00FCFB");
		STATUS_COLORS.put("PRO", "#D4D4D2");
		STATUS_COLORS.put("REJ", "#FBC4CA");
		STATUS_COLORS.put("CAN", "#FD0000");
		STATUS_COLORS.put("PEX", "#027E06");
		STATUS_COLORS.put("FEX", "#AFFF3E");
		STATUS_COLORS.put("Q", "#FFA301");

		STATUS_PRIORITIES.put("NEW", 8);
		STATUS_PRIORITIES.put("WA", 7);
		STATUS_PRIORITIES.put("PRO", 6);
		STATUS_PRIORITIES.put("REJ", 5);
		STATUS_PRIORITIES.put("CAN", 4);
		STATUS_PRIORITIES.put("PEX", 3);
		STATUS_PRIORITIES.put("FEX", 2);
		STATUS_PRIORITIES.put("Q", 1);
	}

	public static ArrayList<ExchangeListResponse.Exchange> orderList = null;
}
