/*
 * Declares an empty final class with no fields or methods.
 */
package com.evvevik.gui.model;

public final class Marker {
}
