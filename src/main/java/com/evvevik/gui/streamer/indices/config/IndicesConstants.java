/*
 * Holds the index-feed URL, copied from ServiceUrls.worldIndexUrl, that IndicesPoller fetches.
 */
package com.evvevik.gui.streamer.indices.config;

import com.evvevik.d.config.ServiceUrls;

public final class IndicesConstants {

	public static final String indicesUrl = ServiceUrls.worldIndexUrl;
}
