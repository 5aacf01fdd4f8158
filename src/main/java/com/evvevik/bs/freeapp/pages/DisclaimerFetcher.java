/*
 * Worker-thread task that LoginPage.onClick starts when RootDetector reports the device rooted: it
 * downloads the jailbreak disclaimer for ApiSettings.language and picks the next step. A non-empty
 * body posts an AlertDialogTask with the disclaimer URL to the page's handler. An empty body or
 * any failure clears loginInProgress and falls back to showDisclaimer.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.gui.settings.ApiSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class DisclaimerFetcher implements Runnable {
	final LoginPage owner;
	
	DisclaimerFetcher( LoginPage owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		String result = null;
		String jailbreakDisclaimerURL;
		
        // Only en and sc are matched exactly; any other language value falls through to the tc
        // URL.
        if (ApiSettings.language.equals("en")) {
        	jailbreakDisclaimerURL = "https://mobile.broker.example/mobile.web/getjailbreakdisclaimer.aspx?lang=en&device=AOS";
        } else if (ApiSettings.language.equals("sc")) {
        	jailbreakDisclaimerURL = "https://mobile.broker.example/mobile.web/getjailbreakdisclaimer.aspx?lang=sc&device=AOS";
        } else {
        	jailbreakDisclaimerURL = "https://mobile.broker.example/mobile.web/getjailbreakdisclaimer.aspx?lang=tc&device=AOS";
        }
        
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        
        try {
        	URL url = new URL(jailbreakDisclaimerURL);
	        urlConnection = (HttpURLConnection) url.openConnection();
	        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	        StringBuilder builder = new StringBuilder();
	        String line = null;
	        
        	reader = new BufferedReader( new InputStreamReader( in ) );
	        // readLine strips line terminators, so a body of lines "a" and "b" becomes "ab";
	        // below, only whether the result is empty matters.
	        while ((line = reader.readLine()) != null) {
	            builder.append(line);
	        }
	        result = builder.toString();
	        
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	// Either may still be null if the failure came before it was created; the reader is
        	// closed before the connection is disconnected.
        	if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
        }
        
        if ( result != null && result.length() > 0) {
        	owner.handler.post( new AlertDialogTask( owner, jailbreakDisclaimerURL ) );
        } else {
        	owner.loginInProgress.set(false);
        	owner.showDisclaimer();
        }
	}
}
