/*
 * Bean of one news source: an int id, four language descriptions and the list of its NewsGroups.
 */
package com.evvevik.news;

import java.util.ArrayList;

/**
 * One news source of the user's news rights, with its descriptions and groups.
 */
public final class NewsSource {
	private int sourceId;
	private String engDesp;
	private String tradChiDesp;
	private String simpChiDesp;
	private String jpDesp;
	/**
	 * Starts as an empty list, so a source whose groups were never set has no groups rather than a
	 * null list.
	 */
	private ArrayList<NewsGroup> newsGroups = new ArrayList<NewsGroup>();

	public void setSourceId(Integer sourceId) { this.sourceId = sourceId.intValue(); }
	public String getEngDesp() { return engDesp; }
	public void setEngDesp(String engDesp) { this.engDesp = engDesp; }
	public String getTradChiDesp() { return tradChiDesp; }
	public void setTradChiDesp(String tradChiDesp) { this.tradChiDesp = tradChiDesp; }
	public String getSimpChiDesp() { return simpChiDesp; }
	public void setSimpChiDesp(String simpChiDesp) { this.simpChiDesp = simpChiDesp; }
	public String getJpDesp() { return jpDesp; }
	public void setJpDesp(String jpDesp) { this.jpDesp = jpDesp; }
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show here; a null
	 * argument is stored as null.
	 */
	public void setNewsGroups(ArrayList<NewsGroup> newsGroups) { this.newsGroups = newsGroups; }
}
