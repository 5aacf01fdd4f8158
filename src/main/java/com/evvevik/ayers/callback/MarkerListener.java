/*
 * Empty interface whose implementers ListenerRegistry.registerMarker stores by byte key.
 */
package com.evvevik.ayers.callback;

public abstract interface MarkerListener {

}
