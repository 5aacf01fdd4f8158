/*
 * Builds the ticket request against ticketUrl. It sends broker, user, "from" as et and "to" as a,
 * plus an ep value derived from "from" and the password.
 */
package com.evvevik.request;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.crypto.StringEncoder;
import com.evvevik.core.protocol.UrlRequest;

public final class TicketRequest extends UrlRequest {

	public TicketRequest( int broker, String username, String password, String from, String to ) throws LibraryNotLoadedException {
		super(110102, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).ticketUrl );

		params.put("p", "ANDROID");
		params.put("b", String.valueOf(broker));
		params.put("u", username);
		params.put("et", from);
		
		// For example, from "X" and password "pw" give "MEXGApwHUB". That string goes through
		// StringEncoder.encode and is sent as ep.
		String epVal = new StringBuffer("ME").append(from).append("GA").append(password).append("HUB").toString();
		String epValEncoded = StringEncoder.encode(epVal);
		params.put("ep", epValEncoded); 
		
		params.put("a", to);
		
		buildUrl();
	}
   
}
