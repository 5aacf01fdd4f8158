/*
 * Converts between order-type codes (E, S, L, I, A, PL) and their localized labels, and from
 * order-status codes to labels. The Activity's resources are used, so results follow the current
 * locale. The class also holds a static account list shared with the trade pages.
 */
package com.evvevik.ayers.tradepage.labels;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;

import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.session.SessionManager;

import java.util.ArrayList;

public final class TradeLabels {
	
	/**
	 * Filled from SessionManager when the class loads; each trade page reassigns it in onResume.
	 */
	public static ArrayList<ExchangeListResponse.Exchange> cachedItems = SessionManager.getInstance().getAccounts();
	
	/**
	 * Compares the label with each localized order-type string in turn and returns the code of the
	 * first match, or null if none matches. A label in a language other than the current one
	 * therefore gives null, and a null label throws NullPointerException.
	 */
	public static String labelToCode(Activity activity, String label){
		
		if(label.equals(activity.getText(R.string.orderTypeE).toString())) {
			return "E";
		} else if(label.equals(activity.getText(R.string.orderTypeS).toString())) {
			return "S";
		} else if(label.equals(activity.getText(R.string.orderTypeL).toString())) {
			return "L";
		} else if(label.equals(activity.getText(R.string.orderTypeI).toString())) {
			return "I";
		} else if(label.equals(activity.getText(R.string.orderTypeA).toString())) {
			return "A";
		}
		else if(label.equals(activity.getText(R.string.orderTypePl).toString())) {
			return "PL";
		}	
		return null;
	}
	
	/**
	 * Inverse of labelToCode for the same six codes. Matching is case-sensitive, so "e" gives
	 * null, and a null code throws NullPointerException.
	 */
	public static String codeToLabel(Activity activity, String code){
		if(code.equals("E")) {
			return activity.getText(R.string.orderTypeE).toString();
		} else if(code.equals("S")) {
			return activity.getText(R.string.orderTypeS).toString();
		} else if(code.equals("L")) {
			return activity.getText(R.string.orderTypeL).toString();
		} else if(code.equals("I")) {
			return activity.getText(R.string.orderTypeI).toString();
		} else if(code.equals("A")) {
			return activity.getText(R.string.orderTypeA).toString();
		} else if(code.equals("PL")) {
			return activity.getText(R.string.orderTypePl).toString();
		}
		return null;
	}
	
	/**
	 * Maps eight status codes to localized text. Any other code gives null, and a null code throws
	 * NullPointerException.
	 */
	public static String statusCodeToLabel(Activity activity, String code){
		
		if(code.equals("NEW")) {
			return activity.getText(R.string.orderStatusNew).toString();
		} else if(code.equals("WA")) {
			return activity.getText(R.string.orderStatusWa).toString();
		} else if(code.equals("PRO")) {
			return activity.getText(R.string.orderStatusPro).toString();
		} else if(code.equals("Q")) {
			return activity.getText(R.string.orderStatusQ).toString();
		} else if(code.equals("REJ")) {
			return activity.getText(R.string.orderStatusRej).toString();
		} else if(code.equals("PEX")) {
			return activity.getText(R.string.orderStatusPex).toString();
		} else if(code.equals("FEX")) {
			return activity.getText(R.string.orderStatusFex).toString();
		} else if(code.equals("CAN")) {
			return activity.getText(R.string.orderStatusCan).toString();
		}else{
			return null;
		} 
	}
}
