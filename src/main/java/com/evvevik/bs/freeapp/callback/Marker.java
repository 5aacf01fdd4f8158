/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.evvevik.bs.freeapp.callback;

public interface Marker{}
