/*
 * Collects index entries in the order they are added and keeps two lookups in step with that list:
 * code to entry and id to code. addIndex is the only writer, so the list and both maps always
 * change together, and toString prints one line per entry.
 */
package com.evvevik.d.model;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalIndexList {

	private ArrayList<LocalIndexList.IndexEntry> indices = new ArrayList<IndexEntry>();
	private HashMap<String, IndexEntry> indicesByCode = new HashMap<String, IndexEntry>();
	private HashMap<Integer, String> codesById = new HashMap<Integer, String>();
	
	/**
	 * A repeated code or id overwrites its map entry, so the latest one wins in lookups, while the
	 * list keeps every added entry, duplicates included.
	 */
	public final void addIndex(int id, String code, String name, byte type, byte suspended) {
		IndexEntry entry = new IndexEntry();
		entry.id = id;
		entry.code = code;
		entry.name = name;
		entry.type = type;
		entry.flag = suspended;
		indices.add(entry);
		indicesByCode.put(code, entry);
		codesById.put(id, code);
	}
	
	public final ArrayList<IndexEntry> getIndices() {
		return indices;
	}
	
	public final boolean containsId(int id) {
		return codesById.containsKey(id);
	}
	
	public final String getCodeById(int id) {
		return codesById.get(id);
	}
	
	@Override
	public final String toString() {
		String result = "Local Indices List\n";
		
		for(IndexEntry entry: indices) {
			result += entry.toString() + "\n";
		}
		
		return result;
	}
	
	public final class IndexEntry {
		private int id;
		private String code;
		private String name;
		private byte type;
		private byte flag;
		
		public final int getId() {
			return id;
		}
		public final String getCode() {
			return code;
		}
		public final String getName() {
			return name;
		}
		public final byte getFlag() {
			return flag;
		}
		@Override
		public final String toString() {
			// Bytes are cast to int so they print as numbers: code X1, id 7, name Main, type 2 and
			// flag 0 give [X1-7] Main|2|0.
			return "[" + code + "-" + id + "] " + name + "|" + (int)type + "|" + (int)flag;
		}
	}
}
