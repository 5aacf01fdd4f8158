/*
 * Parses a reference-data bundle of several entries, each tagged by an int code, into broker
 * records, stock items keyed by name and by code, index details and stock names. The header gives
 * a data type and an entry count, and each entry is then decoded according to its code. Broker
 * records are also registered with SymbolTable, and flagged indices are kept only when the session
 * permissions allow them. messageType ends up holding the last entry's code, which toString uses
 * to choose what to print.
 */
package com.evvevik.market.response;

import com.evvevik.session.SessionManager;
import com.evvevik.connection.SymbolTable;
import com.evvevik.message.InboundPacket;
import com.evvevik.g.model.Detail;
import com.evvevik.g.model.Item;
import com.evvevik.g.model.Record;
import com.evvevik.stream.ResponseNames;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ReferenceDataResponse extends InboundPacket
{
	/**
	 * Read from the header and passed, together with each broker's text, to setText.
	 */
	private byte dataType = -1;
	private int messageType = -1;
	private int totalLength = -1;
	private int entryCount = -1;
	/**
	 * Replaced by a new list at every broker entry, so only the last such entry's records remain.
	 */
	private ArrayList<Record> brokers = null;
	private HashMap<Integer, String> stockNames = null;
	private HashMap<Integer, String> altStockNames = null;
	private ArrayList<Detail> indices = null;
	/**
	 * Created on first use and kept across entries; a repeated name overwrites the earlier item.
	 */
	private HashMap<String, Item> stocksByKey = null;
	/**
	 * Created lazily in the same way and keyed by code, so a repeated code keeps the later item.
	 */
	private HashMap<Integer, Item> stocksById = null;
	
	public ReferenceDataResponse(ByteBuffer buffer)
	{
		// Flags and sequence are fixed here because this constructor takes neither as an argument.
		setFlags((byte)1);
		setSequence((short)101);
		this.buffer = buffer;
		
		readBody();
	}
	
	public final ArrayList<Record> getBrokers()
	{
		return this.brokers;
	}
	
	/**
	 * stockNames is only created once a stock-name entry has been parsed; before that the map
	 * reference is null.
	 */
	public final String getStockName(int stockCode)
	{
		return this.stockNames.get(stockCode);
	}
	
	public final HashMap<Integer, String> getStockNames()
	{
		return this.stockNames;
	}
	
	public final ArrayList<Detail> getIndices()
	{
		return this.indices;
	}
	
	public final HashMap<Integer, Item> getStocksById()
	{
		return this.stocksById;
	}
	
	public final HashMap<String, Item> getStocksByKey()
	{
		return this.stocksByKey;
	}	
	
	public final int getMessageType()
	{
		return this.messageType;
	}

	public final void readBody()
	{	
		Record record;
		Item item;
		Detail detail;
		String value;
		byte[] bytes;
		short strLen;
		byte iFlag;
		byte visible;            

		type = buffer.get();
		dataType = buffer.get();
		totalLength = buffer.getInt();
		entryCount = buffer.getInt();		
		
		// Each pass reads one entry's int code into messageType and decodes the rest by that code;
		// totalLength does not bound the loop.
		for(int i = 0; i<entryCount; i++)
		{
			messageType = buffer.getInt();
			switch(messageType) 
			{
				case 400000:
					brokers = new ArrayList<Record>();
					// The int length is read only to advance the buffer; records are then decoded
					// one by one using numRecords rather than by skipping len bytes.
					int len = buffer.getInt();
					short numRecords = buffer.getShort();
					for(int j=0; j<numRecords; j++) 
					{
						record = new Record();
						
						record.setType(buffer.getShort());
						
						// Each record holds a byte count of shorts, then that many shorts, then a
						// UTF-8 name prefixed by a short length.
						byte numOfShort = buffer.get();
						for(int k = 0; k<numOfShort; k++)
						{
							record.addShort(buffer.getShort());
						}
						
						strLen = buffer.getShort();
						bytes = new byte[strLen];
						buffer.get(bytes, 0, strLen);

						// Every Java platform must support UTF-8, so the default-charset fallback
						// is not expected to run.
						try
						{
							value = new String(bytes, "UTF-8");
						}
						catch(UnsupportedEncodingException e)
						{
							value = new String(bytes);
						}
						record.setText(dataType, value);
						// Also hands the record to SymbolTable's shared instance, so it is
						// reachable beyond this response.
						SymbolTable.getInstance().addSymbol(record);

						brokers.add(record);
					}
					break;
				case 400001:
					if(stocksByKey == null)
					{
						stocksByKey = new HashMap<String, Item>();
					}
					len = buffer.getInt();
					numRecords = buffer.getShort();				
					for(int j=0; j<numRecords; j++) 
					{
						// Each stock item is an int code, a short-prefixed name, a short-prefixed
						// description and a flag byte, where 1 means enabled and any other value
						// means disabled.
						item = new Item();
						item.setCode(buffer.getInt());
						
						strLen = buffer.getShort();
						bytes = new byte[strLen];
						buffer.get(bytes, 0, strLen);
						try
						{
							value = new String(bytes, "UTF-8");
						}
						catch(UnsupportedEncodingException e)
						{
							value = new String(bytes);
						}
						item.setName(value);
						
						strLen = buffer.getShort();
						bytes = new byte[strLen];
						buffer.get(bytes, 0, strLen);
						try
						{
							value = new String(bytes, "UTF-8");
						}
						catch(UnsupportedEncodingException e)
						{
							value = new String(bytes);
						}
						item.setDescription(value);
						
						iFlag = buffer.get();						
						item.setEnabled(iFlag == 1);
						
						stocksByKey.put(item.getName(), item);
					}
					break;
				case 400002:
					if(stocksById == null)
					{
						stocksById = new HashMap<Integer, Item>();;
					}
					len = buffer.getInt();
					numRecords = buffer.getShort();				
					for(int j=0; j<numRecords; j++) 
					{
						item = new Item();
						// Same layout as the name-keyed entries; only the map key differs.
						item.setCode(buffer.getInt());
						
						strLen = buffer.getShort();
						bytes = new byte[strLen];
						buffer.get(bytes, 0, strLen);
						try
						{
							value = new String(bytes, "UTF-8");
						}
						catch(UnsupportedEncodingException e)
						{
							value = new String(bytes);
						}
						item.setName(value);
						
						strLen = buffer.getShort();
						bytes = new byte[strLen];
						buffer.get(bytes, 0, strLen);
						try
						{
							value = new String(bytes, "UTF-8");
						}
						catch(UnsupportedEncodingException e)
						{
							value = new String(bytes);
						}
						item.setDescription(value);

						iFlag = buffer.get();
						item.setEnabled(iFlag == 1);
						
						stocksById.put(item.getCode(), item);
					}
					break;
				case 400200:
					if(indices == null)
					{
						indices = new ArrayList<Detail>();
					}
					len = buffer.getInt();
					numRecords = buffer.getShort();				
					for(int j=0; j<numRecords; j++) 
					{
						detail = new Detail();						
						detail.setCode(buffer.getInt());
						
						strLen = buffer.getShort();
						bytes = new byte[strLen];
						buffer.get(bytes, 0, strLen);
						try
						{
							value = new String(bytes, "UTF-8");
						}
						catch(UnsupportedEncodingException e)
						{
							value = new String(bytes);
						}
						detail.setName(value);
						
						strLen = buffer.getShort();
						bytes = new byte[strLen];
						buffer.get(bytes, 0, strLen);
						try
						{
							value = new String(bytes, "UTF-8");
						}
						catch(UnsupportedEncodingException e)
						{
							value = new String(bytes);
						}
						detail.setDescription(value);
						
						// A flag byte of 2 marks the index as flagged, and a second byte of 1
						// makes it visible.
						iFlag = buffer.get();
						visible = buffer.get();
						detail.setFlagged(iFlag == 2);						
						detail.setVisible(visible == 1);
						
						// Unflagged indices are always kept, and flagged ones only when the
						// session permissions contain MT_INDEX_FUTURES.
						if(!detail.isFlagged())
						{
							indices.add(detail);
						}
						else
						{
							SessionManager.getInstance();
							if(SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES"))
							{
								indices.add(detail);
							}
						}
					}
					break;

				default:
					// Codes from 20000001 to 29999999 consume no further bytes, so the next int
					// read is taken as the following entry's code.
					if(this.messageType >= 20000001 && this.messageType < 30000000) {
						// Codes in this range are skipped
					} else {
						// Both maps are created together the first time a stock-name entry
						// appears.
						if(this.stockNames == null && this.altStockNames == null)
						{
							this.stockNames = new HashMap<Integer, String>();
							this.altStockNames = new HashMap<Integer, String>();
						}
						len = buffer.getInt();
						// A length of zero or below means no name data follows for this code.
						if(len > 0)
						{
							// A main-name length of zero stores no name, but the flag byte is
							// still read.
							short eLen = buffer.getShort();
							if(eLen > 0)
							{
								bytes = new byte[eLen];
								buffer.get(bytes, 0, eLen);
								try
								{
									value = new String(bytes, "UTF-8");
								}
								catch(UnsupportedEncodingException e)
								{
									value = new String(bytes);
								}
								this.stockNames.put(messageType, value);
							}
							iFlag = buffer.get();
							// A flag of 1 means an alternate name follows, with a single
							// signed-byte length, stored under the same code.
							if(iFlag == 1)
							{
								eLen = buffer.get();
								bytes = new byte[eLen];
								buffer.get(bytes, 0, eLen);
								try
								{
									value = new String(bytes, "UTF-8");
								}
								catch(UnsupportedEncodingException e)
								{
									value = new String(bytes);
								}
								this.altStockNames.put(messageType, value);
							}
						}
					}
			}
		}			
	}
	
	public String toString() 
	{
		String toReturn = "Test\n";   
		Record rec;
		Detail idx;
		Iterator<?> it;
		
		// Output depends only on the last entry's code: 400000 lists brokers, 400200 lists
		// indices, and any other code, including the stock-item codes, lists stockNames.
		switch(this.messageType)
		{
			case 400000:
				if(brokers != null && brokers.size() > 0) 
				{
					toReturn += "\nRESPONSE: " + ResponseNames.getResponseName(getSequence()) + "(BROKER LIST)\n";
					it = brokers.iterator();            
					while(it.hasNext()) 
					{
						rec = (Record)it.next();
						toReturn += "Linked ID: " + rec.getType() + "\n";
						toReturn += "Broker Name: " + rec.getText((byte)2) + "\n";
						toReturn += "Broker ID Under this Broker: \n";
						toReturn += rec.getShorts().toString();
						toReturn += "\n";
					}
				}
				break;
			case 400200:
				if(this.indices != null && this.indices.size() > 0) {
					toReturn += "\nRESPONSE: " + ResponseNames.getResponseName(getSequence()) + "(LOCAL INDICES INFO)\n";
					it = this.indices.iterator();
					while(it.hasNext()) {
						idx = (Detail)it.next();
						toReturn += "Index Code: " + idx.getCode() + "\n";
						toReturn += "Index Name: " + idx.getDescription() + "\n";
						toReturn += "Index Symbol: " + idx.getName() + "\n";                
						toReturn += "\n";
					}
				}
				break;
			default:
				if(this.stockNames != null && this.stockNames.size() > 0) 
				{
					toReturn += "RESPONSE: " + ResponseNames.getResponseName(getSequence()) + "(STOCK NAME)\n";                
					it = this.stockNames.keySet().iterator();
					while(it.hasNext()) 
					{
						int stockCode = ((Integer)it.next()).intValue();
						toReturn += "Stock Code: " + ((Integer)stockCode).toString() + "\n";                    
						toReturn += "Stock Name: " + this.stockNames.get(Integer.valueOf(stockCode)) + "\n";
					}
				}
		}
		return toReturn;
	}
}
