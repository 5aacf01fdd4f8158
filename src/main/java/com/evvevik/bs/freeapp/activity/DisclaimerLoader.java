/*
 * Fetches a disclaimer text in the language held in ApiSettings, off the UI thread. If the body is
 * non-empty, it hands off to FreeAppActivity.showMessage. If the fetch fails or returns nothing,
 * it clears the activity's loginStarted flag and posts startLoadingTask to the activity's handler.
 */
package com.evvevik.bs.freeapp.activity;

import com.evvevik.gui.settings.ApiSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class DisclaimerLoader implements Runnable{
	final FreeAppActivity activity;

	DisclaimerLoader(FreeAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run(){
		HttpURLConnection urlConnection = null;
		String disclaimerUrl = "";
        String dialogContent = null;
        BufferedReader reader = null;

        // The codes "en" and "sc" each pick their own URL; any other value, including "tc", falls
        // through to the tc URL.
        if( ApiSettings.language.equals("en") )
        	disclaimerUrl = "https://mobile.broker.example/app.web/getjailbreakdisclaimer.aspx?lang=en&device=AOS";
        else if( ApiSettings.language.equals("sc") )
        	disclaimerUrl = "https://mobile.broker.example/app.web/getjailbreakdisclaimer.aspx?lang=sc&device=AOS";
        else
        	disclaimerUrl = "https://mobile.broker.example/app.web/getjailbreakdisclaimer.aspx?lang=tc&device=AOS";

        URL mURL;
        try {
        	mURL = new URL(disclaimerUrl);
            urlConnection = (HttpURLConnection) mURL.openConnection();
            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

            StringBuilder responseBuilder = new StringBuilder();
            String line = "";
            reader = new BufferedReader(new InputStreamReader(bis));
            // readLine strips line endings, so lines are joined with no separator: a body with
            // lines "ab" and "cd" becomes "abcd".
            while ((line = reader.readLine()) != null){
            	responseBuilder.append(line);
            }
            dialogContent = responseBuilder.toString();

        } catch (Exception e) {
        	// Any failure leaves dialogContent null and leads to the fallback branch below. This
        	// includes an HTTP error status, which makes getInputStream throw.
        	e.printStackTrace();
        } finally{
            if(reader != null){
                try {
                    reader.close();
                } catch (final IOException e) {
            		e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // An empty body is handled the same way as a failed fetch.
        if(dialogContent != null && dialogContent.length() > 0){
			FreeAppActivity.showMessage(activity, disclaimerUrl);
        }else{
        	activity.loginStarted.set(false);
        	// startLoadingTask makes a Handler, so it runs on the UI thread, not on this one.
        	activity.handler.post(new Runnable() {
        		@Override
        		public void run() {
        			activity.startLoadingTask();
        		}
        	});
        }
	}

}
