/*
 * Maps the eight order status codes to display colours, a ranking number and a localized label
 * read from the given activity's resources, and holds a shared static list named orders.
 */
package com.evvevik.gui.settings;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;

import com.evvevik.ayers.response.ExchangeListResponse;

import java.util.ArrayList;
import java.util.HashMap;

public final class OrderStatus {
	
	/**
	 * Values are hex colour strings of the form #RRGGBB, keyed by the same codes the label lookup
	 * accepts.
	 */
	public static final HashMap<String, String> orderStatusColors = new HashMap<String, String>();	
	/**
	 * Ranks run from 8 for NEW down to 1 for Q, with no two codes alike, so a descending sort puts
	 * NEW first; unknown codes give null from get.
	 */
	public static final HashMap<String, Integer> orderStatusPriorities = new HashMap<String, Integer>();
	
	static {

		orderStatusColors.put("NEW", "#FFFD00");
		orderStatusColors.put("WA", "#00FCFB");
		orderStatusColors.put("PRO", "#D4D4D2");
		orderStatusColors.put("REJ", "#FBC4CA");
		orderStatusColors.put("CAN", "#FD0000");
		orderStatusColors.put("PEX", "#027E06");
		orderStatusColors.put("FEX", "#AFFF3E");
		orderStatusColors.put("Q", "#FFA301");
		
		orderStatusPriorities.put("NEW", 8);
		orderStatusPriorities.put("WA", 7);
		orderStatusPriorities.put("PRO", 6);
		orderStatusPriorities.put("REJ", 5);
		orderStatusPriorities.put("CAN", 4);
		orderStatusPriorities.put("PEX", 3);
		orderStatusPriorities.put("FEX", 2);
		orderStatusPriorities.put("Q", 1);		
		
	}
	
	/**
	 * Null until assigned, so readers must check for null.
	 */
	public static ArrayList<ExchangeListResponse.Exchange> orders = null;
	
	// Returns null for an unknown status code
	public static String getStatusLabel(Activity activity, String orderStatus) {

		// Matching is exact and case-sensitive, so lowercase new falls through to the null branch.
		if (orderStatus.equals("NEW")) {
			return activity.getText(R.string.orderStatusNew).toString();
		}
		else if (orderStatus.equals("WA")) {
			return activity.getText(R.string.orderStatusWa).toString();
		}
		else if (orderStatus.equals("PRO")) {
			return activity.getText(R.string.orderStatusPro).toString();
		}
		else if (orderStatus.equals("Q")) {
			return activity.getText(R.string.orderStatusQ).toString();
		}
		else if (orderStatus.equals("REJ")) {
			return activity.getText(R.string.orderStatusRej).toString();	
		}
		else if (orderStatus.equals("PEX")) {
			return activity.getText(R.string.orderStatusPex).toString();		
		}
		else if (orderStatus.equals("FEX")) {
			return activity.getText(R.string.orderStatusFex).toString();		
		}
		else if (orderStatus.equals("CAN")) {
			return activity.getText(R.string.orderStatusCan).toString();
		}
		else {
			return null;
		}
		
	}
	
}
