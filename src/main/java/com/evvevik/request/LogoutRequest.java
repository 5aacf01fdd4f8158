/*
 * Builds the logout request against logoutUrl from a broker and a username. Both parameters are
 * put before buildUrl runs. Neither is checked, so a broker of -1 is sent as "-1".
 */
package com.evvevik.request;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.core.protocol.UrlRequest;

public final class LogoutRequest extends UrlRequest {

	public LogoutRequest( int broker, String username ) throws LibraryNotLoadedException {
		super(110202, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).logoutUrl );
		params.put("b", String.valueOf(broker));
		params.put("u", username);
		
		buildUrl();
	}
}
