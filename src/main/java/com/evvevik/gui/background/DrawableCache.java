/*
 * Caches resource drawables, color drawables and three-layer arrays by integer key, and uses them
 * to fade a view's background. applyBackground uses isDrawable to take either the resource path or
 * the color path. It builds the layers blue, blue, target, wraps them in a CrossFadeDrawable, sets
 * that as the background and starts the fade. Plain and color drawables made once are shared by
 * every layer array that uses them.
 */
package com.evvevik.gui.background;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evvevik.gui.transition.CrossFadeDrawable;

import java.util.HashMap;

public final class DrawableCache {
	
	private static DrawableCache instance = null;
	
	private HashMap<Integer, Drawable> drawableCache = null;
	private HashMap<Integer, ColorDrawable> colorDrawableCache = null;
	
	private HashMap<Integer, Drawable[]> layeredDrawableCache = null;
	private HashMap<Integer, ColorDrawable[]> layeredColorCache = null;
	
	private HashMap<Integer, CrossFadeDrawable> transitionCache = null;
	
	public DrawableCache() {
		drawableCache = new HashMap<Integer, Drawable>();
		colorDrawableCache = new HashMap<Integer, ColorDrawable>();
		layeredDrawableCache = new HashMap<Integer, Drawable[]>();
		layeredColorCache = new HashMap<Integer, ColorDrawable[]>();
	}
	
	/**
	 * Creates one shared instance on first call, but the public constructor still allows other
	 * instances with their own maps.
	 */
	public final static DrawableCache getInstance() {
		if (instance == null) {
			instance = new DrawableCache();
		}
		return instance;
	}
	
	/**
	 * Keys on the ARGB value itself, so equal colors get the same ColorDrawable, and both blue
	 * layers are one object.
	 */
	private ColorDrawable getColorDrawable(int colorId) {
		ColorDrawable color = null;
		if (colorDrawableCache != null && colorDrawableCache.containsKey(colorId)) {
			color = colorDrawableCache.get(colorId);
		} else {
			color = new ColorDrawable(colorId);
			if (colorDrawableCache != null)
				colorDrawableCache.put(Integer.valueOf(colorId), color);
		}
		return color;
	}
	
	/**
	 * id is a drawable resource id, loaded once through the given context and then returned for
	 * calls with any context.
	 */
	public final Drawable getDrawable(Context context, int id) {
		Drawable drawable = null;
		if (drawableCache != null && drawableCache.containsKey(id)) {
			drawable = drawableCache.get(id);
		} else {
			drawable = context.getResources().getDrawable(id);
			if (drawableCache != null)
				drawableCache.put(Integer.valueOf(id), drawable);
		}
		return drawable;
	}
	
	public final void applyBackground(Context context, View view, int id, boolean isDrawable) {
		CrossFadeDrawable transitionDrawable = null;
		if (transitionCache != null && transitionCache.containsKey(id)) {
			transitionDrawable = transitionCache.get(id);
		} else {
			Drawable[] resources = null;
			ColorDrawable[] colorResources = null;
			// isDrawable says whether id is a resource id or an ARGB color, and each kind goes to
			// its own map, so one int can be cached in both.
			if (isDrawable) {
				if (layeredDrawableCache != null && layeredDrawableCache.containsKey(id)) {
					resources = layeredDrawableCache.get(id);
				} else {
					// CrossFadeDrawable.startCrossFade moves layer 1 into 0 and layer 2 into 1, so
					// the fade runs from blue to the target.
					resources = new Drawable[3];
					resources[0] = getColorDrawable(Color.BLUE);
					resources[1] = getColorDrawable(Color.BLUE);
					resources[2] = getDrawable(context, id);
					if (layeredDrawableCache != null)
						layeredDrawableCache.put(Integer.valueOf(id), resources);
				}
				transitionDrawable = new CrossFadeDrawable(resources);
			} else {
				if (layeredColorCache != null && layeredColorCache.containsKey(id)) {
					colorResources = layeredColorCache.get(id);
				} else {
					colorResources = new ColorDrawable[3];
					colorResources[0] = getColorDrawable(Color.BLUE);
					colorResources[1] = getColorDrawable(Color.BLUE);
					colorResources[2] = getColorDrawable(id);
					if (layeredColorCache != null)
						layeredColorCache.put(Integer.valueOf(id), colorResources);
				}
				transitionDrawable = new CrossFadeDrawable(colorResources);
			}
			if (transitionCache != null)
				transitionCache.put(Integer.valueOf(id), transitionDrawable);
			
		}
		// The background is set before the fade starts, so the transition runs on the drawable the
		// view shows.
		view.setBackgroundDrawable(transitionDrawable);
		transitionDrawable.startCrossFade();
	}
}
