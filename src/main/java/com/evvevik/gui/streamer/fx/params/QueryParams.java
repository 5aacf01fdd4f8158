/*
 * Base forex quote query, ending at currency= so a currency code can be appended.
 */
package com.evvevik.gui.streamer.fx.params;

import com.evvevik.d.config.ServiceUrls;

public final class QueryParams
{
	public static String query = ServiceUrls.forexUrl + "company=acmequotes&currency=" ;
}
