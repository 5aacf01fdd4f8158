/*
 * Holds the layout id the loading activity passes to setContentView.
 */
package com.evvevik.ayers.gui.loading.activity;

public final class ResourceIds {
	
	public static final class Layout {
		public static final int loadingPageLayout = 0x7f03000c;
	}
}
