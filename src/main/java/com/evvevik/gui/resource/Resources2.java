/*
 * Groups fixed integer resource ids for a panel layout and its title and close strings.
 */
package com.evvevik.gui.resource;

public final class Resources2 {
	
	public static final class LayoutIds {
		public final static int panelLayout = 2130903205;
	}
	
	public static final class StringIds {
		public final static int titleString = 2131428571
				, closeString = 2131428570;
	}
}
