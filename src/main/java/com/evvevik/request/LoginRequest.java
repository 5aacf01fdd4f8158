/*
 * Builds the login request against loginUrl from the ServiceConfig that DefaultHolder returns. The
 * constructor fills the query parameters first and calls buildUrl last, so every parameter is
 * included.
 */
package com.evvevik.request;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.core.protocol.UrlRequest;

public final class LoginRequest extends UrlRequest {

	public LoginRequest( String username, String password ) throws IllegalArgumentException, LibraryNotLoadedException {
		super(110002, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).loginUrl );
		// The platform text and the "b" value of 104 are fixed here; only the username and
		// password vary.
		params.put("p", "ANDROID");
		params.put("b", String.valueOf(104));
		params.put("u", username );
		params.put("a", password );
					
		buildUrl();
	}
}
