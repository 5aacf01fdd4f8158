/*
 * Holds a bitmap drawable keyed by either an int id or a string code; each constructor sets one
 * key and leaves the other at -1 or null, and the image stays null until setImage.
 */
package com.evvevik.d.model;

import android.graphics.drawable.BitmapDrawable;

public final class ImageEntry {

	private BitmapDrawable image = null;
	private int id = -1;
	private String code = null;
	
	public ImageEntry(int id) {
		this.image = null;
		this.id = id;
		code = null;
	}
	
	public ImageEntry(String code) {
		this.image = null;
		this.code = code;
		id = -1;
	}
	
	public final BitmapDrawable getImage() {
		return image;
	}
	public final String getCode() {
		return code;
	}
	public final void setImage(BitmapDrawable image) {
		this.image = image;
	}
}
