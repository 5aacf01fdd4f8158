/*
 * Bean of one news group: an int id, a description in each of four languages and four show flags,
 * all stored as given without checks.
 */
package com.evvevik.news;

/**
 * One news group of a news source, with its descriptions and the languages it is shown in.
 */
public final class NewsGroup {
	private int groupId;
	/**
	 * The descriptions start null and stay null until set; the getters hand back exactly what was
	 * stored.
	 */
	private String engDesp;
	private String tradChiDesp;
	private String simpChiDesp;
	private String jpDesp;
	private boolean showEn;
	private boolean showChi;
	private boolean showCn;
	private boolean showJp;

	public int getGroupId() { return groupId; }
	/**
	 * Unboxes the Integer, so a null id throws NullPointerException and leaves the old id in
	 * place.
	 */
	public void setGroupId(Integer groupId) { this.groupId = groupId.intValue(); }
	public String getEngDesp() { return engDesp; }
	public void setEngDesp(String engDesp) { this.engDesp = engDesp; }
	public String getTradChiDesp() { return tradChiDesp; }
	public void setTradChiDesp(String tradChiDesp) { this.tradChiDesp = tradChiDesp; }
	public String getSimpChiDesp() { return simpChiDesp; }
	public void setSimpChiDesp(String simpChiDesp) { this.simpChiDesp = simpChiDesp; }
	public String getJpDesp() { return jpDesp; }
	public void setJpDesp(String jpDesp) { this.jpDesp = jpDesp; }
	public void setShowEn(boolean showEn) { this.showEn = showEn; }
	public void setShowChi(boolean showChi) { this.showChi = showChi; }
	public void setShowCn(boolean showCn) { this.showCn = showCn; }
	public void setShowJp(boolean showJp) { this.showJp = showJp; }
}
