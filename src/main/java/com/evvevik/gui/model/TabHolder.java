/*
 * Pairs a tab activity with its header and footer views through plain accessors, with no logic of
 * its own.
 */
package com.evvevik.gui.model;

import android.view.View;

import com.evvevik.gui.activity.MTTabActivity;

import java.io.Serializable;

/**
 * Holds a tab activity together with its header and footer views.
 */
public final class TabHolder implements Serializable {

	/**
	 * Each field stays null until its setter runs, and each getter hands back the stored
	 * reference.
	 */
	private MTTabActivity activity;
	private View header;
	private View footer;
	
	public final MTTabActivity getActivity() {
		return activity;
	}
	public final void setActivity(MTTabActivity activity) {
		this.activity = activity;
	}
	public final View getHeader() {
		return header;
	}
	public final void setHeader(View header) {
		this.header = header;
	}
	public final View getFooter() {
		return footer;
	}
	public final void setFooter(View footer) {
		this.footer = footer;
	}
}
