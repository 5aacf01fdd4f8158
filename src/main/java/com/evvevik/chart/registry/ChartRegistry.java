package com.evvevik.chart.registry;

import com.evvevik.lib.core.license.loader.LibraryHolder;

/**
 * This is a singleton that act as a configuration holder for external modules to register
 */

public final class ChartRegistry extends LibraryHolder {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ChartRegistry instance = new ChartRegistry();
	
	public static ChartRegistry getInstance() {
		return instance;
	}
}
