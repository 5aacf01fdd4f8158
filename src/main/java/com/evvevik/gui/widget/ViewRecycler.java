/*
 * Walks a view tree depth first, detaching each view's background drawable, and empties each group
 * only after its children have been handled.
 */
package com.evvevik.gui.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Frees a view tree a screen no longer shows: drawables let go of their views, and child views are
 * removed from their groups (an AdapterView's children belong to its adapter and are left).
 */
public final class ViewRecycler {

	private ViewRecycler() {
	}

	public static void recycle(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are recycled before removeAllViews below, because once removed they can no
			// longer be reached through getChildAt.
			for (int i = 0; i < group.getChildCount(); i++) {
				recycle(group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews and throws if it is called.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
