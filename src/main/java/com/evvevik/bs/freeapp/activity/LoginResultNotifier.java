/*
 * Runnable that shows a toast with the ErrorMessage text, or with the login_failed_message string
 * when that text is missing.
 */
package com.evvevik.bs.freeapp.activity;

import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.util.helper.AndroidHelper;

final class LoginResultNotifier implements Runnable {
	final FreeAppActivity activity;
	private final ErrorMessage result;

	LoginResultNotifier(FreeAppActivity activity, ErrorMessage result) {
		this.activity = activity;
		this.result = result;
	}

	/**
	 * A message made only of spaces counts as present and is shown as it is. Only null or "" fall
	 * back to the string resource.
	 */
	@Override
    public final void run() {
    	//if server return description text, display the text from server else use default message
    	if( result.getMessage() != null && !"".equals(result.getMessage()) )
    		AndroidHelper.showToast(activity.getApplicationContext(), result.getMessage() );
    	else
    		AndroidHelper.showToast(activity.getApplicationContext(), activity.getText(R.string.login_failed_message).toString() );
    }

}
