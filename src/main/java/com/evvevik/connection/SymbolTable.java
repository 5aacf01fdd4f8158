package com.evvevik.connection;

import com.evvevik.g.model.Record;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up Record objects by integer code; each record is stored under its getType() value and
 * under every value from getShorts().
 */
public final class SymbolTable {
	private ConcurrentHashMap<Integer, Record> symbols = null;
	private boolean loaded = false;
	
	public SymbolTable(){
		symbols = new ConcurrentHashMap<Integer, Record>();
	}
	
	/**
	 * Sets whether symbols have been loaded or not
	 * @param isLoaded set to true when successfully loaded
	 */
	public final void setLoaded(boolean isLoaded){
		this.loaded = isLoaded;
	}
	
	/**
	 * Returns whether symbols have been loaded or not
	 * @return true if successfully loaded
	 */
	public final boolean getLoaded(){
		return this.loaded;
	}
	
	/**
	 * Replaces the symbol table with new records
	 * @param symbolsList to load symbol table with
	 */
	public final void loadSymbols(ArrayList<Record> symbolsList){
		// Reloading clears the existing map rather than swapping it; with a null list the table
		// ends up empty.
		if(symbols != null){
			symbols.clear();
		}else{
			symbols = new ConcurrentHashMap<Integer, Record>();
		}
		
		if(symbolsList != null){
			// When two records share a key, the one put last wins.
			for(Record B : symbolsList){
				symbols.put(B.getType(), B);
				
				for(Short type : B.getShorts()){
					symbols.put(type.intValue(), B);
				}
			}
		}
	}
	
	/**
	 * Adds a new symbol record to the lookup table
	 * @param B Record to be added
	 */
	public final void addSymbol(Record B){
		if(symbols == null){
			symbols = new ConcurrentHashMap<Integer, Record>();
		}
		if(B != null){
			symbols.put(B.getType(), B);
			
			for(Short type : B.getShorts()){
				symbols.put(type.intValue(), B);
			}
		}
	}
	
	/**
	 * Returns the text of the given type for a symbol code
	 * @param code symbol code to look up
	 * @param type kind of text wanted
	 * @return the text, or an empty string when none is found
	 */
	
	public final String getText(short code, byte type){
		// An unknown code and a null text both give an empty string.
		if(symbols.get((int)code) != null){
			String value = symbols.get((int)code).getText(type);
			if(value != null){
				return value;
			}
		}
		return "";
	}
	
	private static SymbolTable instance = null;
	
	/**
	 * Returns the symbol table instance
	 * @return SymbolTable instance
	 */
	public static SymbolTable getInstance(){
		if(instance == null){
			instance = new SymbolTable();
		}
		return instance;
	}
}
