/*
 * TransitionDrawable that gives its layers the ids 0 to 2. On each start it shifts layers 1 and 2
 * down into 0 and 1, then cross-fades between them over 300 ms.
 */
package com.evvevik.gui.transition;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public final class CrossFadeDrawable extends TransitionDrawable {
	private int durationMillis = 300;
	public CrossFadeDrawable(Drawable[] drawables) {
		super(drawables);
		setCrossFadeEnabled(true);
		setId(0, 0);
		setId(1, 1);
		setId(2, 2);
	}
	
	public final void startCrossFade() {
		setDrawableByLayerId(0, getDrawable(1));
		setDrawableByLayerId(1, getDrawable(2));
		startTransition(durationMillis);
	}
}
