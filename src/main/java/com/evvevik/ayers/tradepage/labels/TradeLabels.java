package com.evvevik.ayers.tradepage.labels;

import android.app.Activity;

import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.ayers.tradepage.activity.ResourceIds.StringIds;

import java.util.ArrayList;

/**
 * Maps order-type and order-status codes to and from the localized strings of the given activity.
 */
public final class TradeLabels {
	
	/**
	 * Read once when the class loads; the trade pages overwrite it in onResume.
	 */
	public static ArrayList<ExchangeListResponse.Exchange> cachedItems = SessionManager.getInstance().getAccounts();
	
	/**
	 * Inverse of codeToLabel for the six order types. The label must match the current locale's
	 * text exactly, else null is returned; a null label throws.
	 */
	public static String labelToCode(Activity activity, String label){
		
		if(label.equals(activity.getText(StringIds.orderTypeE).toString())) {
			return "E";
		} else if(label.equals(activity.getText(StringIds.orderTypeS).toString())) {
			return "S";
		} else if(label.equals(activity.getText(StringIds.orderTypeL).toString())) {
			return "L";
		} else if(label.equals(activity.getText(StringIds.orderTypeI).toString())) {
			return "I";
		} else if(label.equals(activity.getText(StringIds.orderTypeA).toString())) {
			return "A";
		}
		else if(label.equals(activity.getText(StringIds.orderTypePl).toString())) {
			return "PL";
		}	
		return null;
	}
	
	/**
	 * Code must be non-null; unknown codes give null.
	 */
	public static String codeToLabel(Activity activity, String code){
		if(code.equals("E")) {
			return activity.getText(StringIds.orderTypeE).toString();
		} else if(code.equals("S")) {
			return activity.getText(StringIds.orderTypeS).toString();
		} else if(code.equals("L")) {
			return activity.getText(StringIds.orderTypeL).toString();
		} else if(code.equals("I")) {
			return activity.getText(StringIds.orderTypeI).toString();
		} else if(code.equals("A")) {
			return activity.getText(StringIds.orderTypeA).toString();
		} else if(code.equals("PL")) {
			return activity.getText(StringIds.orderTypePl).toString();
		}
		return null;
	}
	
	/**
	 * Same contract: a null code throws, unlisted status codes give null.
	 */
	public static String statusCodeToLabel(Activity activity, String code){
		
		if(code.equals("NEW")) {
			return activity.getText(StringIds.orderStatusNew).toString();
		} else if(code.equals("WA")) {
			return activity.getText(StringIds.orderStatusWa).toString();
		} else if(code.equals("PRO")) {
			return activity.getText(StringIds.orderStatusPro).toString();
		} else if(code.equals("Q")) {
			return activity.getText(StringIds.orderStatusQ).toString();
		} else if(code.equals("REJ")) {
			return activity.getText(StringIds.orderStatusRej).toString();
		} else if(code.equals("PEX")) {
			return activity.getText(StringIds.orderStatusPex).toString();
		} else if(code.equals("FEX")) {
			return activity.getText(StringIds.orderStatusFex).toString();
		} else if(code.equals("CAN")) {
			return activity.getText(StringIds.orderStatusCan).toString();
		}else{
			return null;
		} 
	}
}
