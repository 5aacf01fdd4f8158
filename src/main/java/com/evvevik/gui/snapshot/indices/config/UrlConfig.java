/*
 * Holds the address from which IndicesPoller downloads the world index XML.
 */
package com.evvevik.gui.snapshot.indices.config;

import com.evvevik.d.config.ServiceUrls;

public final class UrlConfig {
	
	public static final String url = ServiceUrls.worldIndexUrl;
}
