/*
 * Contract for objects that supply a display string through getLabel.
 */
package com.evvevik.ayers.labels;

public interface Labeled {
	public String getLabel();
}
