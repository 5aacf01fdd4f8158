/*
 * Plain holder of one local index entry: code, name, rank, market and a visibility flag, each
 * written through its own setter with no checks.
 */
package com.evvevik.model;

/**
 * One local index name (100007).
 */
public final class Market {

	private String code;
	private String name;
	private int rank;
	private String market;
	private boolean visible;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
