/*
 * Builds the request against validateUrl that sends a tgt together with its broker and user, plus
 * fixed a and service values.
 */
package com.evvevik.request;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.f.errors.ExceptionCache;
import com.evvevik.core.protocol.UrlRequest;

public final class ValidateRequest extends UrlRequest {

	public ValidateRequest( int broker, String username, String tgt ) throws IllegalArgumentException, LibraryNotLoadedException {
		super(110104, ((ServiceConfig) DefaultHolder.getInstance().getConfig()).validateUrl );
		// This check runs after the super call, so the configuration lookup always happens. A
		// broker of -1, which is the parsers' default, or a null user or tgt throws the error from
		// ExceptionCache before any parameter is set.
		if( broker < 0 || username == null || tgt == null )
			throw ExceptionCache.getInstance().getError();

		params.put("a", "2");
		params.put("b", String.valueOf(broker));
		params.put("u", username);
		params.put("tgt", tgt);
		params.put("service","MTValidate-Android");
		
		buildUrl();
	}
}
