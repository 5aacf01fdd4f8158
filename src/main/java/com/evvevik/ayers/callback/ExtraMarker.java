/*
 * Empty interface whose implementers ListenerRegistry.registerExtra stores by byte key.
 */
package com.evvevik.ayers.callback;

public abstract interface ExtraMarker {

}
