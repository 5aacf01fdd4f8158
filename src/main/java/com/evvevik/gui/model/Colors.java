/*
 * Holds three RGB hex color strings as non-final public static fields.
 */
package com.evvevik.gui.model;

/**
 * Constants for colors
 */
public final class Colors {

	public static String GREEN_COLOR = "#00FF00";
	public static String RED_COLOR = "#FF0000";
	public static String WHITE_COLOR = "#FFFFFF";
}
