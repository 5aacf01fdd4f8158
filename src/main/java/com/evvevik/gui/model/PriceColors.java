/*
 * Holds the hex colour strings for rising, falling and unchanged price text.
 */
package com.evvevik.gui.model;

/**
 * Text colours of a price change, for Color.parseColor.
 */
public final class PriceColors {

	/** A rise. */
	public static final String UP = "#00CC00";
	/** A fall. */
	public static final String DOWN = "#FF3333";
	/** No change. */
	public static final String UNCHANGED = "#FFFFFF";

	private PriceColors() {
	}
}
