/*
 * Holds one node of a menu tree: display strings such as title, subtitle, image, link and action
 * URLs, plus an optional list of child nodes that are themselves NodeInfo. The string fields start
 * as empty strings and change only through the setters. The child list stays null until
 * setChildren is called.
 */
package com.evvevik.bs.freeapp.model;

import java.util.ArrayList;

public final class NodeInfo {
	
	//===========================================================
	// Field
	//===========================================================
	
	private int						level			= 0;
	private int						count			= 0;
	/**
	 * Every string starts empty, so a getter returns null only if its setter was given null.
	 */
	private String					title			= "";
	private String					subtitle		= "";
	private String					imageUrl		= "";
	private String					linkUrl 		= "";
	private String					thumbUrl		= "";
	private String					iconUrl			= "";
	private String					label			= "";
	private String					actionText		= "";
	private String					actionUrl		= "";
	private String 					tag				= "";
	
	/**
	 * Null means no children. setChildren stores the given list itself, so later changes to that
	 * list show through getChildren.
	 */
	private ArrayList<NodeInfo> 	children		= null;
	
	//============================================================
	// Getters
	//============================================================
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getActionText() {
		return actionText;
	}
	
	public String getActionUrl() {
		return actionUrl;
	}
	
	public String getTag() {
		return tag;
	}
	
	public ArrayList<NodeInfo> getChildren() {
		return children;
	}
	
	
	//============================================================
	// Setters
	//============================================================
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setActionText(String actionText) {
		this.actionText = actionText;
	}
	
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setChildren(ArrayList<NodeInfo> children) {
		this.children = children;
	}
}
